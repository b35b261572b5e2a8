/*
 * Builder for tracker options: setEnabled chains, and build returns an empty Options.
 */
package tracking;

/**
 Tracker options; nothing reads them back
 **/
public class Options {

    public static class Builder {
        public Builder setEnabled(boolean enabled) { return this; }

        public Options build() { return new Options(); }
    }
}
