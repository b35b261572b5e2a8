/*
 * Abstract callback with a single method, which Session.pause calls when an active session ends.
 */
package session;

/**
 Told when a session ends
 **/
public abstract class SessionListener {
    public abstract void onComplete();
}
