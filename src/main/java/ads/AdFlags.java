package ads;

/**
 * Process-wide static switches. They are not persisted, so each new process starts from these
 * defaults.
 */
public abstract class AdFlags {
    public static boolean adsLoaded = false;
    public static boolean adsEnabled = true; // Default to enabled
}
