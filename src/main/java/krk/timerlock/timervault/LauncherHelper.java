/*
 * Static helpers: one tells whether the overlay permission must be asked for, the other flips a
 * launcher activity-alias between enabled and disabled and records the new state.
 */
package krk.timerlock.timervault;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The launcher icon and the intro's permission pages: hides or shows the chosen launcher alias.
 */
public class LauncherHelper {
    /**
     * String resources holding the alias class names, indexed by "isFirstLauncher" minus one.
     */
    private static final int[] LAUNCHER_ALIASES = {R.string.call_MainLauncher_icon1, R.string.call_MainLauncher_icon2,
            R.string.call_MainLauncher_icon3, R.string.call_MainLauncher_icon4, R.string.call_MainLauncher_icon5,
            R.string.call_MainLauncher_icon6};

    /** Drawing over other apps is a permission of its own from Android 6 (M) on. */
    public static boolean needsOverlayPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Hides the launcher icon chosen in "isFirstLauncher" (1 to 6) when it shows, shows it when it is
     * hidden, and keeps "hideappicon" in step.
     */
    public static void toggleLauncherIcon(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The new state is the opposite of the stored one; with no stored value the icon counts as
        // shown and gets hidden.
        boolean hide = !prefs.getBoolean("hideappicon", false);
        // E.g. "isFirstLauncher" 3 picks index 2; a value outside 1 to 6 throws
        // ArrayIndexOutOfBoundsException.
        String alias = context.getString(LAUNCHER_ALIASES[prefs.getInt("isFirstLauncher", 1) - 1]);
        // The component name is the package name, a dot and the alias. DONT_KILL_APP keeps the
        // running process alive.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, context.getPackageName() + "." + alias),
                hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        // Recorded after the switch, so a call above that throws leaves the stored state
        // unchanged.
        prefs.edit().putBoolean("hideappicon", hide).commit();
    }
}
