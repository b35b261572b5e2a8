/*
 * Checks runtime permissions, asks for the missing ones through the activity's result registry and
 * reports the re-checked outcome to a PermissionHandler.
 */
package krk.Permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runtime permission check: permissions already held are reported to the handler at once, the others
 * are asked for through the system dialog of the given activity and the answer is reported.
 */
public class PermissionsManager {

    /** rationale and options are the settings of the explanation and settings dialogs; none are shown. */
    public static void check(Context context, String[] permissions, String rationale, Object options, PermissionHandler handler) {
        if (deniedOf(context, permissions).isEmpty()) {
            handler.onGranted();
            return;
        }
        // Holder so the result lambda can reach the launcher it is being registered with, which
        // does not exist yet when the lambda is created.
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        // context must be a ComponentActivity, or this cast throws. This register form takes no
        // lifecycle owner, so the launcher stays registered until it is unregistered by hand.
        launcher.set(((ComponentActivity) context).getActivityResultRegistry().register("PermissionsManager.check",
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // Unregisters first, so each check leaves no launcher behind under the shared
                    // key.
                    launcher.get().unregister();
                    // Re-reads the actual grant state rather than the result map, so permissions
                    // held before the request also count as granted.
                    ArrayList<String> denied = deniedOf(context, permissions);
                    if (denied.isEmpty()) {
                        handler.onGranted();
                    } else {
                        handler.onDenied(context, denied);
                    }
                }));
        launcher.get().launch(permissions);
    }

    private static ArrayList<String> deniedOf(Context context, String[] permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
