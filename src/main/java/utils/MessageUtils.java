/*
 * Shows one short toast per call through Toast.makeText; show and showToast forward to
 * showMessage. Call these on the main thread, since a toast needs a looper.
 */
package utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short toast messages for the vault screens.
 */
public abstract class MessageUtils {

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Activity activity, String message) {
        showMessage(activity, message);
    }

    public static void showToast(Activity activity, String message) {
        showMessage(activity, message);
    }
}
