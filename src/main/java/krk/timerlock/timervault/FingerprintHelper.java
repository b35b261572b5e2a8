/*
 * Wraps FingerprintManager.authenticate. startAuth stores the callback and a fresh
 * CancellationSignal, and the framework then calls onAuthenticationSucceeded or
 * onAuthenticationFailed, which forward to the stored callback.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens for a fingerprint on the app-lock screen and tells its callback whether the finger was
 * recognised. cancellationSignal is null until a listening starts and after resetAuth.
 */
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintAuthCallback {
        void onSuccess();

        void onFailure();
    }

    public CancellationSignal cancellationSignal;
    private FingerprintAuthCallback callback;

    public FingerprintHelper(Context context) {
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, FingerprintAuthCallback callback) {
        this.callback = callback;
        // A new signal is made for each start, since a cancelled signal stays cancelled.
        cancellationSignal = new CancellationSignal();
        // Flags 0 and a null handler mean callbacks arrive on the main thread's looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /** Stops listening (the screen is paused). */
    public void stopAuth() {
        // Requires an earlier startAuth, since cancellationSignal is null otherwise.
        cancellationSignal.cancel();
    }

    /** Forgets the stopped listening before a new one starts. */
    public void resetAuth() {
        cancellationSignal = null;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger was read but not recognised; listening continues after this callback.
        callback.onFailure();
    }
}
