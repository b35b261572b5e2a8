/*
 * Process-wide singleton created eagerly when the class loads; init and clear accept calls and
 * change no state.
 */
package tracking;

/**
 Shared tracker; nothing is tracked, so it keeps no configuration
 **/
public final class Tracker {
    private static final Tracker instance = new Tracker();

    public static Tracker getInstance() { return instance; }

    public void init(Config config) { }

    public void clear() { }
}
