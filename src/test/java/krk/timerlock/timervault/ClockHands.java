/*
 * Drives the clock screens in Robolectric the way a finger would. open builds and shows an
 * activity, and every tap or touch is followed by pass, which moves the shadow system clock
 * forward and runs the main-looper tasks that fall due. enter is made of two drags and a tap. Each
 * drag sends three touch events placed on a circle around the dial's centre, so only the angle
 * decides where a hand ends up. All helpers need the paused main looper, because pass steps its
 * tasks one at a time.
 */
package krk.timerlock.timervault;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Works the clock screens (ClockActivity6, ChangeClockActivity) as a user does: taps on the centre button and drags
 * of the hands on the dial. Their update runnable re-posts itself without delay, so the main looper never runs dry
 * and Robolectric's idle() would never return: time is let pass in steps here instead.
 */
final class ClockHands {
    /** Creates, resumes and shows the screen (what ActivityController.setup() does, without its idle). */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // Each lifecycle call returns the same controller, so the chain leaves it in the resumed
        // state with no looper idling in between.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
        T activity = controller.get();
        // runPaused holds queued tasks back while the platform Activity's mDecor field is set and
        // makeVisible is called by reflection. This attaches the window's views, so they can be
        // measured and laid out and dial.getWidth() is non-zero by the first touch.
        shadowOf(getMainLooper()).runPaused(() -> {
            ReflectionHelpers.setField(Activity.class, activity, "mDecor", activity.getWindow().getDecorView());
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        });
        // 300 ms lets the first layout pass and the first update posts run.
        pass(300);
        return controller;
    }

    /** Lets ms of time pass, running on the main thread what falls due, in 10 ms steps. */
    static void pass(long ms) {
        ShadowLooper looper = shadowOf(getMainLooper());
        // When ms is not a multiple of 10 the loop rounds up: pass(15) advances 20 ms.
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // At most 50 tasks run per step, so a runnable that keeps re-posting itself with no
            // delay cannot spin a step forever.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) looper.runOneTask();
        }
    }

    /** Taps the centre of the clock (starts setting the hands, or submits them). */
    static void tap(Activity activity) {
        activity.findViewById(R.id.clockCenterButton).performClick();
        pass(400);
    }

    /** Sets the hands to h:m (the minute hand, then the hour hand, each taken from 12) and taps the centre. */
    static void enter(Activity activity, int h, int m) {
        View dial = activity.findViewById(R.id.clockBaseView);
        // 6 degrees per minute: 30 minutes gives 180 degrees, straight down.
        drag(dial, m * 6);
        // 30 degrees per hour: 3 gives 90 degrees, the 3 o'clock mark.
        drag(dial, h * 30);
        tap(activity);
    }

    private static void drag(View dial, float toDegrees) {
        // ACTION_DOWN is always at 0 degrees, so every drag starts at 12 and jumps to the target
        // in a single move.
        touch(dial, MotionEvent.ACTION_DOWN, 0);
        touch(dial, MotionEvent.ACTION_MOVE, toDegrees);
        touch(dial, MotionEvent.ACTION_UP, toDegrees);
    }

    private static void touch(View dial, int action, float degrees) {
        // The point lies 60% of the half-width from the centre. y uses the same centre as x, so
        // the point sits on the circle only when the dial is as tall as it is wide.
        float centre = dial.getWidth() / 2f, radius = centre * 0.6f;
        double a = Math.toRadians(degrees);
        long now = SystemClock.uptimeMillis();
        // Angles run clockwise from 12. With width 500 (centre 250, radius 150), 0 degrees hits
        // (250, 100) and 90 degrees hits (400, 250).
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                (float) (centre + radius * Math.sin(a)), (float) (centre - radius * Math.cos(a)), 0));
        pass(50);
    }
}
