/*
 * Subclass of ClockActivity whose lock-state hook does nothing.
 */
package krk.timerlock.timervault;

/**
 * The clock lock screen. ClockActivity does all the work; a wrong time needs nothing more here.
 */
public class ClockActivity6 extends ClockActivity {

    @Override
    protected void onLockStateChanged() {
    }
}
