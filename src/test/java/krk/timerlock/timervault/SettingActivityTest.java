/*
 * Drives the settings screen under Robolectric and checks three things. Toggling its rows must
 * write shared preferences that a freshly built SettingActivity and UninstallProtectionActivity
 * then read back. Each navigation row must start its own screen with the right extras. The
 * fingerprint row must refuse when no hardware is present. The static helpers openSettings and tap
 * are shared by all three tests, and every tap drains the main looper before the next assertion.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static SettingActivity openSettings() {
        // Runs the full create, start and resume sequence, so the returned activity has already
        // read the preferences into its switches.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps a view and lets the app's posted work (the no-fill ad callback) run. */
    static void tap(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without draining the main looper, work the click posts would still be queued when the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSwitchesWriteTheirPrefsAndTheAppReadsThemBack() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Fakes fingerprint hardware with one enrolled print and a secure keyguard; the last test
        // shows that without this the fingerprint row only shows a toast and writes nothing.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settings is reached the way a user reaches it, by tapping rlSetting on the main screen
        // and capturing the intent that tap starts.
        tap(main, R.id.rlSetting);
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        // The settings activity is built from the captured intent, so any extras MainActivity put
        // on it reach it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        // One tap per row: the first four flip their switches, and the last opens the interval
        // choice dialog used next.
        for (int row : new int[]{R.id.rlEqual, R.id.rlNightMode, R.id.rlSound, R.id.rlFingerMode, R.id.rl_interval}) {
            tap(settings, row);
        }
        // Picks the fourth entry (index 3) of the interval list; the assertions below expect that
        // choice to store 8 and to display "8 sec".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each default passed to getBoolean or getInt is the opposite of the expected value, so a
        // key that was never written fails the assertion.
        assertTrue(prefs.getBoolean("needEqual", false));
        assertTrue(prefs.getBoolean("isNightMode", false));
        assertFalse(prefs.getBoolean("playsound", true));
        assertTrue(prefs.getBoolean("isFinger", false));
        assertEquals(8, prefs.getInt("interval", 2));
        // A second, separate activity must restore every switch from the stored preferences, not
        // from the first activity's view state.
        SettingActivity again = openSettings();
        for (int button : new int[]{R.id.equal_btn, R.id.night_btn, R.id.finger_btn}) {
            assertTrue(((CompoundButton) again.findViewById(button)).isChecked());
        }
        assertFalse(((CompoundButton) again.findViewById(R.id.sound_btn)).isChecked());
        assertEquals("8 sec", ((TextView) again.findViewById(R.id.tvIntervalTime)).getText().toString());
        // The night mode preference is also read by another screen, whose viewNightMode overlay
        // must now be visible.
        UninstallProtectionActivity other = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get();
        assertEquals(View.VISIBLE, other.findViewById(R.id.viewNightMode).getVisibility());
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity settings = openSettings();
        // rows[i] and screens[i] are parallel arrays, so each row is checked against the activity
        // at the same index.
        int[] rows = {R.id.rlAppLang, R.id.rl_changePassword, R.id.rl_recovery, R.id.rl_uninstall_protection,
                R.id.rlchangeicon, R.id.rl_intruder, R.id.rlhideicon};
        Class<?>[] screens = {SelectAppLanguageActivity.class, ChangeClockActivity.class, SetEmailActivity.class,
                UninstallProtectionActivity.class, TimerChangeAppIconActivity.class, AppIntruderActivity.class,
                HideAppIconActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(settings, rows[i]);
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the first three rows carry extras: the language screen gets isFromHome=true,
            // the password screen isForgot=false, and the recovery screen fromReset=true.
            if (i == 0) assertTrue(next.getBooleanExtra("isFromHome", false));
            if (i == 1) assertFalse(next.getBooleanExtra("isForgot", true));
            if (i == 2) assertTrue(next.getBooleanExtra("fromReset", false));
        }
        tap(settings, R.id.rlHint);
        // The hint row shows a dialog in which toggleButton1 must be hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.toggleButton1).getVisibility());
    }

    @Test
    public void withoutFingerprintHardwareTheRowOnlyTellsSo() {
        SettingActivity settings = openSettings();
        tap(settings, R.id.rlFingerMode);
        assertEquals(settings.getString(R.string.fingerprint_hardware_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(((CompoundButton) settings.findViewById(R.id.finger_btn)).isChecked());
        // contains() checks that the key was never written at all, which is stricter than reading
        // it back as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("isFinger"));
    }
}
