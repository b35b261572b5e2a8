/*
 * Provides an on/off switch for uninstall protection, saved in the "uninstall" preference. Turning
 * it on asks the system to make MyAdmin an active device administrator, and turning it off removes
 * that admin. Enabling first shows an information dialog. OK opens the system add-admin screen
 * with request code 1, while cancelling the dialog or refusing on that screen unchecks the switch
 * again. uninstallPending marks the time the admin screen is open, so ProtectionCheckTask,
 * scheduled one second after each onStop, leaves the app's screens alone meanwhile. When
 * "faceDown" is set, the same face-down accelerometer action as the contact vault runs here.
 */
package krk.timerlock.timervault;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import ads.AdFlags;
import ads.FileHelper;
import ads.UiHelper;

import java.util.Timer;
import java.util.TimerTask;

import krk.deviceadmin.MyAdmin;
import utils.AppUtils;

public class UninstallProtectionActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    SharedPreferences.Editor prefsEditor;
    SwitchCompat protectionToggle;
    SharedPreferences prefs;
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;
    PowerManager powerManager;
    /**
     * True from requestDeviceAdmin until onActivityResult or the next onStart clears it.
     */
    boolean uninstallPending;
    TelephonyManager telephonyManager;

    SensorManager sensorManager;
    Sensor sensor;
    boolean flipped;
    public int selectedPos;
    String urlName;
    /**
     * Created at field initialisation so the same instance is available to register in onCreate
     * and onResume and to unregister in onStop.
     */
    private SensorEventListener faceDownListener = new UninstallFaceDownListener();

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_uninstall_protection);

        View nightModeView = findViewById(R.id.viewNightMode);
        AppUtils.applyNightMode(nightModeView);

        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        // Tapping the row flips the switch, which goes through onCheckedChanged exactly like
        // touching the switch itself.
        findViewById(R.id.rlstart).setOnClickListener(new SwitchToggleClickListener());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdmin.class);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        protectionToggle = (SwitchCompat) findViewById(R.id.uninstall_toggle);
        // The saved state is applied before the listener is attached, so restoring it does not
        // open the dialog or remove the admin.
        protectionToggle.setChecked(prefs.getBoolean("uninstall", false));
        protectionToggle.setOnCheckedChangeListener(this);

        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());

        TextView textView1 = findViewById(R.id.textView1);
        textView1.setTypeface(AppUtils.typeface);

        TextView textView2 = findViewById(R.id.textView2);
        textView2.setTypeface(AppUtils.typeface);

        TextView textView3 = findViewById(R.id.textView3);
        textView3.setTypeface(AppUtils.typeface);

        TextView textView4 = findViewById(R.id.textView4);
        textView4.setTypeface(AppUtils.typeface);

        // With no accelerometer, get(0) throws and the catch ignores it, so face-down detection is
        // never registered.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    class SwitchToggleClickListener implements View.OnClickListener {
        public void onClick(View v) {
            protectionToggle.setChecked(!protectionToggle.isChecked());
        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            onBackPressed();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() != R.id.uninstall_toggle) {
            return;
        }
        // Written synchronously with commit before any dialog. A later uncheck from cancel or
        // refusal re-enters this method and stores false.
        prefsEditor.putBoolean("uninstall", isChecked);
        prefsEditor.commit();
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(getResources().getString(R.string.information));
            builder.setMessage(getResources().getString(R.string.by_start_protection_you_will_be_asked_to_activate_device));
            builder.setPositiveButton(getResources().getString(R.string.btn_ok1), new ConfirmClickListener());
            builder.setOnCancelListener(new CancelListener());
            builder.create().show();
            return;
        }
        // Unchecking removes the admin at once, with no confirmation dialog.
        devicePolicyManager.removeActiveAdmin(adminComponent);
    }

    class CancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialogInterface) {
            // Cancelling by back or an outside touch unchecks the switch, which stores false and
            // calls removeActiveAdmin through onCheckedChanged.
            protectionToggle.setChecked(false);
        }
    }

    class ConfirmClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            requestDeviceAdmin();
        }
    }

    private void requestDeviceAdmin() {
        // Set before the system screen opens, because leaving this activity for it triggers onStop
        // and the delayed protection check.
        uninstallPending = true;
        // These are the literal values of DevicePolicyManager's add-admin action and its
        // admin-component and explanation extras.
        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        intent.putExtra("android.app.extra.DEVICE_ADMIN", adminComponent);
        intent.putExtra("android.app.extra.ADD_EXPLANATION", getString(R.string.admin_permissions_need_to_prevent));
        startActivityForResult(intent, 1);
    }

    public void attachBaseContext(Context newBase) {
        Context context = FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase));
        super.attachBaseContext(context);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared first, so the pending state ends whatever request code or result arrives.
        uninstallPending = false;
        switch (requestCode) {
            case 1:
                // Any result other than RESULT_OK counts as refused; the switch is unchecked, which
                // also clears the saved preference.
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, getResources().getString(R.string.without_permission_protection), Toast.LENGTH_SHORT).show();
                    protectionToggle.setChecked(false);
                    return;
                }
                // RESULT_OK leaves the switch and the saved preference on.
                return;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                return;
        }
    }

    protected void onStart() {
        super.onStart();
        uninstallPending = false;

        AdFlags.adsLoaded = false;
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        try {
            if (sensorManager != null) {
                // sensorManager is set only when onCreate found "faceDown" on, so this registers
                // nothing otherwise.
                sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdFlags.adsLoaded = prefs.getBoolean("isLoadOnResume", true);
    }

    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(faceDownListener);
            }
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // The task runs once, 1000 ms later, on the Timer's own background thread rather than
            // the UI thread.
            new Timer().schedule(new ProtectionCheckTask(), 1000);
        }
        super.onStop();
    }

    class UninstallFaceDownListener implements SensorEventListener {
        UninstallFaceDownListener() {
        }

        public void onSensorChanged(SensorEvent event) {
            try {
                // A Z value between -10 and -9 means the device is lying face down
                float z = event.values[2];
                // Uses the same strict -10 to -9 Z window and single-fire flipped flag as the
                // contact vault's listener.
                if ((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f && !flipped) {
                    flipped = true;
                    if (selectedPos == 1) {
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.addCategory("android.intent.category.HOME");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    if (selectedPos == 2) {
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.addCategory("android.intent.category.HOME");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        urlName = prefs.getString("URL_Name", null);
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlName)));
                    }
                    if (selectedPos == 0) {
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.addCategory("android.intent.category.HOME");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            } catch (Exception e) {
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    class ProtectionCheckTask extends TimerTask {
        ProtectionCheckTask() {
        }

        public void run() {
            try {
                // Closes the main and settings screens and this one when a call is active or
                // another package is in the foreground, but not while the admin screen is pending.
                if ((AppUtils.isInCall(telephonyManager) || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) && !uninstallPending) {
                    MainActivity.activeInstance.finish();
                    SettingActivity.instance.finish();
                    finish();
                }
                // When the screen is off, ClockActivity6 is started and the screens are closed
                // even if the admin request is pending. An exception in the first check skips this
                // one, since both share the try.
                if (!AppUtils.isScreenOn(powerManager)) {
                    startActivity(new Intent(getApplicationContext(), ClockActivity6.class));
                    MainActivity.activeInstance.finish();
                    SettingActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }
}
