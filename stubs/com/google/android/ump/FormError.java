/* Stand-in for Google User Messaging Platform (consent SDK, not served here): only the members this app calls. Consent is never required. */
package com.google.android.ump;

/** No form error ever happens here, so none is made. */
public abstract class FormError {
    public abstract int getErrorCode();

    public abstract String getMessage();
}
