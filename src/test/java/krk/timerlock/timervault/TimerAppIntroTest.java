/*
 * Walks the intro pager page by page and checks each permission gate along the way. next() moves
 * one page and drains the main looper. askSetupPermissions answers the runtime permission request
 * on the setup page. openSetting checks the system settings screen a page opens, after which the
 * test fakes the granted state before moving on. The intro ends by storing AppIntro=true and
 * starting ClockActivity6, and a refused runtime request keeps it on the setup page.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerAppIntroTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each test method, so every test starts on the first
     * page of a fresh intro.
     */
    final TimerAppIntroActivity intro = Robolectric.buildActivity(TimerAppIntroActivity.class).setup().get();

    void next() {
        intro.moveNext();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the page's grant button, then OK on the app's own explanation, and answers the system dialog. */
    void askSetupPermissions(boolean allow) {
        intro.findViewById(R.id.btnSlidePermission).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Presses the positive button (button1) on the most recently shown dialog, which is the
        // app's explanation shown before the system request.
        shown.get(shown.size() - 1).findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        // The results array is all zeros, which is PERMISSION_GRANTED for every entry whatever
        // allow is; the two cases differ only in what the shadow application reports as granted.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /** Taps the page's button, which must open the given system setting. */
    void openSetting(String action) {
        intro.findViewById(R.id.btnSlidePermission).performClick();
        assertEquals(action, shadowOf(intro).getNextStartedActivity().getAction());
    }

    @Test
    public void itsPagesAskForTheirPermissionsAndThenOpenTheClock() {
        // Gives the emulated device an external storage directory before the intro pages run.
        ShadowEnvironment.addExternalDir("sdcard");
        next();
        next();
        next();
        // The first two moves reach the setup page; the third is refused with this toast because
        // its permissions are not yet granted.
        assertEquals(intro.getString(R.string.grant_permission_to_move), ShadowToast.getTextOfLatestToast());
        askSetupPermissions(true);
        next();
        openSetting(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The overlay permission is faked as granted only after its settings screen was opened, so
        // the following move is allowed.
        ShadowSettings.setCanDrawOverlays(true);
        next();
        openSetting(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        next();
        openSetting(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        next();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AppIntro", false));
        // The intro starts the clock screen and finishes itself only after every permission page
        // has been passed.
        assertEquals(ClockActivity6.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void refusedPermissionsHoldTheIntroOnTheSetupPage() {
        next();
        next();
        askSetupPermissions(false);
        // The request is answered while access is denied, and the denial is reported with this
        // literal text.
        assertEquals("Permission(s) denied.", ShadowToast.getTextOfLatestToast());
        next();
        assertEquals(intro.getString(R.string.grant_permission_to_move), ShadowToast.getTextOfLatestToast());
        // The intro is still showing the setup page's title after the refused move.
        assertEquals(intro.getString(R.string.lbl_intro4_title), ((android.widget.TextView) intro.findViewById(R.id.tvSlideTitle)).getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AppIntro", false));
    }
}
