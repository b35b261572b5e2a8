/*
 * Changes the time that unlocks the clock screen, and checks every refusal on the way. The test
 * moves through the ClockHands helpers, and the toast after each entry shows which step the screen
 * is on: old time, new time or confirmation. The stored passcode is a hash from
 * ClockActivity.hashPasscode in the "passcode" preferences; the plain hour and minute sit in the
 * default ones.
 */
package krk.timerlock.timervault;

import static krk.timerlock.timervault.ClockHands.enter;
import static krk.timerlock.timervault.ClockHands.open;
import static krk.timerlock.timervault.ClockHands.pass;
import static krk.timerlock.timervault.ClockHands.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Changing the secret time: ChangeClockActivity as the settings open it (isForgot false), the stored time 3:30. */
@RunWith(RobolectricTestRunner.class)
public class ChangeClockTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    ActivityController<ChangeClockActivity> controller;
    ChangeClockActivity change;

    @Before
    public void openFromTheSettings() {
        // Both stores are seeded with 3:30, so the activity starts with a time already set.
        app.getSharedPreferences("passcode", 0).edit().putString("storedPassword", ClockActivity.hashPasscode(3, 30)).commit();
        prefs.edit().putInt("hour", 3).putInt("minute", 30).putBoolean("isTimesetfirst", true).commit();
        controller = open(ChangeClockActivity.class, new Intent(app, ChangeClockActivity.class).putExtra("isForgot", false));
        change = controller.get();
    }

    @Test
    public void theOldTimeThenTheNewOneTwiceChangesTheTimeThatUnlocks() {
        // The old time 3:30 is accepted, and the screen asks for the new one.
        enter(change, 3, 30);
        assertEquals(app.getString(R.string.newtimepass), ShadowToast.getTextOfLatestToast());
        enter(change, 5, 15);
        enter(change, 5, 15);
        assertEquals(app.getString(R.string.time_has_been_reset), ShadowToast.getTextOfLatestToast());
        // The screen finishes only after the 1000 ms pass, not at once.
        pass(1000);
        assertEquals(true, change.isFinishing());
        controller.pause().stop().destroy();

        // The clock screen now accepts only the new hash: 3:30 fails, and 5:15 opens MainActivity
        // after 1 s.
        ClockActivity6 clock = open(ClockActivity6.class, new Intent()).get();
        tap(clock);
        enter(clock, 3, 30);
        assertEquals(app.getString(R.string.clock_password_fail), ShadowToast.getTextOfLatestToast());
        enter(clock, 5, 15);
        pass(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongOldTimeTenTenAndTwoDifferentNewTimesAreRefused() {
        enter(change, 4, 30);
        assertEquals(app.getString(R.string.oldtimepass), ShadowToast.getTextOfLatestToast());
        enter(change, 3, 30);
        // 10:10 is refused as a new time on its first entry.
        enter(change, 10, 10);
        assertEquals(app.getString(R.string.do_not_set_10_10), ShadowToast.getTextOfLatestToast());
        enter(change, 5, 15);
        enter(change, 5, 20);
        // 5:15 and then 5:20 do not match, so the confirmation fails.
        assertEquals(app.getString(R.string.clock_password_retry), ShadowToast.getTextOfLatestToast());
        // None of the refused steps starts a screen.
        assertNull(shadowOf(change).getNextStartedActivity());
        controller.pause();
        // After all the refusals and a pause, the stored hash is still that of 3:30.
        assertEquals(ClockActivity.hashPasscode(3, 30), app.getSharedPreferences("passcode", 0).getString("storedPassword", ""));
    }
}
