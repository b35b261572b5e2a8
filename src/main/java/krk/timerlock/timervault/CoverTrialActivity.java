/*
 * Shows a trial of the fake cover that the user confirms by swiping left to right across button1.
 * A long enough swipe sets RESULT_OK and finishes, which CoverActivity reads as permission to turn
 * the cover on. button2 plays a left-to-right animation on imageView1, and a plain tap on button1
 * shows a hint. Like CoverActivity, it reacts to a face-down phone when "faceDown" is enabled, and
 * one second after it stops it finishes the app's screens, including CoverActivity, if the app has
 * lost the foreground or the screen is off.
 */
package krk.timerlock.timervault;

import android.app.Activity;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import bravitor.applock.ApplockSettingActivity;
import bravitor.applock.ListApplicationActivity;
import utils.ImageUtils;

public class CoverTrialActivity extends AppCompatActivity {
    ImageView animatedView;
    SensorManager sensorManager;
    Sensor faceSensor;
    /**
     * Set on the first face-down reading and not cleared in this class, so later readings do
     * nothing.
     */
    boolean triggered;
    int downX;
    int upX;
    /**
     * In pixels, set to 45% of the button width once the button is laid out, with a fallback in
     * SwipeTouchListener.
     */
    int swipeThreshold;
    /**
     * Uses the same meaning as in CoverActivity: 0 goes to the home screen, 1 launches
     * "Package_Name", and 2 opens "URL_Name".
     */
    public int selectedPosition;
    String url;
    SharedPreferences prefs;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    private SensorEventListener sensorListener = new TrialFaceDownListener();


    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {

        return super.onCreateView(view, name, context, attrs);
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.applock_fake_cover_trial);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
        telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        animatedView = ((ImageView)findViewById(R.id.imageView1));
        View view = findViewById(R.id.button2);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left_to_right);
        // The animation is loaded once and replayed on each tap, after imageView1 is made visible.
        view.setOnClickListener(new AnimationClickListener(animation));
        Button button = (Button)findViewById(R.id.button1);
        // Posting delays the width reading until the button has been measured, because getWidth
        // returns 0 before layout.
        button.post(new ButtonWidthRunnable(button));
        button.setOnClickListener(new HintClickListener());
        // The touch listener returns false, so the button's own click handling still runs and a
        // tap reaches HintClickListener.
        button.setOnTouchListener(new SwipeTouchListener());

        try {
            // The sensor is set up only when "faceDown" is on, which leaves sensorManager null for
            // the checks in onResume and onStop.
            if(prefs.getBoolean("faceDown",false)){
                selectedPosition = prefs.getInt("selectedPos",0);
                sensorManager = ((SensorManager)getSystemService(Context.SENSOR_SERVICE));
                faceSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles up like back, then still passes the item to super.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    /**
     * Registers the listener again after onStop has unregistered it.
     */
    @Override
    protected void onResume() {
        try{
            if(sensorManager!=null){
                sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }catch (Exception ex){}

        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * The sensor is released first, then the watch task is scheduled one second ahead when
     * telephony is available.
     */
    @Override
    protected void onStop()
    {
        try{
            if(sensorManager!=null){
                sensorManager.unregisterListener(sensorListener);
            }
        }catch (Exception ex){ }

        if(telephonyManager!=null) {
            Timer timer = new Timer();
            timer.schedule(new TrialWatchTask(), 1000L);
        }
        super.onStop();
    }

    // Closes the app's screens when a call is active, another app is in front or the screen is off
    class TrialWatchTask extends TimerTask {

        @Override
        public void run() {
            try {
                // A call in progress, or another package in the foreground, closes this trial and
                // each app screen whose static instance is non-null.
                if ((ImageUtils.isCallActive(telephonyManager)) || (!ImageUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()))) {
                    finish();
                    Activity screen = ListApplicationActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }

                    screen = ApplockSettingActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }

                    // CoverActivity exposes its instance so this task can also close the screen
                    // that opened the trial.
                    screen = CoverActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }


                    screen = SettingActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }

                    screen = MainActivity.activeInstance;
                    if (screen != null) {
                        screen.finish();
                    }
                }
                // This runs even when the first check has already finished the screens, and it
                // also starts the clock screen.
                if (!ImageUtils.isScreenOn(powerManager)) {
                    finish();

                    Activity screen = ListApplicationActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }

                    screen = ApplockSettingActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }

                    screen = CoverActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }

                    screen = SettingActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }


                    screen = MainActivity.activeInstance;
                    if (screen != null) {
                        screen.finish();
                    }

                    // FLAG_ACTIVITY_CLEAR_TOP clears any screens above an existing ClockActivity6
                    // in the task.
                    Intent clockIntent = new Intent(getApplicationContext(), ClockActivity6.class);
                    clockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(clockIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    class TrialFaceDownListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // A z-axis reading between -10 and -9 means the device lies face down
                float zValue = event.values[2];
                // Example: z = -9.6 falls between -10 and -9 and fires; z = 9.6 (face up) does
                // not.
                if (((zValue <= 9.0F) || (zValue >= 10.0F)) && (zValue > -10.0F) && (zValue < -9.0F) && (!triggered)) {
                    triggered = true;
                    // Every branch first sends the HOME intent, then position 1 launches the saved
                    // package and position 2 opens the saved URL.
                    if (selectedPosition == 1) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ImageUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }

                    if (selectedPosition == 2) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        url = prefs.getString("URL_Name", null);
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    }

                    if (selectedPosition == 0) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                // Exceptions from the launches, such as a bad saved package or URL, are caught and
                // dropped, and the trigger flag stays set.
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }


    class AnimationClickListener implements View.OnClickListener {
        private final Animation animation;

        AnimationClickListener(Animation animation) {
            this.animation = animation;
        }

        @Override
        public void onClick(View view) {
            animatedView.setVisibility(View.VISIBLE);
            animatedView.startAnimation(animation);
        }
    }

    /**
     * Run through button.post in onCreate so the width is read after layout.
     */
    class ButtonWidthRunnable implements Runnable {
        private final Button button;

        ButtonWidthRunnable(Button button) {
            this.button = button;
        }

        @Override
        public void run() {
            // A swipe must cover 45% of the button's width
            swipeThreshold = button.getWidth() * 45 / 100;
        }
    }

    class HintClickListener implements View.OnClickListener {
        HintClickListener() {
        }

        @Override
        public void onClick(View view) {
            Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
        }
    }

    class SwipeTouchListener implements View.OnTouchListener {
        SwipeTouchListener() {
        }

        /**
         * Records x on press and compares it on release. Only a net rightward movement of at least
         * swipeThreshold counts as a swipe.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_UP: {
                    upX = ((int) event.getX());
                    // Example: a 600 px button gives 270. A press at x=40 and a release at x=320
                    // differ by 280, which passes, so RESULT_OK is set and the trial closes.
                    if (upX - downX >= swipeThreshold) {
                        CoverTrialActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    downX = ((int) event.getX());
                    // Covers a threshold still 0 because layout has not finished, or too small on
                    // a narrow button: a 100 px button gives 45, which becomes 200.
                    if (swipeThreshold < 50) {
                        swipeThreshold = 200;
                    }
                    break;
                }
            }

            // Returning false leaves the event to the button's own handling.
            return false;
        }
    }
}
