/* Stand-in for Google Mobile Ads (not served with this API here): only the members this app calls. No ad ever loads. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Every load ends here: the caller's own failure callback gets "no fill" on the main looper, as the SDK would. */
public final class NoFill {
    static LoadAdError error() {
        return new LoadAdError("No fill.");
    }

    static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }

    public static <T> void fail(AdLoadCallback<T> callback) {
        post(() -> callback.onAdFailedToLoad(error()));
    }
}
