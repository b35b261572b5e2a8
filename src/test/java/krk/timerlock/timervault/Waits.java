/*
 * Test helpers that wait for app work and click views by their text, in tests where that work runs
 * both on real threads and on Robolectric's paused main looper. until interleaves the two clocks,
 * and click and idle advance the looper so that posted work runs before the next check.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper (and real time, for the app's AsyncTask threads) until a condition holds. */
final class Waits {
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time for background threads and then runs 100 ms of
        // looper time; 200 rounds give at most 2 s real and 20 s looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is read once more, so a timeout fails with this message instead of
        // returning quietly.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Clicks the view showing the given text in the dialog shown last (the app's BottomSheetDialog, AlertDialog...). */
    static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the view showing the given text under root. */
    static void click(View root, String text) {
        View button = find(root, text);
        assertTrue("no button " + text, button != null);
        button.performClick();
        // Lets the click's posted work run before the caller checks anything.
        idle(100);
    }

    private static View find(View view, String text) {
        // contentEquals accepts any CharSequence, so styled text still matches; the first match in
        // depth-first child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when no view under this one shows the text.
        return null;
    }

    /** Advances the main looper clock by the given milliseconds. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
