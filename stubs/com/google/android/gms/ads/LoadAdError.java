/* Stand-in for Google Mobile Ads (not served with this API here): only the members this app calls. No ad ever loads. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * Message only; the SDK adds a code and a domain.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
