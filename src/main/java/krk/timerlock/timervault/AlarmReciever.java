/*
 * Re-enables the app lock when the freeze alarm fires: it sets flags in preferences, starts the
 * lock service, then sends a broadcast.
 */
package krk.timerlock.timervault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import bravitor.applock.MyAppLockService;
import utils.ImageUtils;

/**
 * The end of an app-lock freeze (the alarm ApplockSettingActivity.freezeUntil sets): the lock is
 * switched on again as the settings' "Enable App Lock" does.
 */
public class AlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // commit writes before returning, so the flags are stored before the service starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("startApplock", true)
                .putBoolean("isFrozen", false)
                .commit();
        Intent service = new Intent(context, MyAppLockService.class);
        // From Android 8 (O) on, a start from the background needs startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
        // Announces the end of the freeze to receivers of unfreezeAction.
        context.sendBroadcast(new Intent(ImageUtils.unfreezeAction));
    }
}
