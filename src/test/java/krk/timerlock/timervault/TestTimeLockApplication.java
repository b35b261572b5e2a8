/*
 * Substitutes the application Robolectric creates so that the device identifier exists before the
 * app's own startup runs.
 */
package krk.timerlock.timervault;

import android.provider.Settings;

/**
 * The device's part of creating the application: Robolectric picks this "Test" + application class up by its name
 * and creates it in place of TimeLockApplication. Every device has an ANDROID_ID, which Robolectric leaves unset.
 */
public class TestTimeLockApplication extends TimeLockApplication {
    @Override
    public void onCreate() {
        // Written before super.onCreate(), so the value is already in place when
        // TimeLockApplication's startup begins.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
