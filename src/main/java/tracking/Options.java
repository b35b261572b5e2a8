package tracking;

/**
 Tracker options
 **/
public class Options {
    public final boolean enabled;

    private Options(boolean enabled) { this.enabled = enabled; }

    public static class Builder {
        private boolean enabled;

        public Builder setEnabled(boolean enabled) { this.enabled = enabled; return this; }

        public Options build() { return new Options(enabled); }
    }
}
