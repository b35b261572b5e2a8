/*
 * Shows the lock-type chooser and the usage-access prompt, and checks whether usage access is
 * granted. Each dialog casts the activity it gets to the screen that runs the next step, so show()
 * must be given the settings screen and showUsageAccessDialog() the application list. Any other
 * activity fails with ClassCastException.
 */
package bravitor.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.os.Process;

/**
 * The app lock's dialogs: choosing the lock type (passcode or pattern) on the settings screen, and
 * asking for usage access, without which the lock service can't see which app is in front.
 */
public class LockTypeDialog {

    /** The chosen type is set up first; the settings screen switches to it when the setup succeeds. */
    public static void show(Activity activity) {
        final ApplockSettingActivity settings = (ApplockSettingActivity) activity;
        // The preselected row is 1 (Pattern) when a pattern lock is on and 0 (Passcode) otherwise.
        // Choosing a row starts that setup, even when it is the type already in use.
        new AlertDialog.Builder(activity)
                .setTitle("Lock Type")
                .setSingleChoiceItems(new CharSequence[]{"Passcode", "Pattern"}, settings.isPatternLockEnabled() ? 1 : 0,
                        (dialog, which) -> {
                            // The chooser is closed before the setup starts, so it doesn't stay
                            // open under the setup screen.
                            dialog.dismiss();
                            if (which == 0) {
                                settings.startPasscodeSetup();
                            } else {
                                settings.startPatternSetup();
                            }
                        })
                .show();
    }

    public static boolean hasUsageAccess(Activity activity) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Activity.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts as access,
        // so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static void showUsageAccessDialog(Activity activity) {
        final ListApplicationActivity list = (ListApplicationActivity) activity;
        new AlertDialog.Builder(activity)
                .setTitle("Usage Access")
                .setMessage("Allow usage access for this app, so that the app lock can see which app is opened.")
                .setPositiveButton("Allow", (dialog, which) -> list.openUsageAccessSettings())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
