/*
 * Lets the user switch the fake cover on or off and, while the screen is open, watches the phone's
 * orientation for a face-down gesture. Tapping the second cover icon opens CoverTrialActivity for
 * a result, and only a RESULT_OK reply saves "isFakeCover" as true and moves the tick mark. Ad
 * choices come from shared preferences, and some modes alternate between two providers by flipping
 * a stored boolean on each call. When the activity stops, a one-second timer checks whether the
 * app has lost the foreground, a call is active or the screen is off, and if so it finishes this
 * and other app screens.
 */
package krk.timerlock.timervault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import ads.AdManager;
import bravitor.applock.ApplockSettingActivity;
import bravitor.applock.ListApplicationActivity;
import utils.ImageUtils;

public class CoverActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate so CoverTrialActivity's watch task can finish this screen from outside; it
     * is not cleared anywhere in this class.
     */
    public static CoverActivity instance;
    ImageView tickImage0;
    FrameLayout coverIcon0Layout;
    ImageView tickImage1;
    FrameLayout coverIcon1Layout;
    /**
     * Read from "selectedPos" when face-down is enabled: 0 goes to the home screen, 1 also
     * launches the saved package, and 2 also opens the saved URL.
     */
    public int selectedPosition;
    SensorManager sensorManager;
    Sensor faceSensor;
    /**
     * Once set it is not cleared in this class, so only the first face-down reading acts while
     * this instance lives.
     */
    boolean faceDownTriggered;
    PowerManager powerManager;
    SharedPreferences prefs;
    TelephonyManager telephonyManager;
    SharedPreferences.Editor editor;
    AdManager adManager;
    View nightModeView;
     String url;
    private SensorEventListener sensorListener = new FaceDownListener();

    /**
     * Only loads the interstitial; showFullScreenAd displays it later. The "ad-adx" mode loads
     * both providers so either one can be shown.
     */
    private void preloadFullAd() {
        if (prefs.getString("SettingFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, this);
        } else if (prefs.getString("SettingFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, this);
        } else if (prefs.getString("SettingFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);
        }
    }

    /**
     * With "ad-adx" the "AdAdxNative" flag picks the provider and is flipped each time. For
     * example, the first call sees the default true, loads the "admob" native and stores false, so
     * the next call loads "adx". Any other value hides the container.
     */
    private void loadNativeAd(RelativeLayout relativeLayout) {
        if (prefs.getString("AllNative", "none").equals("admob")) {
            adManager.loadAdmobNative(this, this, relativeLayout, false);
        } else if (prefs.getString("AllNative", "none").equals("adx")) {
            adManager.loadAdxNative(this, this, relativeLayout, false);
        } else if (prefs.getString("AllNative", "none").equals("ad-adx")) {
            if (prefs.getBoolean("AdAdxNative", true)) {
                adManager.loadAdmobNative(this, this, relativeLayout, false);
                editor.putBoolean("AdAdxNative", false);
            } else {
                adManager.loadAdxNative(this, this, relativeLayout, false);
                editor.putBoolean("AdAdxNative", true);
            }
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
        // The toggle written above is stored only by this commit, and when no toggle was written
        // the commit has no change to store.
        editor.commit();
        editor.apply();
    }

    /**
     * Shows a preloaded interstitial. With "ad-adx" the "SettingFullBoth" flag switches between
     * admob and adx on every call, matching the pair that preloadFullAd loads.
     */
    private void showFullScreenAd() {
        if (prefs.getString("SettingFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("SettingFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("SettingFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("SettingFullBoth", true)) {
                adManager.showAdmobInterstitial();
                editor.putBoolean("SettingFullBoth", false);
            } else {
                adManager.showAdxInterstitial();
                editor.putBoolean("SettingFullBoth", true);
            }
        }
        editor.commit();
        editor.apply();
    }

    /**
     * Runs on accelerometer events once onCreate has registered it, and onResume and onStop
     * register and unregister it again.
     */
    class FaceDownListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Any exception from the launches below is caught and ignored, and the trigger flag
            // stays set.
            try {
                // A z-axis reading between -10 and -9 means the device lies face down
                float zValue = event.values[2];
                // Example: z = -9.8 passes all tests and fires once; z = -8.5 fails the "< -9"
                // test; z = 9.8 (face up) fails the "> -10 and < -9" range.
                if (((zValue <= 9.0F) || (zValue >= 10.0F)) && (zValue > -10.0F) && (zValue < -9.0F) && (!faceDownTriggered)) {
                    faceDownTriggered = true;
                    // Each branch first sends the HOME intent to cover the app, then position 1
                    // launches the package saved under "Package_Name".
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
                        // Kept in a field, then parsed and opened with a VIEW intent over the home
                        // screen.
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

                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {

        return super.onCreateView(view, name, context, attrs);
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    /**
     * Handles the reply from CoverTrialActivity, which is started with request code 131 in
     * onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled trial, such as leaving with back, gives code 131 without RESULT_OK and only
        // shows the toast. Other request codes fall straight through to super.
        if (requestCode != 131 || resultCode != RESULT_OK) {
            if (requestCode == 131 && resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Please complete action to apply cover.", Toast.LENGTH_SHORT).show();
            }
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // Only the success path saves the cover as on and moves the tick to the second icon.
        Toast.makeText(getApplicationContext(), "Fake Cover has been set", Toast.LENGTH_SHORT).show();
        editor.putBoolean("isFakeCover", true);
        editor.commit();
        tickImage0.setVisibility(View.GONE);
        tickImage1.setVisibility(View.VISIBLE);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The back-press interstitial appears only when "isBackFull" is true, and it is shown after
     * super has already begun closing this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (prefs.getBoolean("isBackFull", false)) {
            showFullScreenAd();
        }
    }

    @Override
    public void onClick(View v) {
        // The first icon turns the cover off at once, while the second turns it on only after the
        // trial succeeds.
        switch (v.getId()) {
            case R.id.flIcon0:
                tickImage0.setVisibility(View.VISIBLE);
                tickImage1.setVisibility(View.GONE);
                editor.putBoolean("isFakeCover", false);
                editor.commit();
                Toast.makeText(getApplicationContext(), "Fake Cover Disabled", Toast.LENGTH_SHORT).show();
                break;
            case R.id.flIcon1:
                Intent intent = new Intent(getApplicationContext(), CoverTrialActivity.class);
                // The trial screen is started before the interstitial is shown, so the ad appears
                // over the trial screen.
                startActivityForResult(intent, 131);
                showFullScreenAd();
                break;
        }
    }

    /**
     * prefs and editor must be assigned before loadNativeAd and preloadFullAd, because both read
     * prefs and write through editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.applock_fake_cover);
        instance = CoverActivity.this;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        RelativeLayout nativeAdFrameLayout = (RelativeLayout) findViewById(R.id.adContent);
        loadNativeAd(nativeAdFrameLayout);
        preloadFullAd();
        nightModeView = findViewById(R.id.viewNightMode);
        ImageUtils.applyNightMode(nightModeView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        coverIcon0Layout = ((FrameLayout) findViewById(R.id.flIcon0));
        coverIcon1Layout = ((FrameLayout) findViewById(R.id.flIcon1));
        coverIcon0Layout.setOnClickListener(this);
        coverIcon1Layout.setOnClickListener(this);
        tickImage0 = ((ImageView) findViewById(R.id.ivTick0));
        tickImage1 = ((ImageView) findViewById(R.id.ivTick1));
        // Only the cover-on case is applied here; otherwise the tick visibility from the layout
        // stands.
        if (prefs.getBoolean("isFakeCover", false)) {
            tickImage0.setVisibility(View.GONE);
            tickImage1.setVisibility(View.VISIBLE);
        }

        try {
            // The sensor is set up only when "faceDown" is enabled, so sensorManager stays null
            // otherwise, and onResume and onStop rely on that null check.
            if (prefs.getBoolean("faceDown", false)) {
                selectedPosition = prefs.getInt("selectedPos", 0);
                sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
                // Takes the first accelerometer. A device without one throws here, the catch
                // ignores it, and face-down detection stays off.
                faceSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow behaves like back, including the optional interstitial.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    /**
     * Registers the listener again after onStop has unregistered it, so detection resumes when the
     * screen returns.
     */
    @Override
    protected void onResume() {
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {
        }

        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * The sensor is released before the screen is hidden, and the watch task is scheduled only
     * when the telephony service was obtained.
     */
    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception ex) {
        }

        if (telephonyManager != null) {
            // Each stop creates a new Timer whose task runs once after 1000 ms on the timer's own
            // thread.
            Timer timer = new Timer();
            timer.schedule(new CoverWatchTask(), 1000L);
        }
        super.onStop();
    }

    // Closes the app's screens when a call is active, another app is in front or the screen is off
    class CoverWatchTask extends TimerTask {
        @Override
        public void run() {
            try {
                // The task checks twice. A call in progress, or a foreground package other than
                // this app, finishes this screen and every other app screen whose static instance
                // is non-null.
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
                    screen = SettingActivity.instance;
                    if (screen != null) {
                        screen.finish();
                    }

                    screen = MainActivity.activeInstance;
                    if (screen != null) {
                        screen.finish();
                    }

                }
                // This second check does not depend on the first, so when the screen is off both
                // may run, and this one also starts the clock screen.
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
}
