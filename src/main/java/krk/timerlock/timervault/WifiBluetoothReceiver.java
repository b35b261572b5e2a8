/*
 * Keeps Wi-Fi or Bluetooth off until the user unlocks when the "wifiLock" or "btLock" preference
 * is on. When a locked radio turns on, the receiver switches it off again and, one second later
 * through a Handler, checks that it is off and opens a lock screen. That screen is
 * LockPatternActivity when "isPattern" is set and AppLockActivity otherwise, with a "wifiLock" or
 * "btLock" extra naming the radio. The "wifiDisabled" and "btDisabled" preferences decide whether
 * a switch-on is reverted.
 */
package krk.timerlock.timervault;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import krk.applock.lockpattern.LockPatternActivity;

import bravitor.applock.AppLockActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {
	/**
	 * Set on each onReceive and read by launchLockScreen and both check tasks, which run after
	 * onReceive has returned.
	 */
	private Context context;

	/**
	 * Builds a forgot-pattern PendingIntent to ResetActivity flagged "isFromReset", then starts
	 * LockPatternActivity in compare mode for the given lock name.
	 */
	private void launchLockScreen(SharedPreferences prefs, String lock) {

		Intent intent = new Intent(context, ResetActivity.class);
		intent.putExtra("isFromReset", true);

		PendingIntent resetIntent = null;
		// From Android 12 (S) a PendingIntent must declare its mutability; earlier versions cancel
		// any existing one with request code 12345 and make a new one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			resetIntent = PendingIntent.getActivity(context, 12345, intent, PendingIntent.FLAG_MUTABLE);
		} else {
			resetIntent = PendingIntent.getActivity(context, 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}

		Intent i = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context, LockPatternActivity.class);
		i.putExtra("packName", lock);
		i.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, resetIntent);
		i.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));

		i.putExtra("isFromLock", true);
		// "com.wifi" sets "wifiLock"; any other name, such as "com.bt", sets "btLock".
		i.putExtra(lock.equals("com.wifi") ? "wifiLock" : "btLock", true);

		// NEW_TASK is needed because the context comes from a receiver, not an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		context.startActivity(i);

	}

	public void onReceive(Context context, Intent intent) {
		this.context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		boolean shouldWifiLock = prefs.getBoolean("wifiLock", false);
		boolean shouldBtLock = prefs.getBoolean("btLock", false);

		if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			if (shouldWifiLock) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					editor.putBoolean("wifiDisabled", true);
					editor.commit();
				} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
					WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
					// The default is true, so if the flag was never written, enabling Wi-Fi is
					// reverted at once.
					boolean wifiDisabled = prefs.getBoolean("wifiDisabled", true);

					if (wifiDisabled) {
						wifiManager.setWifiEnabled(false);
						// The 1000 ms delay gives the radio time to change state before
						// WifiCheckTask checks it.
						new Handler().postDelayed(
								new WifiCheckTask(wifiManager, prefs), 1000L);
					}
				}
			}
		} else if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED) && shouldBtLock) {
			// A missing extra gives Integer.MIN_VALUE, which matches neither state below.
			int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
			// Acts at TURNING_ON, before the adapter is fully on.
			if (btState == BluetoothAdapter.STATE_TURNING_ON) {
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				boolean btDisabled = prefs.getBoolean("btDisabled", true);

				if (btDisabled)
					btAdapter.disable();
				// The check is scheduled even when btDisabled is false; it then opens the lock
				// only if the adapter is off by that time.
				new Handler().postDelayed(new BluetoothCheckTask(btAdapter, prefs), 1000L);

			} else if (btState == BluetoothAdapter.STATE_ON) {
				// Reaching STATE_ON sets btDisabled, so the next TURNING_ON is switched off again.
				editor.putBoolean("btDisabled", true);
				editor.commit();
			}

		}

	}

	class BluetoothCheckTask implements Runnable {
		private final BluetoothAdapter bluetoothAdapter;
		private final SharedPreferences preferences;

		BluetoothCheckTask(BluetoothAdapter bluetoothAdapter, SharedPreferences preferences) {
			this.bluetoothAdapter = bluetoothAdapter;
			this.preferences = preferences;
		}

		public void run() {
			// Nothing happens if the radio is still on after the delay.
			if (!this.bluetoothAdapter.isEnabled()) {
				boolean isPattern = this.preferences.getBoolean("isPattern", false);

				// Pattern users get LockPatternActivity through launchLockScreen; others get
				// AppLockActivity with the "btLock" extra.
				if (isPattern) {
					launchLockScreen(preferences, "com.bt");
					return;
				} else {

					Intent i = new Intent(context, AppLockActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("btLock", true);
					context.startActivity(i);
				}
			}

		}
	}

	class WifiCheckTask implements Runnable {
		private final WifiManager wifiManager;
		private final SharedPreferences preferences;

		WifiCheckTask(WifiManager wifiManager, SharedPreferences preferences) {
			this.wifiManager = wifiManager;
			this.preferences = preferences;
		}

		public void run() {
			// Wi-Fi is handled the same way, with "com.wifi" and the "wifiLock" extra.
			if (!this.wifiManager.isWifiEnabled()) {
				boolean isPattern = this.preferences.getBoolean("isPattern", false);

				if (isPattern) {
					launchLockScreen(preferences, "com.wifi");
					return;
				} else {
					Intent i = new Intent(context, AppLockActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("wifiLock", true);
					context.startActivity(i);
				}
			}
		}
	}
}
