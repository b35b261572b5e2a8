/* Stand-in for Google User Messaging Platform (consent SDK, not served here): only the members this app calls. Consent is never required. */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        /**
         * Gives empty settings; the real builder keeps each setter's value.
         */
        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
