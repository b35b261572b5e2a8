package tracking;

import android.content.Context;

import logging.Logger;

/**
 Tracker configuration; logger and options stay null unless set
 **/
public class Config {
    public final Context context;
    public final Logger logger;
    public final Options options;

    private Config(Builder b) { context = b.context; logger = b.logger; options = b.options; }

    public static class Builder {
        private final Context context;
        private Logger logger;
        private Options options;

        public Builder(Context context) { this.context = context; }

        public Builder setLogger(Logger logger) { this.logger = logger; return this; }

        public Builder setOptions(Options options) { this.options = options; return this; }

        public Config build() { return new Config(this); }
    }
}
