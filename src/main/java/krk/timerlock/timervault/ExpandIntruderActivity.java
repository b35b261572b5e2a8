/*
 * Shows one captured intruder photo full screen, with the time and app name passed in the
 * launching intent. The user can delete the photo or copy it into the app's private locker folder,
 * both through a shared confirm dialog layout. When the "faceDown" preference is on, an
 * accelerometer listener registered in onCreate and onResume watches for the phone lying face down
 * and, once per activity, sends the user home and may then open a stored app or URL. onStop
 * removes that listener and schedules a one-second check that closes this and other open screens
 * of the app when a call is active, another app is in front or the screen is off.
 */
package krk.timerlock.timervault;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.FileHelper;
import ads.PhotoSaver;
import ads.UiHelper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

import utils.AppUtils;

@SuppressLint("NewApi")
public class ExpandIntruderActivity extends AppCompatActivity {
    // Tilt sensor detection
    SensorManager sensorManager;
    /**
     * First accelerometer in the sensor list. It and sensorManager are set only when the
     * "faceDown" preference is on, so a null sensorManager in onResume and onStop means there is
     * no listener to manage.
     */
    Sensor sensor;
    TelephonyManager telephonyManager;
    /**
     * Index of this photo in the list it was opened from, read from the "pos" extra with 0 as the
     * default. The delete action uses it to drop that row.
     */
    int pos;
    /**
     * Photo file path from the "path" extra. Glide loads it, the locker action copies it and the
     * delete action removes it.
     */
    String path;
    SharedPreferences preferences;
    PowerManager powerManager;
    /**
     * Face-down action from the "selectedPos" preference: 0 goes home, 1 goes home and launches
     * the stored package, 2 goes home and opens the stored URL. Any other value sets triggered but
     * does nothing else.
     */
    public int selectedPos;
    /**
     * Set on the first face-down reading and never cleared in this class, so the face-down action
     * runs at most once per activity instance.
     */
    boolean triggered;
    String url;
    private SensorEventListener sensorListener = new TiltSensorListener();

    /**
     * The base context is wrapped with the language code FileHelper reads from it before super
     * stores it, so every resource this screen loads goes through the wrapped context.
     */
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.act_view_selfie);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageButton btn_delete = (ImageButton) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Confirm runs DeleteIntruderListener; cancel only dismisses.
                Dialog dialog = new Dialog(ExpandIntruderActivity.this, R.style.CustomDialogTheme);
                View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView titleView = (TextView) view.findViewById(R.id.textView1);
                titleView.setTypeface(AppUtils.typeface);
                TextView dialogText = (TextView) view.findViewById(R.id.tv_dialogText);
                dialogText.setText(R.string.delete_this_intruder_selfie_picture);
                dialogText.setTypeface(AppUtils.typeface);
                dialog.setContentView(view);
                view.findViewById(R.id.rlConfirm).setOnClickListener(new DeleteIntruderListener(dialog));
                view.findViewById(R.id.rlCancel).setOnClickListener(new DialogCancelListener(dialog));
                dialog.show();
            }

        });
        ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Reuses the delete dialog layout with a new title and text. Confirm copies the
                // photo to the locker instead of deleting it.
                Dialog dialog = new Dialog(ExpandIntruderActivity.this, R.style.CustomDialogTheme);
                View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView titleView = (TextView) view.findViewById(R.id.textView1);
                titleView.setTypeface(AppUtils.typeface);
                titleView.setText(R.string.lock_selfie);
                TextView dialogText = (TextView) view.findViewById(R.id.tv_dialogText);
                dialogText.setText(R.string.save_and_lock_this_intruder_photo);
                dialogText.setTypeface(AppUtils.typeface);
                dialog.setContentView(view);
                view.findViewById(R.id.rlConfirm).setOnClickListener(new CopyToLockerListener(dialog));
                view.findViewById(R.id.rlCancel).setOnClickListener(new DialogDismissListener(dialog));
                dialog.show();
            }

        });
        // Power and telephony services are kept for LockCheckTask's screen-off and in-call checks
        // after onStop.
        powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(ExpandIntruderActivity.this);
        // time and appName are only displayed, while path and pos drive loading, copying and
        // deleting.
        String time = getIntent().getStringExtra("time");
        String appName = getIntent().getStringExtra("appName");
        path = getIntent().getStringExtra("path");
        pos = getIntent().getIntExtra("pos", 0);

        ((TextView) findViewById(R.id.tvTime)).setText(time);
        ((TextView) findViewById(R.id.tvAppName)).setText(getString(R.string.this_guy_is_trying_to_break) + " " + appName + " " + getString(R.string.we_catch_him));
        Glide.with(this).load(path).into((ImageView) findViewById(R.id.ivImage));

        // Tilt sensor detection
        try {
            // Tilt detection is set up only when the user enabled it. On a device with no
            // accelerometer, get(0) throws on the empty list and the empty catch lets the screen
            // open without tilt detection.
            boolean faceDown = preferences.getBoolean("faceDown", false);
            if (faceDown) {

                selectedPos = preferences.getInt("selectedPos", 0);

                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)
                        .get(0);
                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers again on each resume because onStop unregisters the listener. It is skipped
        // when tilt detection was never set up.
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops face-down events while this screen is not visible.
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // A new Timer runs LockCheckTask once, 1000 ms after this screen stops, on the timer's
            // own thread.
            new Timer().schedule(new LockCheckTask(), 1000);
        }
        super.onStop();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    class TiltSensorListener implements SensorEventListener {
        public void onSensorChanged(SensorEvent event) {
            try {
                // Z is the third accelerometer value: about +9.8 m/s² lying face up and about -9.8
                // lying face down.
                float valueZ = event.values[2];
                // Only reacts when the device lies face down
                if ((valueZ <= 9 || valueZ >= 10) && valueZ > -10 && valueZ < -9) {
                    if (!triggered) {
                        triggered = true;
                        // Home is shown first, then the app named by the "Package_Name" preference
                        // is launched over it.
                        if (selectedPos == 1) {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            AppUtils.launchApp(getApplicationContext(), getPackageManager(), preferences.getString("Package_Name", null));
                        }

                        // Home is shown, then the "URL_Name" preference is opened with an
                        // ACTION_VIEW intent.
                        if (selectedPos == 2) {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            url = preferences.getString("URL_Name", null);
                            final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(browserIntent);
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

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    class LockCheckTask extends TimerTask {

        public void run() {
            try {
                // When a call is active or another package is in the foreground, this screen and
                // any open intruder list, settings and main screen are finished.
                if (AppUtils.isInCall(telephonyManager) || (!AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()))) {
                    finish();
                    if (AppIntruderActivity.instance != null) {
                        AppIntruderActivity.instance.finish();
                    }
                    if (SettingActivity.instance != null) {
                        SettingActivity.instance.finish();

                    }
                    if (MainActivity.activeInstance != null) {
                        MainActivity.activeInstance.finish();
                    }
                }
                // Checked separately from the first branch, so both can act in one run. With the
                // screen off, the same screens close and ClockActivity6 is started with
                // FLAG_ACTIVITY_CLEAR_TOP.
                if (!AppUtils.isScreenOn(powerManager)) {
                    finish();
                    if (AppIntruderActivity.instance != null) {
                        AppIntruderActivity.instance.finish();
                    }
                    if (SettingActivity.instance != null) {
                        SettingActivity.instance.finish();

                    }
                    if (MainActivity.activeInstance != null) {
                        MainActivity.activeInstance.finish();
                    }
                    Intent clockIntent = new Intent(getApplicationContext(), ClockActivity6.class);
                    clockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(clockIntent);
                }

            } catch (Exception e) {
                // Failures are only logged, and the task does not run again.
                e.printStackTrace();
            }
        }

    }

    /**
     * Cancel button of the locker dialog; it closes the dialog without copying.
     */
    class DialogDismissListener implements OnClickListener {
        private final Dialog dialog;

        DialogDismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    class CopyToLockerListener implements OnClickListener {
        private final Dialog dialog;

        CopyToLockerListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            // Locker folder inside app-private storage. exists is captured before mkdir so the
            // code below knows whether this click created the folder.
            File myDir = new File(getFilesDir() + "/locker1762/IntruderSelfie");
            boolean exists = myDir.exists();

            if (!exists) {
                myDir.mkdir();
            }
            try {
                // The copy keeps the source file name, and FileUtils.copyFile overwrites an
                // existing target, so copying the same photo twice replaces the earlier copy.
                FileUtils.copyFile(new File(path), new File(myDir, new File(path).getName()));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.photo_copied_to_locker), Toast.LENGTH_SHORT).show();
                // The folder is reported to a live main screen only when this click created it.
                // The locker list therefore gains the folder once, and later copies just add files
                // inside it.
                if (MainActivity.activeInstance != null && !exists) {
                    MainActivity.activeInstance.addIntruderSelfie(myDir.getAbsolutePath());
                }

            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_not_copied), Toast.LENGTH_SHORT).show();

            }
            // Runs after either outcome, so the toast is the only result left on screen.
            dialog.dismiss();
        }
    }

    /**
     * Cancel button of the delete dialog; it dismisses without touching the photo or its record.
     */
    class DialogCancelListener implements OnClickListener {
        private final Dialog dialog;

        DialogCancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    class DeleteIntruderListener implements OnClickListener {
        private final Dialog dialog;

        DeleteIntruderListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            // The stored record is removed before the file itself. A live list drops the row at
            // pos, the index this photo was opened from.
            new PhotoSaver(getApplicationContext()).deleteRecord(path);
            new File(path).delete();
            if (AppIntruderActivity.instance != null) {
                AppIntruderActivity.instance.removeItem(pos);
            }
            // finish() only requests closing, so the dialog dismiss that follows still runs on
            // this activity.
            ExpandIntruderActivity.this.finish();
            dialog.dismiss();
        }
    }

}
