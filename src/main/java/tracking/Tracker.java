package tracking;

/**
 Shared tracker, holding the configuration of this application start
 **/
public final class Tracker {
    private static final Tracker instance = new Tracker();
    private Config config;

    private Tracker() { }

    public static Tracker getInstance() { return instance; }

    public void init(Config config) { this.config = config; }

    /** Drops the configuration, so nothing is tracked until init runs again **/
    public void clear() { config = null; }
}
