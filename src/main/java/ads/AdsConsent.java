/*
 * Gathers user consent through the User Messaging Platform and then starts the Mobile Ads SDK once
 * per process. requestConsent refreshes consent info, shows the consent form only when one is
 * needed, and reports through AdCallback whether ads may be requested. handleConsentForm calls
 * initializeAds only when consent allows it. The static initialized flag is the only shared state
 * and keeps SDK setup to one run. Consent errors report false, but a missing network or any thrown
 * exception reports true, so the caller goes on without a consent decision.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public abstract class AdsConsent {
    /**
     * Set to true by the first initializeAds call and never reset, so the SDK is configured at
     * most once per process.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initializeAds(Context context) {
        // getAndSet checks and claims in one atomic step, so two racing callers cannot both
        // configure the SDK.
        if (initialized.getAndSet(true)) {
            return;
        }
        List<String> testDeviceIds = new ArrayList<>();
        String deviceId = AdsConsent.md5Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        deviceId.toUpperCase();
        // The request configuration has to be in place before MobileAds.initialize runs on the
        // background thread; it caps ad content at the PG rating.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG).build();
        MobileAds.setRequestConfiguration(configuration);
        // Initialization runs on a new thread so the caller is not held up; initializeAds returns
        // before the SDK is ready.
        new Thread(() -> startMobileAds(context)).start();
    }

    private static void logInitStatus(InitializationStatus status) {
    }

    private static void startMobileAds(Context context) {
        MobileAds.initialize(context, AdsConsent::logInitStatus);
    }

    /**
     * Final step of the consent flow, reached after the form closes or when no form was needed. A
     * form error is only logged, and the result depends solely on canRequestAds, so consent stored
     * earlier still lets ads run.
     */
    private static void handleConsentForm(ConsentInformation consentInformation, Activity activity, AdCallback callback, FormError formError) {
        if (formError != null) {
            Log.w("Consent", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        if (consentInformation.canRequestAds()) {
            initializeAds(activity);
            callback.onResult(true);
        } else {
            callback.onResult(false);
        }
    }

    private static void loadConsentForm(Activity activity, ConsentInformation consentInformation, AdCallback callback) {
        // UMP shows the form only when the consent status requires one; otherwise the listener
        // fires at once with a null error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> handleConsentForm(consentInformation, activity, callback,
                formError));
    }

    private static void logFormError(FormError formError) {
        Log.w("Consent", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters when MD5 is available, or an empty string if it is not. A null input throws.
     */
    public static final String md5Hex(String input) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] bytes = digest.digest();
            final StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 0xFF maps a negative byte into 0 to 255: byte -1 gives "ff", and
                // byte 10 gives "a", which the next line pads to "0a".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                while (hex.length() < 2) hex = "0" + hex;
                hash.append(hex);
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Entry point of the consent flow; on every path the callback receives exactly one result.
     */
    public static void requestConsent(Activity activity, AdCallback callback) {
        try {
            if (UiHelper.getInstance(activity).isNetworkAvailable(activity)) {
                // The hash is uppercased here because that is the form addTestDeviceHashedId
                // expects.
                String deviceId = AdsConsent.md5Hex(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
                // Debug geography 1 is the EEA; these settings are built but not passed to the request.
                ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(1)
                        .addTestDeviceHashedId(deviceId).build();
                ConsentRequestParameters parameters = new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false).build();
                ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
                // On success the chain continues to loadConsentForm; on failure it logs and
                // reports false without initializing ads.
                consentInformation.requestConsentInfoUpdate(activity, parameters, () -> loadConsentForm(activity, consentInformation, callback),
                        formError -> {
                            logFormError(formError);
                            callback.onResult(false);
                        });
            } else {
                // With no network, UMP is never contacted and the SDK is not initialized here, yet
                // the caller still gets true.
                callback.onResult(true);
            }
        } catch (Exception e) {
            // Any exception also reports true; one example is a null ANDROID_ID reaching md5Hex.
            callback.onResult(true);
        }
    }
}
