/*
 * Builder-style tracker configuration. Its builder takes a context, logger and options, returns
 * itself from each setter, and builds an empty Config.
 */
package tracking;

import android.content.Context;

import logging.Logger;

/**
 Tracker configuration; nothing reads it back, so the builder keeps none of its parts
 **/
public class Config {

    public static class Builder {
        public Builder(Context context) { }

        public Builder setLogger(Logger logger) { return this; }

        public Builder setOptions(Options options) { return this; }

        public Config build() { return new Config(); }
    }
}
