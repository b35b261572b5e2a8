/*
 * Plays the video whose URI arrives in the "videoPath" extra, full screen and with the screen kept
 * on, and restores the position and play state after re-creation. When the "faceDown" preference
 * is on, it listens to the accelerometer. The first time the device lies face down, it leaves for
 * the home screen and, depending on "selectedPos", opens a saved package or URL. Each onStop
 * schedules a check one second later that closes this screen and MainActivity.activeInstance
 * during a call, when another package is in front, or when the screen is off; the screen-off case
 * also opens ClockActivity6.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import ads.FileHelper;
import ads.UiHelper;
import utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewNEWActivity extends AppCompatActivity {
    PowerManager powerManager;
    TelephonyManager telephonyManager;

    String videoPath;
    VideoView videoView;
    private MediaController mediaController;

    SensorManager sensorManager;
    Sensor sensor;
    /**
     * One listener instance is used for every registration, so unregistering it in onStop removes
     * the registrations made in both onCreate and onResume.
     */
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    SharedPreferences prefs;

    public int selectedPos;

    String url;
    /**
     * Set on the first face-down reading and never cleared in this class, so the face-down action
     * runs at most once per activity instance.
     */
    boolean sensorHandled;


    @Override
    public void attachBaseContext(Context base) {
        // The wrapping happens before the base context is attached, so every resource this
        // activity loads uses the stored language code.
        String code = FileHelper.getLanguageCode(base);
        super.attachBaseContext(FileHelper.wrapContextWithLocale(base, code));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hiding both the navigation and status bars, together with FLAG_FULLSCREEN, gives the
        // video the whole screen; a user touch can bring the navigation bar back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_video_view_new);
        View viewNightMode = findViewById(R.id.viewNightMode);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppUtils.applyNightMode(viewNightMode);

        videoView = (VideoView) findViewById(R.id.videoView1);
        videoPath = getIntent().getStringExtra("videoPath");

        mediaController = new BackKeyMediaController(this);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setMediaController(mediaController);
        videoView.setZOrderMediaOverlay(false);

        int videoPosition = 0;
        boolean isPlaying = false;

        // On a fresh start the video plays from 0, and isPlaying stays false so start() is not
        // called twice. When restored, it seeks to the saved millisecond position, e.g. 42000, and
        // starts only if it was playing when saved.
        if (savedInstanceState != null) {
            videoPosition = savedInstanceState.getInt("videoPosition");
            isPlaying = savedInstanceState.getBoolean("isPlaying");
        } else {
            videoView.start(); //We are playing once anyway.
        }

        videoView.seekTo(videoPosition); //Adjust if we were previously played for a bit

        if (isPlaying) {
            videoView.start();
        }

        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // get(0) throws when no accelerometer is listed; the empty catch then ends the
                // setup at that step and drops the exception.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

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
                // Registers again after onStop removed the listener; sensorManager is non-null
                // only when the face-down preference was on at creation.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("videoPosition", videoView.getCurrentPosition());
        outState.putBoolean("isPlaying", videoView.isPlaying());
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
            // A new Timer is made on each stop; its task runs once, one second later, on the
            // Timer's own thread rather than the UI thread.
            new Timer().schedule(new MonitorTask(), 1000);
        }
        super.onStop();
    }


    class MonitorTask extends TimerTask {

        @Override
        public void run() {
            try {

                // A null from getForegroundPackage, like any exception here, is swallowed and ends
                // the check. MainActivity.activeInstance is finished first, so if it is null this
                // activity's finish() is skipped too.
                if (AppUtils.isPhoneCallActive(telephonyManager)
                        || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.activeInstance.finish();
                    finish();
                }

                // This is tested independently of the first check, so both blocks can run in the
                // same pass.
                if (!AppUtils.isScreenOn(powerManager)) {
                    Intent intent = new Intent(getApplicationContext(), ClockActivity6.class);
                    startActivity(intent);
                    MainActivity.activeInstance.finish();
                    finish();
                }

            } catch (Exception e) {
            }
        }
    }

    class BackKeyMediaController extends MediaController {

        BackKeyMediaController(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back closes the player at once, and the event still goes on to MediaController's own
            // handling; this runs for both the press and the release of the key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.dispatchKeyEvent(event);
        }

    }

    class FaceDownSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {

            try {
                float z = event.values[2];
                // device lying face down
                if (!(z > 9 && z < 10) && (z > -10 && z < -9)) {
                    if (!sensorHandled) {
                        sensorHandled = true;
                        // Each branch first sends the home screen as a new task. Value 1 then
                        // launches the package stored under "Package_Name", and 2 opens the
                        // "URL_Name" address; a missing URL makes Uri.parse throw, and the catch
                        // drops it after home has started.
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

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Goes through the same path as the system back key, so the on-screen button and the
            // back key end the screen the same way.
            onBackPressed();
        }
    }

}
