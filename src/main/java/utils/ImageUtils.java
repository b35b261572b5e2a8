/*
 * Static helpers for the app-lock screens. It holds the broadcast action names that the lock
 * service and its senders share, static fields for the font, display size and chosen icon that
 * other screens set, and bitmap loaders that decode at a reduced size in two passes. Most check
 * and launch methods forward to AppUtils, so both classes behave alike for the foreground, call
 * and screen checks.
 */
package utils;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared state and helpers of the app-lock screens: the broadcasts the
 * lock service listens for, the lock screens' font and sizes, the launcher icon to hide, bitmap loading
 * at a size, and the same foreground/call/screen checks as AppUtils.
 */
public abstract class ImageUtils {

    /** Broadcasts MyAppLockService listens for. */
    public static final String ACTION_REFRESH_LIST = "krk.timerlock.timervault.applock.REFRESH_LIST";
    /**
     * Senders and the service's IntentFilter must use identical strings, so they should all refer
     * to these constants rather than copy the text.
     */
    public static final String ACTION_STOP_SERVICE = "krk.timerlock.timervault.applock.STOP_SERVICE";
    public static final String ACTION_UNLOCK_PACKAGE = "krk.timerlock.timervault.applock.UNLOCK_PACKAGE";
    /** The same broadcasts under the names their senders use: a freeze stops the lock, an unfreeze reloads it. */
    public static final String refreshAction = ACTION_REFRESH_LIST;
    public static final String stopAction = ACTION_STOP_SERVICE;
    /**
     * freezeAction has the same value as stopAction, and unfreezeAction the same as refreshAction,
     * so a receiver registered for one name also receives the other.
     */
    public static final String freezeAction = ACTION_STOP_SERVICE;
    public static final String unfreezeAction = ACTION_REFRESH_LIST;

    /** Font of the app-lock screens. */
    public static Typeface typeface;
    /** Display size, set by BackGroundsActivity, used to decode backgrounds. */
    public static int screenWidth;
    /**
     * Both stay 0 until set, so code that reads them must run after BackGroundsActivity has stored
     * the display size.
     */
    public static int screenHeight;
    /** Launcher icon 1 to 6 that HideAppIconActivity hides (prefs "isFirstLauncher"). */
    public static int selectedLauncherIcon = 1;

    public static void applyNightMode(View view) {
        AppUtils.applyNightMode(view);
    }

    public static void setNightMode(View view) {
        applyNightMode(view);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return AppUtils.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    public static String getForegroundPackage(Context context) {
        return AppUtils.getTopPackage(context);
    }

    public static String getForegroundPackage(UsageStatsManager usageStatsManager, Context context) {
        return AppUtils.getTopPackage(context);
    }

    public static boolean isCallActive(TelephonyManager telephonyManager) {
        return AppUtils.isInCall(telephonyManager);
    }

    public static boolean isInCall(TelephonyManager telephonyManager) {
        return AppUtils.isInCall(telephonyManager);
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        return AppUtils.isScreenOn(powerManager);
    }

    public static void launchApp(Context context, PackageManager pm, String packageName) {
        AppUtils.launchApp(context, pm, packageName);
    }

    /** Packages of the processes running in the foreground. */
    public static List<String> getRunningPackages(Context context) {
        List<String> packages = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, and the check then leaves the result as an empty
        // list.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only processes at IMPORTANCE_FOREGROUND count. A process can host several
                // packages, and all of them are added, so the list may hold the same package more
                // than once.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    packages.addAll(Arrays.asList(process.pkgList));
                }
            }
        }
        return packages;
    }

    /** An image file decoded at about the given size. */
    public static Bitmap loadFileBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds only fills outWidth and outHeight, without
        // allocating pixels. The sample size computed from them then shrinks the real decode:
        // inSampleSize 2 keeps every second pixel per side, a quarter of the memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset to false, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        return loadFileBitmap(path, reqWidth, reqHeight);
    }

    /** An image from the assets decoded at about the given size; null if it can't be read. */
    public static Bitmap loadAssetBitmap(Context context, String assetPath, int reqWidth, int reqHeight) {
        // The asset is opened twice because the bounds pass consumes the first stream;
        // try-with-resources closes both, even when decoding fails.
        try (InputStream bounds = context.getAssets().open(assetPath);
             InputStream image = context.getAssets().open(assetPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bounds, null, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(image, null, options);
        } catch (IOException e) {
            // An asset that cannot be opened gives null here, and an asset that opens but cannot
            // be decoded also yields null, from decodeStream.
            return null;
        }
    }

    public static Bitmap decodeAssetBitmap(Context context, String assetPath, int reqWidth, int reqHeight) {
        return loadAssetBitmap(context, assetPath, reqWidth, reqHeight);
    }
}
