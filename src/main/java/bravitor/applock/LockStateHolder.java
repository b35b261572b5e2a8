package bravitor.applock;

/**
 * Flags shared by the app-lock screens and the intro.
 */
public class LockStateHolder {
    /** Set while the app lock is switched on from its lock screen. */
    public static boolean enabled;
    /** Whether ads load on resume; the intro switches it off while it shows. */
    public static boolean loadOnResume = true;
}
