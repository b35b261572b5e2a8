/*
 * Runs the first-launch intro with welcome, feature and setup slides, plus permission slides added
 * only when the device needs them. Finishing stores the "AppIntro" flag in default preferences and
 * opens ClockActivity6. While the intro is showing, LockStateHolder.loadOnResume is forced false
 * in onStart and restored from the "isLoadOnResume" preference, default true, in onDestroy.
 */
package krk.timerlock.timervault;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import bravitor.applock.LockStateHolder;

public class TimerAppIntroActivity extends MaterialIntroActivity {
	/**
	 * Set to the most recently created intro in onCreate and never cleared here.
	 */
	public static TimerAppIntroActivity instance;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

		this.editor = this.preferences.edit();
		instance = this;

		addSlide(new WelcomeSlide());
		addSlide(new FeaturesSlide());
		addSlide(new SetupSlide());
		if (LauncherHelper.needsOverlayPermission())
			addSlide(new OverlayPermissionSlide());
		// The battery slide is added on Android 6.0 (M) and later, the Android 11 slide on R and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			addSlide(new BatteryPermissionSlide());
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			addSlide(new Android11PermissionSlide());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LockStateHolder.loadOnResume = preferences.getBoolean("isLoadOnResume", true);
	}

	@Override
	public void onFinish() {
		this.editor.putBoolean("AppIntro", true);
		// commit writes synchronously, so the flag is stored before the next activity starts.
		this.editor.commit();
		startActivity(new Intent(getApplicationContext(), ClockActivity6.class));
		finish();

	}

	@Override
	protected void onStart() {
		super.onStart();
		LockStateHolder.loadOnResume = false;
	}

}
