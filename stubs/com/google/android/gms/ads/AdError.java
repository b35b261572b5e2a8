/* Stand-in for Google Mobile Ads (not served with this API here): only the members this app calls. No ad ever loads. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Message only here; the SDK's AdError also takes a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
