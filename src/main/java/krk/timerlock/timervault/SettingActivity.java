/*
 * Shows and edits the app's settings: onCreate reads SharedPreferences into switches and text
 * labels, and each later change is written back through the one shared prefsEditor and committed
 * straight away. Row clicks either flip a switch, whose change lands in onCheckedChanged, or open
 * a picker dialog or another screen, most of them through AdManager.showFullOnOtherScreen, whose
 * callback starts the target. The face-down feature links several parts: its switch registers an
 * accelerometer listener, and the action that listener runs is chosen by selectedPos, which the
 * action dialog, the app picker and the URL dialog all set and save. onStop schedules a check that
 * closes this screen and MainActivity.activeInstance when the user has left the app or the screen
 * is off.
 */
package krk.timerlock.timervault;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import adapter.AppListAdapter;

import ads.AdCallback;
import ads.AdManager;
import ads.AppDialogs;
import ads.FileHelper;
import ads.UiHelper;

import utils.AppUtils;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own rows, to most of its switches and to ActionChooserDialog, so clicks, switch
 * changes and the chosen face-down action all come back through methods of this one class. The
 * sound switch uses its own anonymous listener instead.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ActionChooserDialog.ItemSelectionListener {
    /**
     * Set to the newest instance in onCreate and passed to AppUtils.applyNightMode and
     * AppDialogs.showInfoDialog.
     */
    public static SettingActivity instance = null;
    SwitchCompat nightbtn;
    SharedPreferences prefs;
    SensorManager sensorManager;
    TelephonyManager telephonyManager;
    TextView tvFDActionText;
    TextView tvIntervalTime;
    TextView tvRegEmail;
    View viewNightMode;
    TextView tvNewIntruder;
    AdManager adManager;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    /**
     * Last item reported by the action dialog; for items 1 and 2 onItemSelected may replace it
     * with selectedPos, and an invalid URL sets it back to 2.
     */
    public  int mode;
    /**
     * Face-down action in force: 0 sends the user to the home screen, 1 also launches the app
     * stored under Package_Name, 2 also opens the address stored under URL_Name. It is loaded from
     * and saved to the selectedPos preference.
     */
    public  int selectedPos;
    String selectedPackage;
    String targetUrl;
    String urlName;
    boolean accelerometerSensor;
    Sensor accelerometer;
    /**
     * One editor shared by every handler; each handler commits after its puts, so its values are
     * written before the handler returns.
     */
    SharedPreferences.Editor prefsEditor;
    SwitchCompat sw_equal;
    SwitchCompat sw_faceDown;
    SwitchCompat sw_finger;
    SwitchCompat sw_sound;
    FrameLayout rlSound;
    int toggleTrace;
    /**
     * Mirrors the faceDown preference and decides whether onResume registers and onStop
     * unregisters the accelerometer listener.
     */
    boolean toggleTriggered;
    /**
     * Set the first time the phone is seen face down; nothing here sets it back to false, so the
     * face-down action runs at most once per activity instance.
     */
    boolean triggered;
    PowerManager powerManager;
    /**
     * Set true when an app is picked, cleared when the URL dialog is cancelled or given an invalid
     * address; onItemSelected reads it to decide the value of mode.
     */
    boolean webChosen = false;
    /**
     * Used by the fingerprint row whenever fingerprint use is unavailable; it toasts the reason
     * stored as the row's tag.
     */
    View.OnClickListener fingerprintHintListener = new TagToastClickListener();
    private SensorEventListener faceDownListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[2] is acceleration along the axis out of the screen; lying screen-down,
            // gravity makes it close to -9.8 m/s².
            float z = event.values[2];
            // Only z strictly between -10 and -9 passes the test below, since the first pair of
            // checks holds for every such value; for example z = -9.6 fires the action while z =
            // -8.5 or -10.2 does not.
            float f = 9.0f;
            // the device lies with its screen facing down
            if ((z <= f || z >= 10.0f) && z > -10.0f && z < -9.0f && !SettingActivity.this.triggered) {
                // Set before any startActivity so that further sensor events arriving while the
                // screen changes do not repeat the action.
                SettingActivity.this.triggered = true;
                // Each action first sends the user to the launcher; action 1 then asks
                // AppUtils.launchApp to open the package saved by the app picker.
                if (SettingActivity.this.selectedPos == 1) {
                    Intent i = new Intent("android.intent.action.MAIN");
                    i.addCategory("android.intent.category.HOME");
                    // Going to the home screen first puts the launched target on top of the
                    // launcher instead of on top of this activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SettingActivity.this.startActivity(i);
                    AppUtils.launchApp(SettingActivity.this.getApplicationContext(), SettingActivity.this.getPackageManager(), prefs.getString("Package_Name", null));
                }
                // Action 2 opens the saved address with an ACTION_VIEW intent, so whichever app
                // handles such links shows it; the URL dialog gave the address a scheme when
                // saving it.
                if (SettingActivity.this.selectedPos == 2) {
                    Intent i = new Intent("android.intent.action.MAIN");
                    i.addCategory("android.intent.category.HOME");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SettingActivity.this.startActivity(i);
                    SettingActivity.this.targetUrl = prefs.getString("URL_Name", null);
                    SettingActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(SettingActivity.this.targetUrl)));
                    SettingActivity.this.webChosen = true;
                    SettingActivity.this.selectedPos = 2;
                }
                // Action 0 only shows the home screen; no finish() is called here, and closing is
                // left to the ExitCheckTask that onStop schedules.
                if (SettingActivity.this.selectedPos == 0) {
                    Intent i = new Intent("android.intent.action.MAIN");
                    i.addCategory("android.intent.category.HOME");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SettingActivity.this.startActivity(i);
                }
            }
        }

        // Accuracy changes carry nothing the face-down test needs.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Shows the interval choices; the labels and second values are parallel arrays, so index i of
     * one matches index i of the other, and IntervalPickListener saves the picked pair.
     */
    private void showIntervalDialog() {
        CharSequence[] intervalLabels = {"1 sec", "2 sec", "4 sec", "8 sec", "20 sec", "40 sec", "1 min"};
        int[] intervalSeconds = {1, 2, 4, 8, 20, 40, 60};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        dialogBuilder.setTitle("Select Slideshow Interval");
        dialogBuilder.setItems(intervalLabels, new IntervalPickListener(intervalLabels, intervalSeconds));
        dialogBuilder.create().show();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale for the language code FileHelper returns, before
        // the activity loads any resources, so strings here come from that locale.
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase)));
    }

    /**
     * Called with the row picked in ActionChooserDialog. Item 0 takes effect and is saved at once;
     * items 1 and 2 only open the app picker or URL dialog, and selectedPos and the label change
     * later, when that dialog's listener accepts a choice.
     */
    @Override
    public void onItemSelected(int item) {
        this.mode = item;
        switch (item) {
            case 0:
                this.selectedPos = 0;
                this.prefsEditor.putString("CloseAppIns", "CLS_APP");
                this.prefsEditor.putInt("selectedPos", this.selectedPos);
                this.prefsEditor.commit();
                this.tvFDActionText.setText(getResources().getString(R.string.action_close_app));
                return;
            case 1:
                // showAppPicker returns as soon as the dialog is shown, so webChosen below still
                // holds its value from before this pick.
                showAppPicker();
                if (this.webChosen) {
                    this.mode = this.selectedPos;
                    return;
                } else {
                    this.mode = item;
                    return;
                }
            case 2:

                // The URL is not known yet here either; UrlSubmitClickListener saves it and sets
                // selectedPos once a valid address is entered.
                showUrlDialog();
                if (this.webChosen) {
                    this.mode = this.selectedPos;
                    return;
                } else {
                    this.mode = item;
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 87 is the recovery e-mail request and 143 the question/answer request.
        // Cancelled results leave the shown values as they were.
        if (requestCode == 87 && resultCode == RESULT_OK) {
            // Rereads regEmail so the label shows whatever the e-mail screen stored.
            this.tvRegEmail.setText(this.prefs.getString("regEmail", getResources().getString(R.string.you_did_not_set_any_e_mailid)));
        } else if (requestCode == 143 && resultCode == RESULT_OK) {
            ((TextView) findViewById(R.id.tvQue)).setText(this.prefs.getString("seq_question", getResources().getString(R.string.does_not_save_question)));
            ((TextView) findViewById(R.id.tvAns)).setText(this.prefs.getString("seq_answer", getResources().getString(R.string.defaultt)));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.que_ans_updated_successfully), Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through a full-screen ad; finish runs in the ad callback whatever its
        // completed flag says.
        adManager.showFullOnBack(this, "BackFull", completed -> finish());

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case puts its value into the shared editor, and the commit after the switch writes
        // it, so a case that breaks early is still saved.
        switch (buttonView.getId()) {
            case R.id.equal_btn:
                this.prefsEditor.putBoolean("needEqual", isChecked);
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.remember_to_press_button_after_enter), Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            case R.id.face_btn:
                if (isChecked) {
                    // Enabling needs the accelerometer found in onCreate; toggleTriggered is set
                    // so onResume and onStop keep the listener in step with the switch.
                    if (this.accelerometerSensor) {
                        this.prefsEditor.putBoolean("faceDown", true);
                        this.prefsEditor.commit();
                        this.toggleTriggered = true;
                        this.sensorManager.registerListener(this.faceDownListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                        break;
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.accelerometer_sensor_is_not_present_to_avail_this_function), Toast.LENGTH_LONG).show();
                    // Turning the switch back off comes into this method again with false, which
                    // stores faceDown false and unregisters the listener.
                    this.sw_faceDown.setChecked(false);
                    break;
                }
                this.prefsEditor.putBoolean("faceDown", false);
                this.prefsEditor.commit();
                this.toggleTriggered = false;
                this.sensorManager.unregisterListener(this.faceDownListener);
                break;
            case R.id.finger_btn:
                this.prefsEditor.putBoolean("isFinger", isChecked);
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fingerprint_enabled), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fingerprint_disabled), Toast.LENGTH_SHORT).show();
                    break;
                }
            case R.id.night_btn:
                AppUtils.nightMode = isChecked;
                this.prefsEditor.putBoolean("isNightMode", isChecked);
                // Turning off only fades the overlay to transparent and leaves it VISIBLE; turning
                // on makes it visible first, since onCreate starts it GONE, then fades it in.
                if (!isChecked) {
                    this.viewNightMode.animate().alpha(0.0f);
                    break;
                } else {
                    this.viewNightMode.setVisibility(View.VISIBLE);
                    this.viewNightMode.animate().alpha(1.0f);
                    break;
                }
        }
        // Single commit for the cases that only put values; the face-down case has already
        // committed, so this one writes nothing new for it.
        this.prefsEditor.commit();
    }

    @Override
    public void onClick(View v) {
        // Rows that front a switch only flip it, and that switch's listener does the saving; rows
        // that open a screen do so from the AdManager callback, which ignores its completed flag.
        switch (v.getId()) {
            case R.id.rlAppLang:
                adManager.showFullOnOtherScreen(this, "SettingFull", completed -> startActivity(new Intent(getApplicationContext(), SelectAppLanguageActivity.class).putExtra("isFromHome", true)));
                return;


            case R.id.rlBack:
                onBackPressed();
                return;
            case R.id.rlEqual:
                this.sw_equal.setChecked(!this.sw_equal.isChecked());
                return;

            case R.id.rlFaceDown:
                this.sw_faceDown.setChecked(!this.sw_faceDown.isChecked());
                return;

            case R.id.rlFaceDownAction:

                // The dialog is given the current action under position and this activity, which
                // implements ActionChooserDialog.ItemSelectionListener; the pick comes back
                // through onItemSelected.
                FragmentManager fragmentManager = getFragmentManager();
                ActionChooserDialog actionDialog = new ActionChooserDialog(this);
                Bundle args = new Bundle();
                args.putInt("position", this.selectedPos);
                actionDialog.setArguments(args);
                actionDialog.show(fragmentManager, "alert_dialog_radio");
                return;
            case R.id.rlFingerMode:
                this.sw_finger.setChecked(!this.sw_finger.isChecked());
                return;
            case R.id.rlHint:
                AppDialogs.showInfoDialog(instance);
                return;


            case R.id.rlNightMode:
                this.nightbtn.setChecked(!this.nightbtn.isChecked());
                return;
            case R.id.rlSound:
                // Flipping the switch fires its own listener, which stores playsound.
                if (this.sw_sound.isChecked()) {
                    this.sw_sound.setChecked(false);
                    return;
                } else {
                    this.sw_sound.setChecked(true);
                    return;
                }

            case R.id.rl_changePassword:
                adManager.showFullOnOtherScreen(this, "SettingFull", completed -> startActivity(new Intent(getApplicationContext(), ChangeClockActivity.class).putExtra("isForgot", false)));
                return;

            case R.id.rl_interval:
                showIntervalDialog();
                return;

            case R.id.rl_intruder:
                // The new-intruder badge is hidden and its preference cleared only after the
                // intruder screen is started, so the badge shows until that screen has been opened
                // once.
                adManager.showFullOnOtherScreen(this, "SettingFull", completed -> {
                    startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
                    if (tvNewIntruder.getVisibility() == View.VISIBLE) {
                        tvNewIntruder.setVisibility(View.GONE);
                        prefsEditor.putBoolean("tvNewIntruder", false);
                        prefsEditor.commit();
                    }
                });
                return;


            case R.id.rl_rateApp:
                // The store app's market scheme is tried first; if no app handles it, the same
                // details page is opened over https, and if that fails too the click does nothing.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                    return;
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }

            case R.id.rl_recovery:
                // Started for result code 87, which onActivityResult uses to refresh the e-mail
                // label; fromReset is passed along to that screen.
                adManager.showFullOnOtherScreen(this, "SettingFull", completed -> {
                    Intent recoveryIntent = new Intent(getApplicationContext(), SetEmailActivity.class);
                    recoveryIntent.putExtra("fromReset", true);
                    SettingActivity.this.startActivityForResult(recoveryIntent, 87);
                });
                return;

            case R.id.rl_uninstall_protection:
                // isNew is cleared before the ad is requested, so it is saved whether or not the
                // ad callback runs.
                this.prefsEditor.putBoolean("isNew", false);
                this.prefsEditor.commit();
                adManager.showFullOnOtherScreen(this, "SettingFull", completed -> startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class)));

                return;

            case R.id.rlchangeicon:
                adManager.showFullOnOtherScreen(this, "SettingFull", completed -> startActivity(new Intent(getApplicationContext(), TimerChangeAppIconActivity.class)));
                return;
            case R.id.rlhideicon:
                adManager.showFullOnOtherScreen(this, "SettingFull", completed -> startActivity(new Intent(getApplicationContext(), HideAppIconActivity.class)));
                return;


            default:
                return;
        }
    }


    /**
     * All setup is in the one-argument onCreate; this overload only forwards to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-registers the face-down listener that onStop removed; on first start onCreate has already
     * registered the same listener object.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // toggleTriggered is read from preferences in onCreate and follows later switch changes.
        if (this.toggleTriggered) {
            this.sensorManager.registerListener(this.faceDownListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // The listener is dropped while this screen is not visible.
        super.onStop();
        if (this.toggleTriggered) {
            this.sensorManager.unregisterListener(this.faceDownListener);
        }
        // One second after stopping, a Timer thread checks why the screen went away; the call
        // check needs TelephonyManager, so no check is scheduled without it.
        if (this.telephonyManager != null) {
            new Timer().schedule(new ExitCheckTask(), 1000);
        }
    }

    /**
     * Runs once on the Timer's background thread, not the main thread. A call in progress or
     * another app in the foreground finishes this screen and MainActivity.activeInstance; a screen
     * that is off also opens ClockActivity6 first. Both tests run, so with another app on top and
     * the screen off, both blocks execute. Any exception, such as one from a null activeInstance
     * or foreground package, is printed and ends the check.
     */
    class ExitCheckTask extends TimerTask {
        ExitCheckTask() {
        }

        @Override
        public void run() {
            try {
                if (AppUtils.isCallActive(telephonyManager)
                        || !AppUtils.getForegroundPackage(getApplicationContext()).equals(SettingActivity.this.getPackageName())) {
                    MainActivity.activeInstance.finish();
                    SettingActivity.this.finish();
                }
                if (!AppUtils.isScreenOn(powerManager)) {
                    SettingActivity.this.startActivity(new Intent(SettingActivity.this.getApplicationContext(), ClockActivity6.class));
                    MainActivity.activeInstance.finish();
                    SettingActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the website prompt. The buttons get null listeners here and real ones in
     * UrlDialogShowListener, and the dialog cannot be cancelled by back or an outside touch, so it
     * closes only through those two buttons.
     */
    public void showUrlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(getResources().getString(R.string.new_website));
        builder.setMessage(getResources().getString(R.string.enter_your_url_here)).setPositiveButton(getResources().getString(R.string.btn_ok1), null).setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setCancelable(false);
        EditText input = new EditText(getApplicationContext());
        // The e-mail address input type gives a keyboard without auto-correct.
        input.setTextColor(Color.BLACK);
        input.setTypeface(AppUtils.typeface);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AlertDialog dialog = builder.create();
        // The field is added after create() and before show(), so it is in place when the show
        // listener runs.
        dialog.setView(input);
        dialog.setOnShowListener(new UrlDialogShowListener(dialog, input));
        dialog.show();
    }

    /**
     * Returns a raw List of ApplicationInfo; every installed package is asked for its launch
     * intent, so the cost grows with the number of installed apps.
     */
    public List getLaunchableApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // Apps with no launcher intent are dropped, so the list holds only apps that
        // AppUtils.launchApp can open.
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> appList = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            if (pm.getLaunchIntentForPackage(app.packageName) != null) {
                appList.add(app);
            }
        }
        return appList;
    }

    /**
     * Lists launchable apps in a plain Dialog; AppPickItemListener saves the tapped app and closes
     * the dialog. Dismissing the dialog any other way leaves the saved action unchanged.
     */
    public void showAppPicker() {
        AppListAdapter appAdapter = new AppListAdapter(this, getLaunchableApps(this), getPackageManager());
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.app_layout);
        ListView appList = (ListView) dialog.findViewById(R.id.lvApp);
        appList.setAdapter(appAdapter);
        appList.setOnItemClickListener(new AppPickItemListener(dialog));
        dialog.show();
    }

    /**
     * Order matters here: prefs and prefsEditor exist before any switch is read, and each switch
     * gets its checked state before its listener is attached, so restoring state does not fire a
     * save or a sensor registration through onCheckedChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_setting);
        instance = this;
        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        adManager = new AdManager(getApplicationContext());
        AdContainer container = AdContainerFactory.create((RelativeLayout) findViewById(R.id.ad_container_skeleton));
        container.prepare();
        adManager.loadBanner(this, (RelativeLayout) findViewById(R.id.ad_container), container, "SettingBanner");
        this.viewNightMode = findViewById(R.id.viewNightMode);
        tvNewIntruder = (TextView) findViewById(R.id.tvNewIntruder);
        // The new-intruder badge shows until the intruder row is opened; a missing preference
        // counts as true.
        tvNewIntruder.setVisibility(prefs.getBoolean("tvNewIntruder", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_changePassword).setOnClickListener(this);
        findViewById(R.id.rlFaceDown).setOnClickListener(this);
        findViewById(R.id.rlFaceDownAction).setOnClickListener(this);
        findViewById(R.id.rl_uninstall_protection).setOnClickListener(this);
        findViewById(R.id.rl_recovery).setOnClickListener(this);
        findViewById(R.id.rlNightMode).setOnClickListener(this);
        findViewById(R.id.rl_interval).setOnClickListener(this);
        findViewById(R.id.rlEqual).setOnClickListener(this);
        findViewById(R.id.rl_rateApp).setOnClickListener(this);
        findViewById(R.id.rlAppLang).setOnClickListener(this);
        findViewById(R.id.rlBack).setOnClickListener(this);
        findViewById(R.id.rlHint).setOnClickListener(this);
        findViewById(R.id.rl_intruder).setOnClickListener(this);
        findViewById(R.id.rlhideicon).setOnClickListener(this);
        findViewById(R.id.rlchangeicon).setOnClickListener(this);


        this.rlSound = (FrameLayout) findViewById(R.id.rlSound);
        this.rlSound.setOnClickListener(this);
        this.sw_sound = (SwitchCompat) findViewById(R.id.sound_btn);
        // playsound defaults to true, and setChecked runs before the listener is set, so loading
        // it writes nothing.
        this.sw_sound.setChecked(this.prefs.getBoolean("playsound", true));
        this.sw_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingActivity.this.prefsEditor.putBoolean("playsound", isChecked);
                SettingActivity.this.prefsEditor.commit();
            }
        });
        this.nightbtn = (SwitchCompat) findViewById(R.id.night_btn);
        // The switch takes its state from AppUtils.nightMode after applyNightMode has run with
        // this activity; the overlay starts GONE until night mode is turned on.
        AppUtils.applyNightMode(instance);
        this.nightbtn.setChecked(AppUtils.nightMode);
        this.viewNightMode.setVisibility(View.GONE);
        AppUtils.setNightBackground(this.viewNightMode);
        this.sw_finger = (SwitchCompat) findViewById(R.id.finger_btn);
        this.nightbtn.setOnCheckedChangeListener(this);
        this.sw_faceDown = (SwitchCompat) findViewById(R.id.face_btn);
        // toggleTriggered restores the face-down preference, default false; the same value drives
        // the switch and the listener registration at the end of onCreate.
        this.toggleTriggered = this.prefs.getBoolean("faceDown", false);
        this.sw_faceDown.setChecked(this.toggleTriggered);
        this.sw_faceDown.setOnCheckedChangeListener(this);
        this.sw_equal = (SwitchCompat) findViewById(R.id.equal_btn);
        this.sw_equal.setChecked(this.prefs.getBoolean("needEqual", false));
        this.sw_equal.setOnCheckedChangeListener(this);
        ((TextView) findViewById(R.id.tvQue)).setText(this.prefs.getString("seq_question", getResources().getString(R.string.does_not_save_question)));
        ((TextView) findViewById(R.id.tvAns)).setText(this.prefs.getString("seq_answer", "default"));
        // The fingerprint row has four outcomes: no FingerprintManager, no hardware, or no secure
        // lock screen or no enrolled print each disable the switch and make the row toast the
        // reason from its tag; only the last branch wires the row and switch and restores
        // isFinger. In the disabled branches the switch is not set from isFinger.
        View view = findViewById(R.id.rlFingerMode);
        this.keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        this.fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (this.fingerprintManager == null) {
            this.sw_finger.setClickable(false);
            this.sw_finger.setEnabled(false);
            view.setTag(getResources().getString(R.string.fingerprint_hardware_not_found));
            view.setOnClickListener(this.fingerprintHintListener);
        } else if (!this.fingerprintManager.isHardwareDetected()) {
            this.sw_finger.setClickable(false);
            this.sw_finger.setEnabled(false);
            view.setTag(getResources().getString(R.string.fingerprint_hardware_not_found));
            view.setOnClickListener(this.fingerprintHintListener);
        } else if (!this.keyguardManager.isKeyguardSecure() || !this.fingerprintManager.hasEnrolledFingerprints()) {
            view.setTag(getResources().getString(R.string.register_at_least_one_fingerprint_in_settings));
            view.setOnClickListener(this.fingerprintHintListener);
            this.sw_finger.setClickable(false);
            this.sw_finger.setEnabled(false);
        } else {
            view.setOnClickListener(this);
            this.sw_finger.setChecked(this.prefs.getBoolean("isFinger", false));
            this.sw_finger.setOnCheckedChangeListener(this);
        }
        this.tvRegEmail = (TextView) findViewById(R.id.textView5);
        this.tvRegEmail.setText(this.prefs.getString("regEmail", getString(R.string.you_did_not_set_any_e_mailid)));
        this.tvRegEmail.setTypeface(AppUtils.typeface);
        this.tvIntervalTime = (TextView) findViewById(R.id.tvIntervalTime);
        this.tvFDActionText = (TextView) findViewById(R.id.tvFDAction);
        this.tvIntervalTime.setTypeface(AppUtils.typeface);
        this.tvFDActionText.setTypeface(AppUtils.typeface);
        // The interval is shown as seconds from the stored number, default 2; a stored 60 shows as
        // 60 sec here even though the picker labels it 1 min.
        this.tvIntervalTime.setText(new StringBuilder(String.valueOf(this.prefs.getInt("interval", 2))).append(" sec").toString());
        // selectedPos defaults to 0; any stored value other than 0 or 1 is labelled as a website.
        this.selectedPos = this.prefs.getInt("selectedPos", 0);
        this.tvFDActionText.setText(this.selectedPos == 0 ? getResources().getString(R.string.action_close_app)
                : this.selectedPos == 1
                ? new StringBuilder(String.valueOf(getResources().getString(R.string.action_another_app)))
                .append(this.prefs.getString("app_name", "")).toString()
                : new StringBuilder(String.valueOf(getResources().getString(R.string.action_website)))
                .append(this.prefs.getString("URL_Name", "")).toString());
        try {
            this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // The first accelerometer listed is used. If this block throws,
            // accelerometerSensor stays false and sensorManager may stay unset.
            List<Sensor> sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensorList.size() > 0) {
                this.accelerometerSensor = true;
                this.accelerometer = sensorList.get(0);
            } else {
                this.accelerometerSensor = false;
            }
        } catch (Exception e) {
        }
        // Registering here and in onResume uses the same listener object with the normal delay.
        if (this.toggleTriggered) {
            this.sensorManager.registerListener(this.faceDownListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The question row and the answer row open the same screen for request 143, whose OK
        // result reloads both labels and toasts in onActivityResult.
        findViewById(R.id.ll_que).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adManager.showFullOnOtherScreen(SettingActivity.this, "SettingFull", new AdCallback() {
                    @Override
                    public void onResult(boolean completed) {
                        startActivityForResult(new Intent(getApplicationContext(), StartSetPasswordActivity.class).putExtra("fromSetting", true), 143);
                    }
                });
            }
        });
        findViewById(R.id.ll_ans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adManager.showFullOnOtherScreen(SettingActivity.this, "SettingFull", new AdCallback() {
                    @Override
                    public void onResult(boolean completed) {
                        startActivityForResult(new Intent(getApplicationContext(), StartSetPasswordActivity.class).putExtra("fromSetting", true), 143);
                    }
                });
            }
        });
    }

    /**
     * Saves the tapped app as the face-down target: package and label go into preferences with
     * selectedPos 1, then the label text is rebuilt from the stored app_name.
     */
    class AppPickItemListener implements AdapterView.OnItemClickListener {
        private final Dialog dialog;

        AppPickItemListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read back from the adapter, so position indexes the list that
            // getLaunchableApps built.
            ApplicationInfo selected = (ApplicationInfo) ((AppListAdapter) parent.getAdapter()).getItem(position);
            SettingActivity.this.selectedPackage = selected.packageName;
            SettingActivity.this.prefsEditor.putString("Package_Name", SettingActivity.this.selectedPackage);
            SettingActivity.this.prefsEditor.putString("app_name", (String) selected.loadLabel(SettingActivity.this.getPackageManager()));
            // webChosen is set here too, so a later onItemSelected for item 1 or 2 keeps mode at
            // selectedPos.
            SettingActivity.this.webChosen = true;
            SettingActivity.this.selectedPos = 1;
            SettingActivity.this.prefsEditor.putInt("selectedPos", 1);
            SettingActivity.this.prefsEditor.commit();
            SettingActivity.this.toggleTrace = 1;
            this.dialog.dismiss();
            SettingActivity.this.tvFDActionText.setText(new StringBuilder(String.valueOf(SettingActivity.this.getResources().getString(R.string.action_another_app))).append(SettingActivity.this.prefs.getString("app_name", "")).toString());
        }
    }

    /**
     * Maps the tapped index to its label and seconds; for example which = 6 shows 1 min and stores
     * interval 60.
     */
    class IntervalPickListener implements DialogInterface.OnClickListener {
        private final CharSequence[] labels;
        private final int[] values;

        IntervalPickListener(CharSequence[] labels, int[] values) {
            this.labels = labels;
            this.values = values;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            SettingActivity.this.tvIntervalTime.setText(this.labels[which]);
            SettingActivity.this.prefsEditor.putInt("interval", this.values[which]);
            SettingActivity.this.prefsEditor.commit();
        }
    }

    /**
     * Shows the clicked view's tag as a long toast; onCreate puts the reason text in the
     * fingerprint row's tag before attaching this.
     */
    class TagToastClickListener implements View.OnClickListener {
        TagToastClickListener() {
        }

        @Override
        public void onClick(View view) {
            Toast.makeText(SettingActivity.this.getApplicationContext(), (String) view.getTag(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the dialog and its text field until onShow can reach the dialog's buttons.
     */
    class UrlDialogShowListener implements DialogInterface.OnShowListener {
        private final AlertDialog dialog;
        private final EditText urlField;

        UrlDialogShowListener(AlertDialog dialog, EditText urlField) {
            this.dialog = dialog;
            this.urlField = urlField;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Buttons are re-wired after show() because an AlertDialog button set up through the
            // builder always dismisses the dialog; this listener lets an invalid URL keep the
            // dialog open.
            Button okBtn = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okBtn.setOnClickListener(new UrlSubmitClickListener(this.urlField, dialogInterface));
            Button cancelBtn = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelBtn.setOnClickListener(new UrlCancelClickListener(this.dialog));
        }

        /**
         * Cancel closes the dialog and clears webChosen; selectedPos and the saved URL stay as
         * they were.
         */
        class UrlCancelClickListener implements View.OnClickListener {
            private final AlertDialog dialog;

            UrlCancelClickListener(AlertDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                this.dialog.dismiss();
                SettingActivity.this.webChosen = false;
            }
        }

        /**
         * Checks the entry against Patterns.WEB_URL. A match is saved as URL_Name with selectedPos
         * 2 and closes the dialog; a miss toasts, keeps the dialog open and clears webChosen.
         */
        class UrlSubmitClickListener implements View.OnClickListener {
            private final EditText urlInput;
            private final DialogInterface dialogInterface;

            UrlSubmitClickListener(EditText urlField, DialogInterface dialogInterface) {
                this.urlInput = urlField;
                this.dialogInterface = dialogInterface;
            }

            @Override
            public void onClick(View view) {
                String urlValue = this.urlInput.getEditableText().toString();
                if (Patterns.WEB_URL.matcher(urlValue).matches()) {
                    if (!urlValue.startsWith("https://") && !urlValue.startsWith("http://")) {
                        urlValue = "http://" + urlValue;
                    }
                    SettingActivity.this.urlName = urlValue;
                    this.dialogInterface.dismiss();
                    SettingActivity.this.selectedPos = 2;
                    SettingActivity.this.prefsEditor.putString("URL_Name", SettingActivity.this.urlName);
                    SettingActivity.this.prefsEditor.putInt("selectedPos", SettingActivity.this.selectedPos);
                    SettingActivity.this.prefsEditor.commit();
                    SettingActivity.this.tvFDActionText.setText(new StringBuilder(String.valueOf(SettingActivity.this.getResources().getString(R.string.action_website))).append(urlValue).toString());
                } else {
                    Toast.makeText(SettingActivity.this.getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
                    SettingActivity.this.webChosen = false;
                    SettingActivity.this.mode = 2;
                }
                // toggleTrace is set to 2 whether or not the address was accepted.
                SettingActivity.this.toggleTrace = 2;
            }
        }
    }
}
