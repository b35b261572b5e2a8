/*
 * Runs a settings screen that hides or shows this app's launcher icon, and it can also send the
 * phone to the home screen when the phone is laid face down. In onCreate the saved hideappicon
 * preference sets the switch. After that, a tap on the row or a change of the switch writes that
 * preference through one shared editor. It then enables or disables the launcher alias chosen by
 * ImageUtils.selectedLauncherIcon, one of six whose names come from string resources. When the
 * faceDown preference is set, an accelerometer listener is registered in onCreate and onResume and
 * removed in onStop. A face-down reading sends the user home and, depending on the saved
 * selectedPos, also launches a saved package or opens a saved URL.
 */
package krk.timerlock.timervault;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import utils.ImageUtils;

/**
 * Screen that keeps the hide-icon switch, its status text, the hideappicon preference and the
 * enabled state of one launcher alias in step. Its inner listener classes read and write the
 * fields below directly instead of getting them as parameters.
 */
public class HideAppIconActivity extends AppCompatActivity {

    /**
     * Face-down action, read from selectedPos (default 0). 0 starts only the home screen, 1 also
     * launches the package saved under Package_Name, and 2 also opens the URL saved under
     * URL_Name. Any other value only sets triggered and starts nothing.
     */
    public int selectedPosition;
    /**
     * Created once in onCreate, so the same object is registered in onCreate and onResume and
     * removed in onStop. unregisterListener only removes the exact instance it is given.
     */
    private SensorEventListener sensorListener;
    RelativeLayout hintLayout;
    RelativeLayout hideIconRow;
    TextView statusText;
    SwitchCompat hideIconSwitch;
    /**
     * One editor shared by all listeners. Each branch puts a value and commits it before switching
     * the launcher component, and apply and commit run again at the end of each handler.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    ImageButton manageSpaceButton;
    ImageButton dialCodeButton;
    View nightModeView;
    /**
     * Read only once in onCreate. If the faceDown setting changes while this activity is alive,
     * registration and removal keep using the old value until the activity is created again.
     */
    boolean faceDownEnabled;
    SensorManager sensorManager;
    /**
     * First accelerometer in the SensorManager's list. It stays null if the device lists none or
     * if the lookup throws.
     */
    Sensor sensor;
    /**
     * Set on the first face-down reading. Nothing in this class clears it, so the face-down action
     * runs at most once for each instance of this activity.
     */
    boolean triggered;
    /**
     * Becomes true once the face-down action has started the view intent for the saved URL.
     */
    boolean urlOpened;
    /**
     * URL read from URL_Name by the face-down action just before it starts the view intent.
     */
    String url;
    /**
     * Static, so every instance in the process shares this one flag. onStart clears it each time
     * this screen starts.
     */
    static boolean pendingUnlock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_app_icon);

        nightModeView = findViewById(R.id.viewNightMode);
        // Hands the overlay view to ImageUtils so the night-mode setting is applied to this screen
        // before the rest of the setup.
        ImageUtils.applyNightMode(nightModeView);
        this.sensorListener = new FaceDownListener();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        // Copies the chosen launcher alias number (default 1) into the static
        // ImageUtils.selectedLauncherIcon. Both toggle listeners read it to pick which of the six
        // alias components to switch.
        ImageUtils.selectedLauncherIcon = (prefs.getInt("isFirstLauncher", 1));
        faceDownEnabled = prefs.getBoolean("faceDown", false);
        // Loaded before the sensor is registered, so the face-down listener always sees the saved
        // action and never the field's initial 0, unless selectedPos itself is missing.
        this.selectedPosition = this.prefs.getInt("selectedPos", 0);
        this.hideIconRow = (RelativeLayout) findViewById(R.id.btn_hideicon_switch);
        this.hintLayout = (RelativeLayout) findViewById(R.id.lout_vaultdroid_hint_hideicon);
        this.hideIconSwitch = findViewById(R.id.switch_hideicon);
        this.statusText = (TextView) findViewById(R.id.txt_hideicon);
        this.manageSpaceButton = (ImageButton) findViewById(R.id.btn_trynow_managespace);
        this.dialCodeButton = (ImageButton) findViewById(R.id.btn_trynow_dialcode);
        // Starts the blink animation resource on the hint layout as soon as the views are found,
        // with no user action needed.
        this.hintLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        // Restores the switch from the saved preference before any listener is attached. Because
        // of that order, this setChecked call writes no preference and changes no component.
        if (this.prefs.getBoolean("hideappicon", false)) {
            this.hideIconSwitch.setChecked(true);
            this.statusText.setText("Enabled");
        } else {
            this.hideIconSwitch.setChecked(false);
            this.statusText.setText("Disabled");
        }

        // The switch and the row around it both drive the toggle. A row tap calls setChecked, and
        // that also fires HideIconCheckListener whenever the checked state changes, so one tap can
        // run the preference and component update from both listeners.
        this.hideIconSwitch.setOnCheckedChangeListener(new HideIconCheckListener());
        this.hideIconRow.setOnClickListener(new HideIconToggleListener());
        // The first try-now button opens the system App info page, and the second opens the
        // dialer, but only once the icon is hidden.
        this.manageSpaceButton.setOnClickListener(new AppSettingsClickListener());
        this.dialCodeButton.setOnClickListener(new DialClickListener());

        // The sensor lookup sits in a try block, so a failure leaves sensor null instead of ending
        // onCreate with an exception.
        try {
            this.sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            // Only the accelerometer type is requested. The list can be empty, which is why size
            // is checked before get(0).
            List<Sensor> deviceSensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (deviceSensors.size() > 0) {
                this.sensor = deviceSensors.get(0);
            }
        } catch (Exception ex) {
        }
        // Registration is gated on faceDownEnabled, and onStop gates unregistering on the same
        // flag, so the two stay paired for the life of this activity.
        if (faceDownEnabled) {
            this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The custom back control in the layout behaves exactly like the system back button.
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar up button closes the screen, and the item is still passed on to super.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Handles taps on the whole row. If the switch is on, the tap turns it off, saves
     * hideappicon=false and enables the selected alias again. If the switch is off, the tap turns
     * it on, saves true and disables that alias. It returns after the final flush in the first two
     * branches.
     */
    class HideIconToggleListener implements View.OnClickListener {
        public void onClick(View view) {
            // Example: with selectedLauncherIcon 3 and the switch on, a tap unchecks the switch,
            // shows Disabled, stores false and enables the component named package name + "." +
            // call_MainLauncher_icon3.
            if (hideIconSwitch.isChecked()) {
                hideIconSwitch.setChecked(false);
                statusText.setText("Disabled");
                // Each of the six values maps to its own alias string resource. Any other value
                // changes only the switch and the status text, and it leaves the preference and
                // every component as they were.
                if (ImageUtils.selectedLauncherIcon == 1) {
                    prefsEditor.putBoolean("hideappicon", false);
                    try {
                        prefsEditor.apply();
                        prefsEditor.commit();
                    } catch (Exception ex) {
                    }
                    // The component name is the package name plus "." plus the alias name from
                    // resources, so each alias must be declared under the application package.
                    // Without DONT_KILL_APP the system may stop the app's process as the icon
                    // reappears.
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 2) {
                    // Values 2 to 6 follow the same steps with their own alias string. They call
                    // commit directly, without the try block that value 1 uses.
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 3) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 4) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 5) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 6) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                // This final apply and commit flushes whatever was put above. An exception here is
                // swallowed, and the handler returns in either case.
                try {
                    prefsEditor.apply();
                    prefsEditor.commit();
                    return;
                } catch (Exception ex) {
                    return;
                }
            } else if (Build.VERSION.SDK_INT < 23) {
                // Hiding: after the switch is turned on, disabling the alias component removes
                // that entry from the launcher while the app stays installed and reachable in
                // other ways.
                hideIconSwitch.setChecked(true);
                statusText.setText("Enabled");
                // Same six-way mapping as above, but with COMPONENT_ENABLED_STATE_DISABLED.
                // Example: value 1 disables package name + "." + call_MainLauncher_icon1.
                if (ImageUtils.selectedLauncherIcon == 1) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 2) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 3) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 4) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 5) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 6) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                // Flushes the editor and returns, so control never reaches the branches below on
                // this path.
                try {
                    prefsEditor.apply();
                    prefsEditor.commit();
                    return;
                } catch (Exception ex2) {
                    return;
                }
            } else if (Build.VERSION.SDK_INT < 23) {
                startActivity(new Intent(HideAppIconActivity.this, HideIconPermissionActivity.class));
            } else {
                // API 23 and later: the same steps as the hiding branch above, but with no return.
                // The method ends after the final flush.
                hideIconSwitch.setChecked(true);
                statusText.setText("Enabled");
                if (ImageUtils.selectedLauncherIcon == 1) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 2) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 3) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 4) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 5) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 6) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                // An exception from the final flush is ignored, so the switch and the component
                // keep their new state even if the write fails.
                try {
                    prefsEditor.apply();
                    prefsEditor.commit();
                } catch (Exception e) {

                }
            }

        }
    }


    /**
     * Reacts to the switch's own state, where b is the new checked state. This also runs when
     * HideIconToggleListener calls setChecked. This listener never calls setChecked itself, so it
     * does not trigger itself again.
     */
    class HideIconCheckListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Unchecked: shows Disabled, stores hideappicon=false and enables the alias for
            // selectedLauncherIcon again, so its launcher entry comes back.
            if (!b) {
                statusText.setText("Disabled");
                // Each value from 1 to 6 picks its own call_MainLauncher_icon string. Any other
                // value changes only the status text.
                if (ImageUtils.selectedLauncherIcon == 1) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 2) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 3) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 4) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 5) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 6) {
                    prefsEditor.putBoolean("hideappicon", false);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6))), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                // Flushes the editor after the component change. Errors are swallowed, and the
                // handler returns either way.
                try {
                    prefsEditor.apply();
                    prefsEditor.commit();
                    return;
                } catch (Exception ex) {
                    return;
                }
            } else if (Build.VERSION.SDK_INT < 23) {
                // Checked, for example on API 21: shows Enabled, stores hideappicon=true and
                // disables the selected alias, hiding its launcher entry.
                statusText.setText("Enabled");
                // Example: with selectedLauncherIcon 1, the component package name + "." +
                // call_MainLauncher_icon1 is disabled with DONT_KILL_APP.
                if (ImageUtils.selectedLauncherIcon == 1) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 2) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 3) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 4) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 5) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 6) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                // Ends this path after the flush, so the later branches are not reached.
                try {
                    prefsEditor.apply();
                    prefsEditor.commit();
                    return;
                } catch (Exception ex2) {
                    return;
                }
            } else if (Build.VERSION.SDK_INT < 23) {
                startActivity(new Intent(HideAppIconActivity.this, HideIconPermissionActivity.class));
            } else {
                // API 23 and later apply the same enable steps as the older-device branch above.
                statusText.setText("Enabled");
                if (ImageUtils.selectedLauncherIcon == 1) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 2) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 3) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 4) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 5) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else if (ImageUtils.selectedLauncherIcon == 6) {
                    prefsEditor.putBoolean("hideappicon", true);
                    prefsEditor.commit();
                    getPackageManager().setComponentEnabledSetting(new ComponentName(HideAppIconActivity.this, (HideAppIconActivity.this.getPackageName() + "." + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6))), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                // Last flush for the API 23 and later path. A failure is ignored, and the switch
                // keeps its new state.
                try {
                    prefsEditor.apply();
                    prefsEditor.commit();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Opens the system App info page for this package, using a package-scheme URI built from
     * getPackageName().
     */
    class AppSettingsClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            // Request code 1253 tags the result that comes back when the settings page closes.
            startActivityForResult(intent, 1253);
        }
    }


    /**
     * Opens the dialer only when hideappicon is true. Otherwise it shows a long toast asking the
     * user to turn the feature on first.
     */
    class DialClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Reads the saved preference, not the switch, so the result is the last value
            // committed by a toggle listener.
            if (prefs.getBoolean("hideappicon", false)) {
                // ACTION_DIAL without data opens an empty dialer and needs no call permission.
                startActivity(new Intent(Intent.ACTION_DIAL));
            } else {
                Toast.makeText(HideAppIconActivity.this, "Please Enable Hide App Icon Functionality!", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onResume() {
        // Runs the framework's onResume first, then registers again to pair with the removal in
        // onStop.
        HideAppIconActivity.super.onResume();
        if (faceDownEnabled) {
            // Uses the same listener object and sensor as onCreate, at the normal sensor delay.
            this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    protected void onStart() {
        // Clears the static flag each time this screen starts, before the framework's onStart
        // runs.
        if (pendingUnlock) {
            pendingUnlock = false;
        }
        super.onStart();
    }

    protected void onStop() {
        // Stops listening once the screen is no longer visible, so face-down readings are not
        // handled while it is stopped. It uses the same faceDownEnabled gate as registration.
        super.onStop();
        if (faceDownEnabled) {
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }


    /**
     * Accelerometer listener that turns a face-down phone into an exit to the home screen,
     * optionally followed by opening a saved app or URL. Accuracy changes are ignored.
     */
    class FaceDownListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[2] is the acceleration along the axis coming out of the screen, in m/s².
            // Lying screen down it reads about -9.8, and lying screen up about +9.8.
            float z = sensorEvent.values[2];
            // only reacts when the screen faces down
            if ((z > -10.0f && z < -9.0f) && !HideAppIconActivity.this.triggered) {
                // Set before any activity starts, so later readings, which keep arriving until
                // onStop, cannot start the home screen again.
                HideAppIconActivity.this.triggered = true;
                // Position 1: go home first, then ask ImageUtils.launchApp to open the package
                // stored under Package_Name.
                if (HideAppIconActivity.this.selectedPosition == 1) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    // FLAG_ACTIVITY_NEW_TASK makes the home screen start in its own task instead of
                    // this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HideAppIconActivity.this.startActivity(intent);
                    ImageUtils.launchApp(HideAppIconActivity.this.getApplicationContext(), HideAppIconActivity.this.getPackageManager(), prefs.getString("Package_Name", null));
                }
                // Position 2: go home, then view the URL from URL_Name in whatever app handles a
                // view intent for that URI.
                if (HideAppIconActivity.this.selectedPosition == 2) {
                    Intent homeIntent = new Intent("android.intent.action.MAIN");
                    homeIntent.addCategory("android.intent.category.HOME");
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HideAppIconActivity.this.startActivity(homeIntent);
                    HideAppIconActivity.this.url = prefs.getString("URL_Name", null);
                    HideAppIconActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(HideAppIconActivity.this.url)));
                    HideAppIconActivity.this.urlOpened = true;
                    // Setting the value to 2 again leaves the position unchanged, so the == 0
                    // check below stays false and the home screen is not started a second time.
                    HideAppIconActivity.this.selectedPosition = 2;
                }
                // Position 0, the default when selectedPos is unset: only the home screen is
                // started, in a new task.
                if (HideAppIconActivity.this.selectedPosition == 0) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HideAppIconActivity.this.startActivity(intent);
                }
            }
        }
    }

}
