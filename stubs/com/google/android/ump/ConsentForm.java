/* Stand-in for Google User Messaging Platform (consent SDK, not served here): only the members this app calls. Consent is never required. */
package com.google.android.ump;

/**
 * Has no show method, unlike the real form.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
