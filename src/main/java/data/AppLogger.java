package data;

import android.content.Context;

import logging.Logger;

/**
 * The activity logger the tracker is configured with.
 */
public class AppLogger implements Logger {
    private final Context context;

    public AppLogger(Context context) {
        this.context = context;
    }
}
