/*
 * Shows an explanation dialog before requesting runtime permissions and reports the outcome
 * through a PermissionCallback. The callback and the granted flag are static, so each call
 * replaces the previous callback and only one request can be tracked at a time. When every
 * permission is already held, onGranted fires at once with no dialog. Otherwise the positive
 * button hands off to PermissionsManager.check, and closing the dialog reports onDismissed with
 * whether the positive button was pressed.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import krk.Permissions.PermissionHandler;
import krk.Permissions.PermissionsManager;
import krk.timerlock.timervault.R;

import dialogs.CustomDialog;

public abstract class PermissionUtils {
    /**
     * Shared across calls and overwritten by each requestPermissions call.
     */
    static PermissionCallback callback;
    /**
     * Reset to false per call and set true by the positive button; the dismiss listener passes it
     * to onDismissed.
     */
    static boolean granted;

    public static void requestPermissions(final int requestCode, final Context context, PermissionCallback permissionCallback, final String[] permissions) {
        callback = permissionCallback;
        granted = false;

        // With a null context nothing is reported, not even onDismissed.
        if (context == null) return;

        if (!hasAllPermissions(context, permissions)) {
            // Pressing the positive button also dismisses the dialog, so the dismiss listener
            // below runs on that path too, alongside the later onGranted or onDismissed from
            // PermissionsManager.
            Dialog dialog = new CustomDialog(context).setIcon(R.drawable.ic_audio).setButtonBackground(R.drawable.addnew_btn_xml).setType(CustomDialog.TYPE_PERMISSION).setDismissible(true).setOnPositiveClickListener(new CustomDialog.OnPositiveClickListener() {
                public void onClick(CustomDialog alert) {
                    alert.dismiss();
                    granted = true;
                    PermissionsManager.check(context, permissions, null, null, new PermissionHandler() {
                        @Override
                        public void onDenied(Context context, ArrayList deniedPermissions) {
                            super.onDenied(context, deniedPermissions);
                            // After a denial, the callback gets a fresh check of whether every
                            // permission is held anyway.
                            callback.onDismissed(hasAllPermissions(context, permissions));
                        }

                        @Override
                        public void onGranted() {
                            callback.onGranted();
                        }
                    });
                }
            }).setNegativeButton("Not now", new CustomDialog.OnNegativeClickListener() {

            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismissed(granted);
                }
            });
            dialog.show();
        } else {
            // Permission is already available
            callback.onGranted();
        }
    }

    /**
     * True only if every listed permission is held, and true for an empty list; the loop keeps
     * going after a miss, so hasPermission logs each entry.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        boolean result = true;

        for (String permission : permissions) {
            // From API 33, storage permissions are no longer granted, so they are skipped and only
            // the other entries are checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Matching uses contains, so any string containing either name is skipped.
                if (permission.contains("WRITE_EXTERNAL_STORAGE") || permission.contains("READ_EXTERNAL_STORAGE"))
                    continue;
            }
            if (!hasPermission(context, permission))
                result = false;
        }

        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted.
        if (context == null) return false;
        int result = context.checkCallingOrSelfPermission(permission);
        Log.v("msg", "permission: " + permission + " = \t\t" + (result == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public interface PermissionCallback {
        void onGranted();

        /**
         * Receives the granted flag from the dismiss listener, or the hasAllPermissions re-check
         * after a denial.
         */
        void onDismissed(boolean silently);
    }
}
