/*
 * Tests the fake-cover settings screen and the trial screen it opens. Choosing the second cover
 * starts the trial for a result, and only a full left-to-right swipe across the trial's button
 * makes it finish. When its result is fed back the cover preference is set and the tick moves.
 * Short swipes, taps and cancelled trials leave the cover off with a toast. The first option and
 * the action-bar home button are checked directly.
 */
package bravitor.applock;

import static bravitor.applock.LockDevice.app;
import static bravitor.applock.LockDevice.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import krk.timerlock.timervault.CoverActivity;
import krk.timerlock.timervault.CoverTrialActivity;
import krk.timerlock.timervault.R;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    private static CoverActivity open() {
        return Robolectric.buildActivity(CoverActivity.class, new Intent(app(), CoverActivity.class)).setup().get();
    }

    /**
     * A down event at fromX and an up event at toX, both at y 5 and at the same time, with no move
     * events in between. The button's handler has to judge the swipe from these two points alone.
     */
    private static void swipe(View view, int fromX, int toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    /**
     * After setup the main looper is idled, so that anything the trial posts while starting has
     * run before the test swipes.
     */
    private static CoverTrialActivity trial(ShadowActivity.IntentForResult started) {
        CoverTrialActivity trial = Robolectric.buildActivity(CoverTrialActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return trial;
    }

    @Test
    public void theFakeCoverIsSetOnlyAfterACompletedSwipeOnTheTrial() {
        CoverActivity cover = open();
        cover.findViewById(R.id.flIcon1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(cover).getNextStartedActivityForResult();
        // The cover screen is expected to start the trial with request code 131. The cover must
        // still be off at this point.
        assertEquals(131, started.requestCode);
        assertFalse(prefs().getBoolean("isFakeCover", false));
        CoverTrialActivity trial = trial(started);
        View button = trial.findViewById(R.id.button1);
        // Going from x 5 to width − 5 covers nearly the whole button, which counts as a completed
        // swipe.
        swipe(button, 5, button.getWidth() - 5);
        assertTrue(trial.isFinishing());
        shadowOf(cover).receiveResult(started.intent, shadowOf(trial).getResultCode(), null);
        assertTrue(prefs().getBoolean("isFakeCover", false));
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ivTick1).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.ivTick0).getVisibility());
    }

    @Test
    public void aShortSwipeOrATapOnTheTrialDoesNotComplete() {
        CoverActivity cover = open();
        cover.findViewById(R.id.flIcon1).performClick();
        CoverTrialActivity trial = trial(shadowOf(cover).getNextStartedActivityForResult());
        View button = trial.findViewById(R.id.button1);
        // A swipe across 40% of the width, for example 40 px on a 100 px button, must not count.
        // Neither must a plain tap, and each should show the swipe hint toast.
        swipe(button, 5, 5 + button.getWidth() * 40 / 100);
        button.performClick();
        assertFalse(trial.isFinishing());
        assertEquals("Swipe from left to right on button.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheTrialWithoutTheSwipeLeavesTheCoverOff() {
        CoverActivity cover = open();
        cover.findViewById(R.id.flIcon1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(cover).getNextStartedActivityForResult();
        // RESULT_CANCELED stands for leaving the trial without swiping, and the cover screen
        // should then show the reminder toast.
        shadowOf(cover).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs().getBoolean("isFakeCover", false));
        assertEquals("Please complete action to apply cover.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstOptionTurnsTheCoverOff() {
        prefs().edit().putBoolean("isFakeCover", true).commit();
        CoverActivity cover = open();
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ivTick1).getVisibility());
        cover.findViewById(R.id.flIcon0).performClick();
        assertFalse(prefs().getBoolean("isFakeCover", true));
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ivTick0).getVisibility());
    }

    @Test
    public void theActionBarHomeButtonGoesBack() {
        CoverActivity cover = open();
        // DISPLAY_HOME_AS_UP is set among the action bar's display options, so the home item is
        // shown. Clicking android.R.id.home must finish the screen.
        assertTrue((cover.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(cover).clickMenuItem(android.R.id.home);
        assertTrue(cover.isFinishing());
    }
}
