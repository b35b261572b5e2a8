/*
 * A single abstract method, so callers can pass a lambda for onResult and still receive onComplete
 * calls.
 */
package ads;

/**
 * Result of an ad or consent step. AdManager reports through onComplete, AdsConsent and
 * NotificationPermissionHelper through onResult; both reach the caller's onResult.
 */
public interface AdCallback {
    void onResult(boolean result);

    default void onComplete(boolean result) {
        onResult(result);
    }
}
