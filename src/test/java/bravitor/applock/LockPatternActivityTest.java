/*
 * Drives the pattern lock screen by dispatching touch strokes across its 3x3 dot grid, then checks
 * each outcome. A matching pattern finishes with RESULT_OK and frees the locked app. A new pattern
 * is stored only after it is drawn twice alike. Unlocking the Wi-Fi lock switches Wi-Fi back on,
 * and back sends the user home. Saved patterns live in the default preferences under "pattern" as
 * the string of dot digits, the same form draw takes.
 */
package bravitor.applock;

import static bravitor.applock.LockDevice.app;
import static bravitor.applock.LockDevice.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import helpers.LockManager;
import krk.applock.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class LockPatternActivityTest {

    private static LockPatternActivity open(Intent intent) {
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
    }

    /** Draws through the dots (numbered 0 to 8 row by row) in one stroke. */
    static void draw(Activity activity, String dots) {
        // The pattern view is taken as the second child of the content root's first child; a
        // change to that layout moves it.
        View view = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Cells are square and sized by the shorter side, with the 3x3 block centred: for a
        // 300x400 view a cell is 100, the block starts at y 50, and dot 5 (column 2, row 1) is hit
        // at (250, 200).
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long now = SystemClock.uptimeMillis();
        // The loop sends one event more than there are dots: i = 0 is ACTION_DOWN on the first
        // dot, the middle steps are ACTION_MOVE, and the extra last step repeats the final dot as
        // ACTION_UP. So "0124" sends DOWN 0, MOVE 1, 2, 4, UP 4. An empty string makes charAt(-1)
        // throw.
        for (int i = 0; i <= dots.length(); i++) {
            int dot = dots.charAt(Math.min(i, dots.length() - 1)) - '0';
            float x = (view.getWidth() - 3 * cell) / 2 + (dot % 3 + 0.5f) * cell;
            float y = (view.getHeight() - 3 * cell) / 2 + (dot / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one timestamp, and the whole stroke is dispatched synchronously.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    @Test
    public void theSavedPatternLetsTheLockedAppThrough() {
        LockDevice.installLauncher();
        new LockManager(app()).setAppLockState(app(), "com.example.mail", 1);
        ServiceController<MyAppLockService> service = Robolectric.buildService(MyAppLockService.class).create();
        // The saved pattern is in place before the activity opens.
        prefs().edit().putString("pattern", "0124").commit();
        LockPatternActivity activity = open(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app(), LockPatternActivity.class)
                .putExtra("packName", "com.example.mail").putExtra("isFromLock", true));
        // One dot off (5 instead of 4) must not let the app through.
        draw(activity, "0125");
        assertFalse(activity.isFinishing());
        draw(activity, "0124");
        // Runs posted main-thread work so the unlock has completed before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Unlocking also removes the package from the service's static lockedPackages.
        assertFalse(MyAppLockService.lockedPackages.contains("com.example.mail"));
        service.destroy();
    }

    @Test
    public void aNewPatternNeedsFourDotsTwiceTheSame() {
        LockPatternActivity activity = open(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, app(), LockPatternActivity.class));
        draw(activity, "012");
        draw(activity, "0124");
        // "0125" differs from the first entry "0124", so the entry starts over. The fourth draw is
        // a new first entry and only the fifth confirms it; the too-short "012" never counted.
        draw(activity, "0125");
        draw(activity, "0125");
        assertFalse(activity.isFinishing());
        // Nothing is written until a pattern is confirmed.
        assertNull(prefs().getString("pattern", null));
        draw(activity, "0125");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0125", prefs().getString("pattern", null));
    }

    @Test
    public void thePatternOfTheWifiLockTurnsWifiBackOn() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        prefs().edit().putString("pattern", "0124").commit();
        draw(open(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app(), LockPatternActivity.class)
                .putExtra("packName", "com.wifi").putExtra("wifiLock", true)), "0124");
        assertTrue(wifi.isWifiEnabled());
        // The default of true means this passes only if the activity wrote false.
        assertFalse(prefs().getBoolean("wifiDisabled", true));
    }

    @Test
    public void backFromTheLockGoesToTheHomeScreen() {
        LockPatternActivity activity = open(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app(), LockPatternActivity.class)
                .putExtra("isFromLock", true));
        activity.onBackPressed();
        // The home intent is started and the result stays RESULT_CANCELED, so back never counts as
        // an unlock.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
