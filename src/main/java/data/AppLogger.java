/*
 * A Logger that declares no members of its own, and its constructor doesn't read the context.
 */
package data;

import android.content.Context;

import logging.Logger;

/**
 * The activity logger the tracker is configured with.
 */
public class AppLogger implements Logger {

    public AppLogger(Context context) {
    }
}
