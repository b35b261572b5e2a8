/*
 * Tracks whether a session is running: resume marks it active, and pause ends it and tells the
 * listener once.
 */
package session;

import android.app.Activity;

/**
 A session runs while its activity is resumed; pausing ends it and tells the listener
 **/
public class Session {
    private SessionListener listener;
    private boolean active;

    public Session(Activity activity) { }

    public void setListener(SessionListener listener) { this.listener = listener; }

    public void resume() { active = true; }

    public void pause() {
        // A pause without an earlier resume, or a second pause in a row, returns here and never
        // reaches the listener.
        if (!active) { return; }
        active = false;
        listener.onComplete();
    }
}
