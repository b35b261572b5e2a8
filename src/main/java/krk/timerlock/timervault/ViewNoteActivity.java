/*
 * Opens the text file named by the "filePath" extra in an editor, or creates it empty when it does
 * not exist. On Save it writes the text back and renames the file after its first eight
 * characters. The "isnew" extra marks a file that cancel and back delete, and the caller learns
 * the outcome through RESULT_OK or RESULT_CANCELED. When the "faceDown" preference is on, it runs
 * a face-down accelerometer listener, here only for files that already existed. After each onStop
 * it schedules a check one second later that finishes this screen, MainActivity.activeInstance and
 * ImportActivity.instance.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.FileHelper;
import ads.UiHelper;
import utils.AppUtils;
import utils.MessageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ViewNoteActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Names the same path as notePath when the screen opens; saveNote writes through notePath and
     * then renames this file.
     */
    File noteFile;

    EditText noteText;
    String notePath;
    /**
     * Taken from the intent, not from whether the file existed, so an existing file passed with
     * "isnew" true is still deleted on cancel or back.
     */
    boolean isNewNote;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    SharedPreferences prefs;
    SensorManager sensorManager;
    Sensor sensor;
    public int selectedPos;
    String url;
    private SensorEventListener sensorListener = new NoteSensorListener();
    String draft = "";
    boolean sensorHandled;

    @Override
    public void attachBaseContext(Context base) {
        String code = FileHelper.getLanguageCode(base);
        super.attachBaseContext(FileHelper.wrapContextWithLocale(base, code));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        if (isNewNote) {
            noteFile.delete();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBtnSave:
                // Only a box with no characters at all is refused; text made only of spaces or
                // newlines passes and is saved.
                if (noteText.getText().toString().length() < 1) {
                    MessageUtils.showMessage(ViewNoteActivity.this,
                            getResources().getString(R.string.can_not_create_empty_notes));
                    return;
                }
                // saveNote already sets RESULT_OK and finishes when it succeeds. When writing failed
                // the screen stays open with the text, and the user is told.
                if (!saveNote()) {
                    MessageUtils.showMessage(ViewNoteActivity.this, getResources().getString(R.string.tryAgain));
                    return;
                }
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.rlBtnCancel:
                // When the note is marked new, the file at this path is deleted, so cancelling a
                // new note leaves nothing on disk.
                if (isNewNote) {
                    noteFile.delete();
                }
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }

    }

    private boolean saveNote() {
        try {
            // Overwrites the whole file at notePath first. The rename below then acts on noteFile,
            // which names the same path.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(notePath)));
            // Written with the default charset, replacing the file's whole contents.
            out.write(noteText.getText().toString());
            out.close();

            // the note file is named after its first characters
            String name = noteText.getText().toString();
            // Example: the text "Buy milk today" gives "Buy milk", so the file becomes Buy
            // milk.txt in the same folder, while the text "Hi" stays "Hi". Any character within
            // those eight, newlines included, goes into the name unchanged.
            if (name.length() > 8) {
                name = name.substring(0, 8);
            }
            File newFile = new File(noteFile.getParent() + "/" + name + ".txt");
            // Another note already under that name is kept: this one then takes a unique name,
            // e.g. "Shopping_1700000000000.txt".
            if (newFile.exists() && !newFile.equals(noteFile)) {
                newFile = new File(noteFile.getParent() + "/" + name + "_" + AppUtils.timestamp() + ".txt");
            }
            // noteFile still holds the old path after the rename; the activity finishes right
            // after, so that path is not used again.
            noteFile.renameTo(newFile);

            setResult(RESULT_OK);
            finish();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening or writing the file threw; the caller then keeps the screen
        // open.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_view_note);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        findViewById(R.id.rl_save).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        StringBuilder text;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        TextView dateText = (TextView) findViewById(R.id.tv_for_Date);
        dateText.setTypeface(AppUtils.typeface);

        TextView tvSave = (TextView) findViewById(R.id.tvSave);
        tvSave.setTypeface(AppUtils.typeface);

        TextView tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setTypeface(AppUtils.typeface);

        noteText = (EditText) findViewById(R.id.etText);

        findViewById(R.id.rlBtnSave).setOnClickListener(this);
        findViewById(R.id.rlBtnCancel).setOnClickListener(this);

        Intent i = getIntent();
        // The "filePath" extra must be present, because new File(null) throws and the screen
        // cannot open without it.
        notePath = i.getStringExtra("filePath");
        isNewNote = i.getBooleanExtra("isnew", false);
        noteFile = new File(notePath);

        if (noteFile.exists()) {
            text = new StringBuilder();
            try {
                // readLine drops line endings and each line gets "\n" back, so the loaded text
                // always ends with a newline; e.g. a file holding "a\nb" loads as "a\nb\n". A read
                // error leaves the editor empty.
                BufferedReader br = new BufferedReader(new FileReader(noteFile));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(new StringBuilder(line).append("\n").toString());
                }
                noteText.setText(text);
                br.close();
            } catch (IOException e) {
            }

            // The face-down setup sits inside the exists branch, so a note whose file had to be
            // created here gets no listener.
            try {
                if (prefs.getBoolean("faceDown", false)) {
                    selectedPos = prefs.getInt("selectedPos", 0);
                    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // Creates the empty file up front; a failure is only printed, and saveNote later
                // creates the file through FileOutputStream when it can.
                noteFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Shows the time the screen opened, not the file's time, formatted in the device's default
        // locale.
        dateText.setText(new SimpleDateFormat("MMM,d hh:mm:a").format(Calendar.getInstance().getTime()));
        noteText.setTypeface(AppUtils.typeface);

    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            if (sensorManager != null) {
                // sensorManager is non-null only for an existing file opened with the face-down
                // preference on; this registers again after onStop removed the listener.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // Runs NoteMonitorTask once, one second after the stop, on the Timer's own thread.
            new Timer().schedule(new NoteMonitorTask(), 1000);
        }
        super.onStop();
    }

    class NoteMonitorTask extends TimerTask {

        @Override
        public void run() {
            try {
                // MainActivity.activeInstance and ImportActivity.instance must both be non-null.
                // The first null one throws, the catch swallows it, and the remaining finish()
                // calls, this activity's included, are skipped.
                if (AppUtils.isPhoneCallActive(telephonyManager)
                        || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.activeInstance.finish();
                    ImportActivity.instance.finish();
                    finish();
                }

                // This is tested even when the first block ran, so a call with the screen off
                // opens ClockActivity6 as well.
                if (!AppUtils.isScreenOn(powerManager)) {
                    Intent intent = new Intent(getApplicationContext(), ClockActivity6.class);
                    startActivity(intent);
                    MainActivity.activeInstance.finish();
                    ImportActivity.instance.finish();
                    finish();
                }

            } catch (Exception e) {
            }
        }
    }

    class NoteSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {

            try {
                float z = event.values[2];
                // device lying face down
                if (!(z > 9 && z < 10) && (z > -10 && z < -9)) {
                    if (!sensorHandled) {
                        sensorHandled = true;
                        // Each case first sends the home screen as a new task. Value 1 then
                        // launches the saved "Package_Name", value 2 opens "URL_Name", and value 0
                        // stops at home.
                        if (selectedPos == 1) {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            AppUtils.launchPackage(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (selectedPos == 2) {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            url = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        if (selectedPos == 0) {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }


}
