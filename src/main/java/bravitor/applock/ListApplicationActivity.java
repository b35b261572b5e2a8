/*
 * Runs the app-lock list screen: it fills a ListView from AppListAdapter, toggles an app's lock
 * state through LockManager when its row is tapped, and keeps its flags in the default
 * SharedPreferences through one shared editor. While passSet is still true, it starts pattern
 * creation with request code 1231, and a success flips the lock preferences. Pausing starts or
 * stops the lock service through broadcasts, depending on whether any app is locked. Stopping
 * schedules a one-second check that finishes this screen once the app is no longer running or the
 * screen is off. An optional accelerometer listener reacts when the device lies face down.
 */
package bravitor.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import krk.applock.lockpattern.LockPatternActivity;
import krk.timerlock.timervault.ClockActivity6;
import krk.timerlock.timervault.MainActivity;
import krk.timerlock.timervault.R;

import ads.AdManager;
import helpers.LockManager;
import utils.ImageUtils;

@SuppressLint("NewApi")
public class ListApplicationActivity extends Activity implements AdapterView.OnItemClickListener, AppListAdapter.Listener {
	/**
	 * Assigned in onCreate and passed as the context to the usage access checks, so it holds the
	 * most recently created instance.
	 */
	public static ListApplicationActivity instance;
	SharedPreferences pref;
	SharedPreferences.Editor editors;
	Sensor sensor;
	/**
	 * Set when the usage access settings screen is opened, so LockCheckTask keeps this screen
	 * while the user is away; onStart clears it again.
	 */
	private boolean usageAccessPending = false;
	/**
	 * True only during the two seconds after a first back press; ExitFlagResetter clears it.
	 */
	private boolean exitPending = false;
	/**
	 * Nothing in this class ever sets it back to false, so the face-down action runs at most once
	 * per instance.
	 */
	boolean sensorTriggered;
	SensorManager sensorManager;
	/**
	 * Face-down action read from the selectedPos preference: 0 goes home, 1 also launches the
	 * stored package, 2 also opens the stored URL.
	 */
	public int selectedPos;
	String url;
	private SensorEventListener sensorListener = new FaceDownSensorListener();
	/**
	 * Chooses the full-screen ad source from AllFull; ad-adx asks for both an admob and an adx
	 * load, and any other value, including the default none, loads nothing.
	 */
	private void loadFullAd() {
		if(pref.getString("AllFull", "none").equals("admob"))
			ads.loadAdmobFull(this, this);
		else if (pref.getString("AllFull", "none").equals("adx") || pref.getString("AllFull", "none").equals("ad-adx")) {
			if(pref.getString("AllFull", "none").equals("ad-adx")) ads.loadAdmobFull(this, this);
			ads.loadAdxFull(this, this);
		}
	}
	/**
	 * Chooses the native ad source from AllNative; ad-adx alternates by flipping AdAdxNative,
	 * which defaults to true. For example, the first call loads admob and stores false, and the
	 * next call loads adx and stores true. Unknown values hide the layout.
	 */
	private void loadNativeAd(RelativeLayout layout) {
		if(pref.getString("AllNative", "none").equals("admob")) {
			ads.loadAdmobNative(this, this, layout, true);
		} 
		else if(pref.getString("AllNative", "none").equals("adx")) {
			ads.loadAdxNative(this, this, layout, true);
		}
		else if(pref.getString("AllNative", "none").equals("ad-adx")) {
			if(pref.getBoolean("AdAdxNative", true)) {
				ads.loadAdmobNative(this, this, layout, true);
              	editors.putBoolean("AdAdxNative", false);
        	}
			else {
				ads.loadAdxNative(this, this, layout, true);
              	editors.putBoolean("AdAdxNative", true);
			}
		}
		else layout.setVisibility(View.GONE);
		editors.commit();
		editors.apply();
	}
	/**
	 * Shows a loaded full-screen ad; ad-adx alternates between admob and adx through AdAdxFull,
	 * the same way loadNativeAd alternates.
	 */
	private void saveFullAdState() {
		if(pref.getString("AllFull", "none").equals("admob")) ads.showAdmobFull();
		else if (pref.getString("AllFull", "none").equals("adx")) ads.showAdxFull();
		else if (pref.getString("AllFull", "none").equals("ad-adx")) {
			if(pref.getBoolean("AdAdxFull", true)) {
				ads.showAdmobFull();
              	editors.putBoolean("AdAdxFull", false);
        	}
			else {
				ads.showAdxFull();
              	editors.putBoolean("AdAdxFull", true);
			}
		}
		editors.commit();
		editors.apply();
	}
	@Override
	public void onAdLoadStateChanged(boolean loaded) {
		
	}
	/**
	 * Used by the hint dialog's only button.
	 */
	private class DismissListener implements DialogInterface.OnClickListener {
		@Override
	  	public void onClick(DialogInterface dialog, int which) {
	    	dialog.dismiss();
	    }
  	}
	TextView hintTx;
	@Override
	public void hideHint() {
		hintTx.setVisibility(View.GONE);
	}
	LockManager mServiceLockManager;
	AdManager ads;
	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, so the usage
	 * access dialog only appears on devices that have that settings screen.
	 */
	public boolean hasUsageAccessScreen(Intent intent) {
		PackageManager manager = getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return infos.size() > 0;
	}
	private class UsageAccessCheck implements Runnable {
		@Override
		public void run() {
			if(hasUsageAccessScreen(new Intent("android.settings.USAGE_ACCESS_SETTINGS"))) LockTypeDialog.showUsageAccessDialog(ListApplicationActivity.instance);
		}
	}
	/**
	 * Compresses the bitmap to lock_bg.jpg in the internal files directory as a JPEG at quality
	 * 100, off the main thread; an IOException is only printed.
	 */
	class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {
		private final Bitmap bitmap;
		SaveBackgroundTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				try (FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/" + "lock_bg.jpg"))) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
			} catch (IOException e) {e.printStackTrace();}
			return null;
		}
	}
	void saveBackground(Context context,Bitmap bitmap) {
		new SaveBackgroundTask(bitmap).execute();
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void openUsageAccessSettings() {
		// Turning loadOnResume off and marking the pending state before leaving keeps
		// LockCheckTask from closing this screen while the settings screen is in front; request
		// code 111 has no branch in onActivityResult.
		LockStateHolder.loadOnResume = false;
		usageAccessPending = true;
		Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 111);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1231 is the pattern creation started in onCreate. A success clears passSet, so later
		// launches skip pattern creation, and marks the lock as a pattern lock.
		if (resultCode == Activity.RESULT_OK && requestCode == 1231) {
			editors.putBoolean("passSet", false);
			editors.putBoolean("isPattern", true);
			editors.putBoolean("isSetLock", true);
			editors.commit();
			loadFullAd();
			// From API 21 on, the usage access dialog is posted one second later.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if(!LockTypeDialog.hasUsageAccess(ListApplicationActivity.instance)) {
					new Handler().postDelayed(new UsageAccessCheck(),1000);
				}
			}
		} else if (requestCode == 1231 && resultCode != RESULT_OK) {
			Toast.makeText(this, "Must Create a pattern for your app lock", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	@Override
	public void onBackPressed() {
		// With isBackFull on, a full ad is shown on every back press, including the first press
		// that only arms the exit.
		if(pref.getBoolean("isBackFull", false)) saveFullAdState();
		// When MainActivity is active, back leaves at once; otherwise two presses within two
		// seconds are needed.
		if(MainActivity.activeInstance != null || exitPending) {
			super.onBackPressed();
		} else {
			exitPending = true;
			Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new ExitFlagResetter(), 2000);
		}
	}
	private class ExitFlagResetter implements Runnable {
		@Override
		public void run() {
			exitPending = false;
		}
	}
	public static AppListAdapter appAdapter;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keep-screen-on flag is cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_applist);
		instance = ListApplicationActivity.this;
		pref = PreferenceManager.getDefaultSharedPreferences(this);
    	// This single editor carries every preference write in this class.
    	editors = pref.edit();
		ads = new AdManager(getApplicationContext());
		loadNativeAd((RelativeLayout) findViewById(R.id.adContent));
		
		ImageUtils.applyNightMode(findViewById(R.id.viewNightMode));
		View all = findViewById(R.id.all_ll);
		all.setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		// Stored in a static field of ImageUtils and then applied to both header texts.
		ImageUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
		hintTx = (TextView) findViewById(R.id.textView2);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		((TextView) findViewById(R.id.textView1)).setTypeface(ImageUtils.typeface);
		((TextView) findViewById(R.id.textView2)).setTypeface(ImageUtils.typeface);
		ListView listView = (ListView) findViewById(R.id.listView1);
		appAdapter = new AppListAdapter(this);
		appAdapter.setListener(this);
		listView.setAdapter(appAdapter);
		listView.setOnItemClickListener(this);
		mServiceLockManager = new LockManager(this);

		// The screen's pixel size sets the decode size of the default wallpaper.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A default lock background is written only when none exists yet, and the write finishes
        // asynchronously after onCreate continues.
        File file = new File(getFilesDir() + "/" + "lock_bg.jpg");
        if (!file.exists())	
        {
			Bitmap image = ImageUtils.decodeAssetBitmap(this, "bg/wallpaper1.jpg", dm.widthPixels, dm.heightPixels);
			saveBackground(this, image);
		}
        // passSet defaults to true, so a fresh install goes to pattern creation. The full ad is
        // loaded here only when a pattern already exists; otherwise it loads after a successful
        // creation in onActivityResult.
        if(pref.getBoolean("passSet", true)) startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class), 1231); 
		else loadFullAd();
		// The hint and back buttons are shown and wired only when MainActivity is active;
		// otherwise both are hidden.
		if(MainActivity.activeInstance != null) {
			findViewById(R.id.rlHint).setOnClickListener(new View.OnClickListener() {
	    		@SuppressWarnings("deprecation")
				@Override
	    		public void onClick(View view) {
	    			AlertDialog.Builder builder;
	    			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	    				builder = new AlertDialog.Builder(ListApplicationActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
	    			} else builder = new AlertDialog.Builder(ListApplicationActivity.this);
	    			builder.setTitle("Hint (Shortcut)");
	    			builder.setIcon(R.drawable.icon_hint);
	    			builder.setMessage(getResources().getString(R.string.hint_applock));
	    			builder.setNeutralButton("Ok Got it", new DismissListener());
	    			builder.create().show();
	    		}
			});
			findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View view) {
	    			onBackPressed();
	    		}
			});
		} else {
			findViewById(R.id.rlHint).setVisibility(View.GONE);
		    findViewById(R.id.rlBack).setVisibility(View.GONE);
		}
		
		findViewById(R.id.rlSettings).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// If the plain start throws, it is retried with FLAG_ACTIVITY_NEW_TASK.
			try {
				startActivity(new Intent(getApplicationContext(), ApplockSettingActivity.class));
		 	} catch (Exception e) {
		 		Intent intent = new Intent(getApplicationContext(), ApplockSettingActivity.class);
		 		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 		startActivity(intent);
		 	}
	 	    overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
	 	    saveFullAdState();
	 	}
	 	});
		try {
		 	// The accelerometer is used only when faceDown is on. Any failure, including an empty
		 	// sensor list making get(0) throw, is swallowed, and the screen works without the
		 	// listener.
		 	if(pref.getBoolean("faceDown", false)) {
		 		selectedPos = pref.getInt("selectedPos", 0);
		 		sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
		 		sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		 		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		 	}
		} catch (Exception e) {}
		final String PKG_INSTALLER_M = "com.google.android.packageinstaller";
    	final String PKG_INSTALLER_PRE_M = "com.android.packageinstaller";
		// Adds the system package installer to LockManager with state 0, picking the package name
		// that matches the API level, then broadcasts a refresh.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		mServiceLockManager.addApp(PKG_INSTALLER_M, 0); 
    	} else {
    		mServiceLockManager.addApp(PKG_INSTALLER_PRE_M, 0);
    	}
    	sendBroadcast(new Intent(ImageUtils.refreshAction));
	}
	@Override
	protected void onDestroy() {
		// Restores loadOnResume from isLoadOnResume, undoing the false set by
		// openUsageAccessSettings.
		LockStateHolder.loadOnResume = pref.getBoolean("isLoadOnResume", true);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// On API 21 and later, without usage access, a tap only schedules the usage access prompt
		// and leaves the item unchanged.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(!LockTypeDialog.hasUsageAccess(ListApplicationActivity.instance)) {
				new Handler().postDelayed(new UsageAccessCheck(),1000);
				return;
			}
		}
		AppItem item = (AppItem) appAdapter.getItem(position);
		if (item.isToggleable()) {
			item.locked = ! item.locked;
			int resid = item.locked ? R.drawable.app_lock : R.drawable.app_unlock;
			((ImageView) v.findViewById(R.id.applist_item_image)).setImageResource(resid);
			// Rows 1 and 2 also mirror their state into the wifiLock and btLock preferences.
			if(position == 1 || position == 2) {
				if(position == 1) {
					editors.putBoolean("wifiLock", item.locked);
				}else if(position == 2) {
					editors.putBoolean("btLock", item.locked);
				}
				editors.commit();
			}
			// The lock state is passed as 1 for locked and 0 for unlocked.
			mServiceLockManager.setAppLockState(getApplicationContext(),item.packageName,item.locked ? 1 : 0);
		}
	}
	@Override
	protected void onPause() {
		boolean notEmpty = mServiceLockManager != null && mServiceLockManager.getLockedApps().size() > 0;
		// With isFrozen set, the service and broadcasts are left untouched.
		if(!pref.getBoolean("isFrozen", false)) {
    		if(notEmpty) {
    			String action = null;
    			editors.putBoolean("startApplock", true);
    			editors.commit();
    			// With isAccess, a refresh broadcast is followed by a stop broadcast. Without it,
    			// the service is started (as a foreground service on API 26 and later) and a
    			// refresh is sent.
    			if(pref.getBoolean("isAccess", false)) {
    				sendBroadcast(new Intent(ImageUtils.refreshAction));
    				action = ImageUtils.stopAction;
    			} else {
    				Intent serviceIntent = new Intent(this, MyAppLockService.class);
    				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    					startForegroundService(serviceIntent);
    				}else startService(serviceIntent);
        			action = ImageUtils.refreshAction;
    			}
    			sendBroadcast(new Intent(action));
    		}
    		else 
    		{
    			// With no locked apps, startApplock is cleared and a refresh is sent, then a stop.
    			editors.putBoolean("startApplock", false);
				editors.commit();
				sendBroadcast(new Intent(ImageUtils.refreshAction));
    			sendBroadcast(new Intent(ImageUtils.stopAction));
    		}
    	}
    	super.onPause();
    }
	@Override
	protected void onResume() {
		// Reloads pref if it is null before the activity resumes.
		if(pref == null) pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try {
		 	if(sensorManager != null) sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {}
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Coming back to the foreground ends the pending usage access state, so later checks can
		// close the screen again.
		usageAccessPending = false;
	}
	/**
	 * Runs on a Timer thread one second after onStop. Because && binds tighter than ||, the screen
	 * is kept either when usageAccessPending is set, or when no call is active and this package is
	 * among the running packages. Otherwise MainActivity and this activity are finished. Every
	 * exception is swallowed.
	 */
	private class LockCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				if(!ImageUtils.isCallActive(telephonyManager) && ImageUtils.getRunningPackages(instance).contains(getPackageName()) || usageAccessPending) {
					
				} else {
					if(MainActivity.activeInstance != null) {
						MainActivity.activeInstance.finish();
						MainActivity.activeInstance = null;
					}
					finish();
				}
				// Separately, when the screen is off, ClockActivity6 is started and both
				// activities are finished, even if the first check has already finished them.
				if(!ImageUtils.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(), ClockActivity6.class));
					if(MainActivity.activeInstance != null) {
						MainActivity.activeInstance.finish();
						MainActivity.activeInstance = null;
					}
					finish();
				}
			} catch (Exception e) {
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		try {
		 	// Unregistered on stop and registered again in onResume, so face-down detection only
		 	// works while the screen is visible.
		 	if(sensorManager != null) sensorManager.unregisterListener(sensorListener);
		} catch (Exception e) {}
		if(telephonyManager != null) {
			new Timer().schedule(new LockCheckTask(), 1000);
		}
	}
	private class FaceDownSensorListener implements SensorEventListener{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		@SuppressLint("WrongConstant")
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// values[2] is the z-axis acceleration in m/s². Readings between 9 and 10, as when
				// the device lies face up, are ignored.
				float z=event.values[2];
				// a z value between -10 and -9 means the device lies face down
				if(z>9 && z<10)
				{
				}
				else if(!sensorTriggered && z>-10 && z<-9) {
					sensorTriggered = true;
					// Each branch first opens the home screen. Position 1 then launches the
					// package saved under Package_Name.
					if(selectedPos == 1) {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						ImageUtils.launchApp(getApplicationContext(), getPackageManager(), pref.getString("Package_Name", null));
					}
					if(selectedPos == 2) {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						// Position 2 opens the URL saved under URL_Name with ACTION_VIEW; any
						// exception that follows is swallowed by the surrounding catch.
						url = pref.getString("URL_Name", null);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					if(selectedPos == 0) {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
					}
				}
			} catch (Exception e) {}
		}
	}
}
