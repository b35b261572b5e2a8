/*
 * Intro slide whose button asks the system to exempt this package from battery optimisation, and
 * which holds until that exemption is in place.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Intro page that holds the intro until battery optimisation leaves the app alone; its button asks the system for it.
 */
public class BatteryPermissionSlide extends WelcomeSlide {

    public BatteryPermissionSlide() {
        title = R.string.intro_battery_title;
        text = R.string.intro_battery_text;
        // Opens the system's own allow-or-deny prompt for this package.
        grant = v -> startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + getActivity().getPackageName())));
    }

    @Override
    public boolean canMoveFurther() {
        // Reads the current state from PowerManager, so an exemption granted in settings also
        // counts.
        return ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getActivity().getPackageName());
    }
}
