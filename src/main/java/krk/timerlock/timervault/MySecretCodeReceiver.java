/*
 * Watches outgoing-call broadcasts for a fixed code starting with "##", and acts only while the
 * app icon is hidden. On a match it clears the broadcast's result so the dialed number is dropped,
 * then opens the splash screen. If that activity cannot be found, it clears the "hideappicon"
 * preference and re-enables a launcher component whose name comes from a string resource. Further
 * components are tried in order, each only if the one before threw ActivityNotFoundException.
 */
package krk.timerlock.timervault;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import ads.FileHelper;

public class MySecretCodeReceiver extends BroadcastReceiver {
	/**
	 * Each of these three fields is set again on every broadcast and is not read outside
	 * onReceive.
	 */
	String secretCode;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	@Override
	public void onReceive(Context context, Intent intent) {
		secretCode = "1234";
		secretCode = "##" + secretCode;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();

		Bundle bundle = intent.getExtras();
		// Broadcasts that carry no extras are ignored.
		if (null == bundle)
			return;

		String phonenumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		// Comparison ignores case, and any other dialed number leaves the call untouched.
		if (!phonenumber.equalsIgnoreCase(secretCode)) {
			return;
		}

		// While the icon is visible, dialing the code is passed through as an ordinary call.
		if (!FileHelper.isAppIconHidden(context)) {
			return;
		}

		// Setting the outgoing call's result data to null cancels the dial, so the code is never
		// actually called.
		if (getResultData() != null)
			setResultData(null);
		try {
			Intent splashIntent = new Intent();
			// The class name is built from the package name; NEW_TASK is needed because a
			// receiver's context is not an activity.
			splashIntent.setClassName(context.getPackageName(), context.getPackageName() + ".SplashScreenActivity");
			splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(splashIntent);
		} catch (android.content.ActivityNotFoundException anfe) {
			try {

				// commit writes the preference synchronously, so the icon is recorded as visible
				// before the component is enabled.
				editor.putBoolean("hideappicon", false);
				editor.commit();
				PackageManager packageManager = context.getPackageManager();
		        ComponentName componentName = new ComponentName(context.getPackageName(), context.getPackageName() + "." + context.getResources().getString(R.string.call_MainLauncher_icon1));
		        // DONT_KILL_APP enables the launcher entry without stopping the running process.
		        packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
			} catch (android.content.ActivityNotFoundException anfe1) {
				try {
					editor.putBoolean("hideappicon", false);
					editor.commit();
					PackageManager packageManager = context.getPackageManager();
			        ComponentName componentName = new ComponentName(context.getPackageName(), context.getPackageName() + "." + context.getResources().getString(R.string.call_MainLauncher_icon2));
			        packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
				} catch (android.content.ActivityNotFoundException anfe2) {
					try {
						editor.putBoolean("hideappicon", false);
						editor.commit();
						PackageManager packageManager = context.getPackageManager();
				        ComponentName componentName = new ComponentName(context.getPackageName(), context.getPackageName() + "." + context.getResources().getString(R.string.call_MainLauncher_icon3));
				        packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
					} catch (android.content.ActivityNotFoundException anfe3) {
						try {
							editor.putBoolean("hideappicon", false);
							editor.commit();
							PackageManager packageManager = context.getPackageManager();
					        ComponentName componentName = new ComponentName(context.getPackageName(), context.getPackageName() + "." + context.getResources().getString(R.string.call_MainLauncher_icon4));
					        packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
						} catch (android.content.ActivityNotFoundException anfe4) {
							try {
								editor.putBoolean("hideappicon", false);
								editor.commit();
								PackageManager packageManager = context.getPackageManager();
						        ComponentName componentName = new ComponentName(context.getPackageName(), context.getPackageName() + "." + context.getResources().getString(R.string.call_MainLauncher_icon5));
						        packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
							} catch (android.content.ActivityNotFoundException anfe5) {
								editor.putBoolean("hideappicon", false);
								editor.commit();
								PackageManager packageManager = context.getPackageManager();
						        ComponentName componentName = new ComponentName(context.getPackageName(), context.getPackageName() + "." + context.getResources().getString(R.string.call_MainLauncher_icon6));
						        packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
							}
						}
					}
				}
			}


		}

	}
}
