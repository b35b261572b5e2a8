/*
 * Settings screen for the app lock, backed by the default SharedPreferences. onCreate reads stored
 * keys to set switches, labels and layouts, then attaches listeners that write each change back
 * through one shared Editor and commit it at once. Row clicks flip the matching switch, so a
 * setting changes through the switch's own listener whichever the user touches. Freeze, re-lock
 * and lock-type changes run through dialogs or child activities, and child results come back in
 * onActivityResult. An optional accelerometer listener is registered while the screen is visible,
 * and onStop schedules a delayed check that can finish this screen and the other statically held
 * activities.
 */
package bravitor.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdSize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import krk.applock.lockpattern.LockPatternActivity;
import krk.timerlock.timervault.AlarmReciever;
import krk.timerlock.timervault.ClockActivity6;
import krk.timerlock.timervault.CoverActivity;
import krk.timerlock.timervault.MainActivity;
import krk.timerlock.timervault.R;
import krk.timerlock.timervault.SettingActivity;

import ads.AdManager;

import utils.ImageUtils;
import helpers.LockManager;

public class ApplockSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate; used as the Context passed to LockTypeDialog.show, the foreground-package
	 * check in onStop and the toast in onActivityResult.
	 */
	public static ApplockSettingActivity instance;
	SwitchCompat soundSwitch;
	AdManager adHelper;
	SwitchCompat vibSwitch;
	SwitchCompat stealthSwitch;
	SwitchCompat uninstallSwitch;
	SwitchCompat instaLockSwitch;
	SharedPreferences prefs;
	/**
	 * One Editor, created in onCreate, is shared by every listener and dialog here, so each commit
	 * also writes whatever other puts are queued on it.
	 */
	SharedPreferences.Editor editor;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	TextView lockTypeView,newCoverBadge;
	TextView freezeTimeView, immediatelyView;
	View passcodeLayout, patternLayout;
	String url;
	/**
	 * Read from "selectedPos" only when "faceDown" is true; 0 goes home, 1 goes home and launches
	 * the stored package, 2 goes home and opens the stored URL.
	 */
	public int selectedPos;
	/**
	 * Set on the first face-down reading and never cleared in this class, so the face-down action
	 * runs at most once per instance of this activity.
	 */
	boolean triggered;
	SensorManager sensorManager;
	Sensor sensor;
	boolean suppressLock;

	View nightModeView;
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		// 0 means no enter animation; R.anim.exit plays for the outgoing screen.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	/**
	 * Chooses the banner from the "AllBanner" value; any value other than the three handled,
	 * including the default "none", hides the container.
	 */
	private void setupBanner(RelativeLayout adContainer) {
		if (prefs.getString("AllBanner", "none").equals("admob")) {
			adHelper.showAdmobBanner(this, adContainer, AdSize.BANNER, false);
		} else if (prefs.getString("AllBanner", "none").equals("adx")) {
			adHelper.showAdxBanner(this, adContainer, AdSize.BANNER, false);
		} else if (prefs.getString("AllBanner", "none").equals("ad-adx")) {

			// alternate between the two networks on each visit
			if (prefs.getBoolean("AdAdxBanner", true)) {
				adHelper.showAdmobBanner(this, adContainer, AdSize.BANNER, false);
				editor.putBoolean("AdAdxBanner", false);

			} else {
				adHelper.showAdxBanner(this, adContainer, AdSize.BANNER, false);
				editor.putBoolean("AdAdxBanner", true);

			}

		} else {
			adContainer.setVisibility(View.GONE);
		}

		// Needed because the put in the "ad-adx" branch is only queued; prefs and editor must
		// already be set, which onCreate ensures before calling here.
		editor.commit();
		editor.apply();
	}

	/**
	 * Created with the activity but registered only when "faceDown" was true in onCreate.
	 */
	private SensorEventListener sensorListener = new FaceDownSensorListener();

	/**
	 * Flipping the switch fires SoundCheckListener, which stores the new value, so the row needs
	 * no write of its own.
	 */
	class SoundRowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			soundSwitch.setChecked(!soundSwitch.isChecked());

		}
	}

	class InstaLockListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Same key the rlLockNew row toggles through instaLockSwitch in onClick.
			editor.putBoolean("instaLock", isChecked);
			editor.commit();
		}

	}

	class StealthRowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			stealthSwitch.setChecked(!stealthSwitch.isChecked());

		}
	}

	class VibCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			editor.putBoolean("vib_flag_app", isChecked);
			editor.commit();
		}
	}

	class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			editor.putBoolean("sound_flag_app", isChecked);
			editor.commit();
		}
	}

	class StealthCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			editor.putBoolean("stealthMode", isChecked);
			editor.commit();
		}
	}

	class VibRowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			vibSwitch.setChecked(!vibSwitch.isChecked());

		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	/**
	 * Request code for confirming the current pattern; a RESULT_OK result for it chains into
	 * startPatternSetup and request code 654.
	 */
	private int patternRequestCode = 998;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_setting);

		nightModeView = findViewById(R.id.viewNightMode);
		ImageUtils.applyNightMode(nightModeView);
		// prefs and editor must exist before setupBanner and every listener below, since they all
		// read and write through these fields.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

		adHelper = new AdManager(getApplicationContext());
		setupBanner(findViewById(R.id.adds));

		instance = this;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		lockTypeView = (TextView) findViewById(R.id.textView6);
		lockTypeView.setTypeface(ImageUtils.typeface);

		// Exactly one of the pattern and passcode layouts is shown, and the label matches it.
		boolean isPattern = prefs.getBoolean("isPattern", false);
		lockTypeView.setText(isPattern ? "Pattern" : "Passcode");

		findViewById(R.id.rl_changePassword).setOnClickListener(this);
		final View lockTypeRow = findViewById(R.id.rl_LockType);
		patternLayout = findViewById(R.id.llPattern);
		passcodeLayout = findViewById(R.id.llPasscode);
		patternLayout.setVisibility(isPattern ? View.VISIBLE : View.GONE);
		passcodeLayout.setVisibility(isPattern ? View.GONE : View.VISIBLE);
		final View changePatternRow = findViewById(R.id.rl_changePattern);
		final View lockThemesRow = findViewById(R.id.rl_lock_themes);
		changePatternRow.setOnClickListener(this);
		lockTypeRow.setOnClickListener(this);
		lockThemesRow.setOnClickListener(this);

		findViewById(R.id.rl_fakecover).setOnClickListener(this);
		findViewById(R.id.rlLockNew).setOnClickListener(this);
		freezeTimeView = (TextView) findViewById(R.id.tvFreezeTime);
		immediatelyView = (TextView) findViewById(R.id.tvImmediately);
		newCoverBadge=(TextView) findViewById(R.id.tvNewFakeCover);
		// The badge shows until the fake-cover row is opened once; onClick then hides it and
		// stores false.
		boolean isNewCover=prefs.getBoolean("tvNewFakeCover", true);
		if(isNewCover) {
			newCoverBadge.setVisibility(View.VISIBLE);
		}else{
			newCoverBadge.setVisibility(View.GONE);
		}

		// Shows the stored end time only while frozen; otherwise the label keeps its layout text.
		if (prefs.getBoolean("isFrozen", false)) {
			freezeTimeView.setText("Disabled until " + prefs.getString("frozenTime", ""));
		}
		if(prefs.getBoolean("immediately", true)) {
			immediatelyView.setText("Immediately");
		}else{
			immediatelyView.setText("After screen turns off");
		}
		immediatelyView.setTypeface(ImageUtils.typeface);
		freezeTimeView.setTypeface(ImageUtils.typeface);

		soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
		vibSwitch = (SwitchCompat) findViewById(R.id.vib_btn);
		stealthSwitch = (SwitchCompat) findViewById(R.id.stealth_btn);

		View backButton = findViewById(R.id.rlBack);
		final View stealthModeButton = findViewById(R.id.rl_stealth);
		View soundButton = findViewById(R.id.rlSound);
		View vibButton = findViewById(R.id.rlVib);

		// Checked states are set before the listeners are attached, so restoring them fires no
		// callback and writes nothing.
		stealthSwitch.setChecked(prefs.getBoolean("stealthMode", false));
		soundSwitch.setChecked(prefs.getBoolean("sound_flag_app", true));
		vibSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));

		soundSwitch.setOnCheckedChangeListener(new SoundCheckListener());
		vibSwitch.setOnCheckedChangeListener(new VibCheckListener());
		stealthSwitch.setOnCheckedChangeListener(new StealthCheckListener());

		backButton.setOnClickListener(new BackClickListener());
		stealthModeButton.setOnClickListener(new StealthRowClickListener());
		soundButton.setOnClickListener(new SoundRowClickListener());
		vibButton.setOnClickListener(new VibRowClickListener());

		TextView tvStealthMode = (TextView) findViewById(R.id.textView2);
		tvStealthMode.setTypeface(ImageUtils.typeface);

		TextView tvSound = (TextView) findViewById(R.id.textView14);
		tvSound.setTypeface(ImageUtils.typeface);

		TextView tvVibration = (TextView) findViewById(R.id.textView4);
		tvVibration.setTypeface(ImageUtils.typeface);

		TextView tvLockSettings_Label = (TextView) findViewById(R.id.textView5);
		tvLockSettings_Label.setTypeface(ImageUtils.typeface);

		TextView tvLockTypeLabel = (TextView) findViewById(R.id.textView6);
		tvLockTypeLabel.setTypeface(ImageUtils.typeface);

		TextView tvChangePassword = (TextView) findViewById(R.id.textView20);
		tvChangePassword.setTypeface(ImageUtils.typeface);

		TextView tvFreezeLabel = (TextView) findViewById(R.id.textView66);
		tvFreezeLabel.setTypeface(ImageUtils.typeface);
		TextView tvImediately = (TextView) findViewById(R.id.textView31);
		tvImediately.setTypeface(ImageUtils.typeface);

		uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_btn);
		// Same order as above: the stored state is applied before the listener is attached at the
		// next lines.
		uninstallSwitch.setChecked(prefs.getBoolean("uninstallProtection", false));
		instaLockSwitch = (SwitchCompat) findViewById(R.id.lock_new_btn);
		instaLockSwitch.setChecked(prefs.getBoolean("instaLock", false));

		instaLockSwitch.setOnCheckedChangeListener(new InstaLockListener());
		uninstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Without a lock set, neither the pref nor the package lock changes; the toast is
				// shown and the switch goes back off.
				if (!(prefs.getBoolean("isSetLock", false))) {
					Toast.makeText(ApplockSettingActivity.this, "Set Pattern or Passcode", Toast.LENGTH_LONG).show();
					// The listener is detached while the switch is forced off so setChecked(false)
					// does not re-enter this method, then reattached for later taps.
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(false);
					buttonView.setOnCheckedChangeListener(this);
				} else{

					editor.putBoolean("uninstallProtection", isChecked);
					editor.commit();
					// The installer package is locked with flag 1 or unlocked with 0 through
					// LockManager, and the same name is kept in the service's list below.
					LockManager manager = new LockManager(getApplicationContext());
					// locking the package installer blocks uninstalling
					String installerPackage = "com.android.packageinstaller";
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						installerPackage = "com.google.android.packageinstaller";
					}

					manager.updatePackageLock(getApplicationContext(), installerPackage, isChecked ? 1 : 0);

					// The service's static list is edited in place; when it is null the step is
					// skipped and only the pref and LockManager change.
					ArrayList<String> list = MyAppLockService.lockedPackages;
					if (isChecked) {
						if (list != null)
							list.add(installerPackage);
					} else {
						if (list != null)
							list.remove(installerPackage);
					}

				}

			}
		});

		findViewById(R.id.rlFreeze).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFreezeDialog();
			}
		});

		findViewById(R.id.rlRelock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRelockDialog();
			}
		});

		findViewById(R.id.rlUninstallProtection).setOnClickListener(this);

		try {
			// If the device has no accelerometer, get(0) throws and the catch leaves the listener
			// unregistered; the screen still works.
			if ((prefs.getBoolean("faceDown", false))) {
				selectedPos = prefs.getInt("selectedPos", 0);

				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * which indexes the dialog items and durations together; item 0 re-enables the lock, items 1
	 * to 5 freeze it for durations[which] milliseconds.
	 */
	class FreezeDurationListener implements DialogInterface.OnClickListener {
		private final long[] durations;
		FreezeDurationListener(long[] durations) {
			this.durations = durations;
		}
		@SuppressLint("WrongConstant") @Override
		public void onClick(DialogInterface dialogInterface, int which) {
			if(which != 0) {
				// Example: which = 2 gives now + 10,800,000 ms, three hours ahead; the alarm and
				// label are set before the flags are stored and freezeAction is broadcast.
				freezeUntil(System.currentTimeMillis() + durations[which]);
				editor.putBoolean("startApplock", false);
				editor.putBoolean("isFrozen", true);
				editor.commit();
				sendBroadcast(new Intent(ImageUtils.freezeAction));
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
					// Rebuilt with request code 1 and the same AlarmReciever intent as freezeUntil
					// so it matches the scheduled alarm; from Android 12 a mutability flag such as
					// FLAG_IMMUTABLE must be given.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_IMMUTABLE);
					pendingIntent.cancel();
					AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
					alarm.cancel(pendingIntent);
				} else {
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
					pendingIntent.cancel();
					AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
					alarm.cancel(pendingIntent);
				}

				// After the alarm is cancelled, the flags flip back and the lock service is
				// started again, as a foreground service from Android 8 on.
				freezeTimeView.setText("App Lock Enabled");
				editor.putBoolean("startApplock", true);
				editor.putBoolean("isFrozen", false);
				editor.commit();
				Intent intent = new Intent(getApplicationContext(), MyAppLockService.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(intent);
				} else {
					startService(intent);
				}
				sendBroadcast(new Intent(ImageUtils.unfreezeAction));
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showFreezeDialog() {
		// Milliseconds matching the labels by index: 3,600,000 is 1 hour and 43,200,000 is 12
		// hours; index 0 is never used as a duration.
		final long[] durations = { 0,3600000, 10800000, 21600000, 32400000, 43200000 };
		final CharSequence[] items = {"Enable App Lock","Disable for 1 hour","Disable for 3 hour","Disable for 6 hour","Disable for 9 hour","Disable for 12 hour"};
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(ApplockSettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(ApplockSettingActivity.this);
		}
		builder.setTitle("Set Time");
		builder.setItems(items,new FreezeDurationListener(durations));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showRelockDialog() {
		final CharSequence[] items = {"Immediately","After screen turns off"};
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(ApplockSettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(ApplockSettingActivity.this);
		}
		builder.setTitle("Re-Lock App");
		builder.setItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Both the stored "immediately" flag and the label change together; the commit
				// after the switch persists the choice.
				switch (i){
					case 0:
						editor.putBoolean("immediately",true);
						immediatelyView.setText("Immediately");
						break;
					case 1:
						editor.putBoolean("immediately",false);
						immediatelyView.setText("After screen turns off");
						break;
				}
				editor.commit();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to AlarmReciever at end, in wall-clock
	 * milliseconds; using the same request code 1 lets the enable branch find and cancel it.
	 */
	public void freezeUntil(long end) {

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, end, pendingIntent);
		}
		else{
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, end, pendingIntent);
		}


		// Formats only the clock time in 12-hour form, for example 15:05 becomes "03:05 PM", and
		// stores it as "frozenTime" so onCreate can show it on a later visit.
		String time = new SimpleDateFormat("hh:mm aa").format(new Date(end));
		freezeTimeView.setText("Disabled until " + time);
		editor.putString("frozenTime", time);
		editor.commit();
	}

	public boolean isPatternLockEnabled() {
		return prefs.getBoolean("isPattern", false);
	}

	public void startPasscodeSetup() {
		// Result arrives in onActivityResult under 987; on RESULT_OK the lock type switches to
		// passcode.
		startActivityForResult(new Intent(getApplicationContext(), SetAppPwdActivity.class), 987);
	}

	public void startPatternSetup() {
		// Result arrives under 654; on RESULT_OK the lock type switches to pattern.
		Intent setPatternIntent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
		startActivityForResult(setPatternIntent, 654);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result for request 121 goes to the toast below; a RESULT_OK for 121 enters this
		// branch but matches none of its cases, so nothing more happens.
		if (requestCode != 121 || resultCode == RESULT_OK) {
			if (requestCode == 987) {
				if (resultCode == RESULT_OK) {
					Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();
					editor.putBoolean("isPattern", false);
					editor.commit();
					lockTypeView.setText("Passcode");
					patternLayout.setVisibility(View.GONE);
					passcodeLayout.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == 654) {
				if (resultCode == RESULT_OK) {
					editor.putBoolean("isPattern", true);
					editor.commit();
					lockTypeView.setText("Pattern");
					patternLayout.setVisibility(View.VISIBLE);
					passcodeLayout.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == patternRequestCode) {
				// old pattern confirmed, now draw the new one
				if (resultCode == RESULT_OK) {

					// A cancelled confirmation starts nothing and changes no setting.
					startPatternSetup();
				}
			}
		} else {
			Toast.makeText(ApplockSettingActivity.instance, "Password did not changed ", Toast.LENGTH_LONG).show();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Rows are routed by view id; ids with no case here are ignored.
		switch (v.getId()) {
			case R.id.rl_changePassword:
				Intent changePasswordIntent = new Intent(getApplicationContext(), SetAppPwdActivity.class);
				changePasswordIntent.putExtra("isFromReset", true);
				// Request 121 is the change-passcode flow; only its failure is reported, in
				// onActivityResult.
				startActivityForResult(changePasswordIntent, 121);

				break;

			case R.id.rl_changePattern:
				Intent changePatternIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
				changePatternIntent.putExtra("isStealthMode", false);
				changePatternIntent.putExtra("fromReset", true);
				startActivityForResult(changePatternIntent, patternRequestCode);
				break;

			case R.id.rlLockNew:
				instaLockSwitch.setChecked(!instaLockSwitch.isChecked());
				break;

			case R.id.rl_LockType:
				LockTypeDialog.show(ApplockSettingActivity.instance);
				break;



			case R.id.rlUninstallProtection:
				// Checks "isSetLock" before toggling; the switch's own listener repeats the check
				// for direct taps on the switch.
				if (!(prefs.getBoolean("isSetLock", false))) {
					Toast.makeText(ApplockSettingActivity.this, "Set Pattern or Passcode", Toast.LENGTH_LONG).show();
				} else {
					uninstallSwitch.setChecked(!uninstallSwitch.isChecked());

				}
				break;

			case R.id.rl_fakecover:
				// The badge is cleared only when it is visible, so the pref is written once.
				startActivity(new Intent(getApplicationContext(), CoverActivity.class));
				if(newCoverBadge.getVisibility() == View.VISIBLE){
					newCoverBadge.setVisibility(View.GONE);
					editor.putBoolean("tvNewFakeCover",false);
					editor.commit();
				}
				break;
			case R.id.rl_lock_themes:
				startActivity(new Intent(getApplicationContext(), BackGroundsActivity.class));
				break;

		}
	}

	@Override
	protected void onResume() {
		try {
			// sensorManager is set only when "faceDown" was true in onCreate; onStop unregisters,
			// so the listener runs only while the screen is visible.
			if (sensorManager != null)
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		if (suppressLock)
			suppressLock = false;
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			if (sensorManager != null)
				sensorManager.unregisterListener(sensorListener);
		} catch (Exception e) {
		}

		// close the settings screens once the app has left the foreground or the screen is off
		if (telephonyManager != null) {
			Timer t = new Timer();

			t.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						// Finishes when a call is active or another package is in the foreground,
						// unless suppressLock is set; any exception is printed and the screen
						// check below still runs.
						if ((ImageUtils.isInCall(telephonyManager)
								|| !(ImageUtils.getForegroundPackage(instance).equals(getPackageName()))) && !suppressLock) {
							if(MainActivity.activeInstance != null)
								MainActivity.activeInstance.finish();
							if(SettingActivity.instance != null)
								SettingActivity.instance.finish();
							if(ListApplicationActivity.instance != null)
								ListApplicationActivity.instance.finish();

							ApplockSettingActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Independent of the first check: with the screen off the clock activity is
					// started first, then the same activities are finished, even if the first
					// check already finished them.
					boolean screenOn = ImageUtils.isScreenOn(powerManager);
					if (!screenOn) {
						{
							Intent closeIntent = new Intent(getApplicationContext(), ClockActivity6.class);
							startActivity(closeIntent);
							if(MainActivity.activeInstance != null)
								MainActivity.activeInstance.finish();
							if(SettingActivity.instance != null)
								SettingActivity.instance.finish();
							if(ListApplicationActivity.instance != null)
								ListApplicationActivity.instance.finish();
							ApplockSettingActivity.this.finish();
						}
					}
					// Stops the Timer's thread after this single run.
					t.cancel();
				}
			}, 500);

		}
		super.onStop();

	}

	/**
	 * Uses the accelerometer z axis in m/s²: lying flat, gravity reads about +9.8 face up and
	 * about -9.8 face down.
	 */
	class FaceDownSensorListener implements SensorEventListener {
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				float z = event.values[2];

				// Open windows: z = -9.7 counts as face down, while -10.2 from a shake does not.
				if (z > 9 && z < 10) {
					// face up: nothing to do
				} else if (z > -10 && z < -9) {
					// phone turned face down
					if (!triggered) {
						// Set before any action runs, so a failing launch still blocks retries;
						// exceptions, such as no activity for the URL, are swallowed by the catch
						// below.
						triggered = true;
						if (selectedPos == 1) {
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(homeIntent);
							// Launches the app stored in "Package_Name" after sending the user
							// home.
							ImageUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));

						}
						if (selectedPos == 2) {
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(homeIntent);
							url = prefs.getString("URL_Name", null);
							// Opens the stored "URL_Name" in any app that handles ACTION_VIEW.
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);

						}
						if (selectedPos == 0) {
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(homeIntent);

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
