/*
 * Static helpers shared across screens. init caches the font and the night-mode flag in static
 * fields that other code reads directly. The getTopPackage, isInCall and launchApp groups decide
 * whether a screen should close and which app to reopen; the rest wrap gallery scanning, unit
 * conversion and name suffixes. Many methods are aliases that forward to one implementation, so a
 * change in behavior belongs in that implementation, not in an alias.
 */
package utils;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;

import imaging.ImageSampling;
import krk.timerlock.timervault.R;

/**
 * Shared state and helpers of the vault screens: the app font, the night-mode overlay, the chosen
 * launcher icon, the foreground/call/screen checks that close a screen, and file helpers.
 */
public abstract class AppUtils {

    /** The app font from assets/tf.ttf; loaded by init, also set by ClockActivity. */
    public static Typeface typeface;
    /** Night mode; loaded by init from prefs "isNightMode", switched in SettingActivity. */
    public static boolean nightMode;
    /** Chosen launcher icon 1 to 6 (prefs "isFirstLauncher"), read by AppVisibilityController. */
    public static int iconChoice = 1;

    /** Loads the shared font and the saved night mode. */
    public static void init(Context context) {
        // The font is read from assets only once per process. Later calls keep the cached Typeface
        // but still reload the night-mode flag, so calling init again after the preference changes
        // picks up the new value.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "tf.ttf");
        }
        nightMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNightMode", false);
    }

    public static void initialize(Context context) {
        init(context);
    }

    /** Shows the dimming overlay view when night mode is on, hides it otherwise. */
    public static void applyNightMode(View view) {
        if (nightMode) {
            view.setVisibility(View.VISIBLE);
            // Opacity is set to full each time, so an overlay whose alpha was lowered elsewhere
            // shows at full strength again.
            view.setAlpha(1.0f);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void applyNightMode(Activity activity) {
        // Looks the overlay up by the shared id viewNightMode, so every layout passed through this
        // overload must contain that view.
        applyNightMode(activity.findViewById(R.id.viewNightMode));
    }

    public static void setNightBackground(View view) {
        applyNightMode(view);
    }

    public static float dpToPx(float dp, Context context) {
        // The result is a float and is not rounded: 16 dp at density 2.0 gives 32.0 px, and
        // callers that need whole pixels round it themselves.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return ImageSampling.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    /**
     * Package of the app last moved to the foreground in the past 10 seconds (usage access).
     * With no such event, the own package is returned, so a screen is not closed for it.
     */
    public static String getTopPackage(Context context) {
        String top = context.getPackageName();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The window is 1000 * 10 = 10,000 ms ending now. Events come in time order, so the loop
        // keeps overwriting top and ends on the latest MOVE_TO_FOREGROUND.
        UsageEvents events = usm.queryEvents(now - 1000 * 10, now);
        // One Event object is reused and refilled by getNextEvent, so its fields hold only until
        // the next call.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        return top;
    }

    public static String getForegroundPackage(Context context) {
        return getTopPackage(context);
    }

    public static String getTopPackageName(Context context) {
        return getTopPackage(context);
    }

    /** True while a call rings or is off hook. */
    public static boolean isInCall(TelephonyManager telephonyManager) {
        try {
            // Ringing and off-hook both differ from idle, so an incoming call that has not been
            // answered yet also counts.
            return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted: no call is known.
            return false;
        }
    }

    public static boolean isCallActive(TelephonyManager telephonyManager) {
        return isInCall(telephonyManager);
    }

    public static boolean isPhoneCallActive(TelephonyManager telephonyManager) {
        return isInCall(telephonyManager);
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }

    /** Starts the launcher activity of the given package (the saved face-down app), if it has one. */
    public static void launchApp(Context context, PackageManager pm, String packageName) {
        // A null package, or one without a launcher entry, yields no intent, and the method then
        // returns without starting anything.
        Intent intent = packageName == null ? null : pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is required because the context may be a service or the application, and
            // Android refuses to start an activity from those without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void launchLockedApp(Context context, PackageManager pm, String packageName) {
        launchApp(context, pm, packageName);
    }

    public static void launchPackage(Context context, PackageManager pm, String packageName) {
        launchApp(context, pm, packageName);
    }

    public static void openApp(Context context, PackageManager pm, String packageName) {
        launchApp(context, pm, packageName);
    }

    /** Makes a restored file visible in the gallery. */
    public static void registerMedia(Context context, File file, String mimeType) {
        // Scans one path with its matching MIME type and no completion callback. The scan runs
        // asynchronously, so the file may not appear in the gallery at once.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    public static void scanFile(Context context, File file, String mimeType) {
        registerMedia(context, file, mimeType);
    }

    /** Suffix that keeps a renamed file from clashing, e.g. "name_1700000000000.jpg". */
    public static String uniqueSuffix() {
        // Wall-clock time in milliseconds, so two calls within the same millisecond return the
        // same suffix.
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getUniqueSuffix() {
        return uniqueSuffix();
    }

    public static String timestamp() {
        return uniqueSuffix();
    }

    public static String timeStamp() {
        return uniqueSuffix();
    }
}
