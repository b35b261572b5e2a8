/*
 * Callback base for a permission check: subclasses supply onGranted and may replace the toast that
 * onDenied shows.
 */
package krk.Permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Hears how a PermissionsManager.check ended: onGranted once every permission is held, onDenied with
 * the ones still refused (by default a short toast).
 */
public abstract class PermissionHandler {

    public abstract void onGranted();

    /**
     * Overriders receive only the permissions still not held after the system dialog.
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Toast.makeText(context, "Permission(s) denied.", Toast.LENGTH_SHORT).show();
    }
}
