/*
 * Requests the POST_NOTIFICATIONS runtime permission and reports the outcome through AdCallback.
 * The launcher is registered in the constructor, because registerForActivityResult must run before
 * the activity is started. requestNotificationPermission then either answers at once on its own
 * callback or launches the system prompt, whose answer arrives later on the callback given to the
 * constructor.
 */
package ads;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class NotificationPermissionHelper {

    private final AppCompatActivity activity;
    private ActivityResultLauncher<String> launcher;

    public NotificationPermissionHelper(AppCompatActivity activity, AdCallback callback) {
        this.activity = activity;
        try {
            // If registration throws, for example because the activity is already started, the
            // callback is told true and launcher stays null.
            launcher = activity.registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        notifyPermissionResult(callback, isGranted);
                    });
        }catch (Exception e){
            callback.onResult(true);
        }
    }

    /**
     * Passes the prompt result to the callback unchanged.
     */
    private static void notifyPermissionResult(AdCallback callback, Boolean isGranted) {
        if (isGranted) {
            callback.onResult(true);
            System.out.println("NOTIFICATION PERMISSION GRANTED");
        } else {
            callback.onResult(false);
            System.out.println("NOTIFICATION PERMISSION DENIED");
        }
    }

    public void requestNotificationPermission(AdCallback callback) {
        try {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String permission = Manifest.permission.POST_NOTIFICATIONS;

                if (ContextCompat.checkSelfPermission(activity, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("NOTIFICATION PERMISSION ALREADY GRANTED");
                    callback.onResult(true);
                } else {
                    // The answer arrives asynchronously on the constructor's callback, not on this
                    // method's callback.
                    launcher.launch(permission);
                }
            } else {
                // Below Android 13 no runtime permission is required
                callback.onResult(false);
                System.out.println("NOTIFICATION PERMISSION NOT REQUIRED ON THIS ANDROID VERSION");
            }
        } catch (Exception e) {
            // Any failure here, including a null launcher, is reported as true.
            callback.onResult(true);
        }
    }
}
