/*
 * Builds the app's small modal dialogs and the private folders the locker uses. Each static method
 * inflates or builds a dialog and wires its buttons to one of the inner listener classes. Those
 * listeners are inner, not static, classes, so each method creates a throwaway AppDialogs instance
 * only to construct them; SendPasswordListener also calls that instance's isNetworkConnected.
 * Listeners that change preferences commit synchronously while the dialog closes. Password mail is
 * sent off the UI thread through SendEmailTask.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;

import krk.timerlock.timervault.ClockActivity6;
import krk.timerlock.timervault.R;

public class AppDialogs {
    /**
     * Creates the Pictures, Videos and Files subfolders under the app's internal files directory.
     * mkdirs also creates the missing parent folder, and existing folders are skipped, so repeated
     * calls change nothing.
     */
    public static void createLockerDirectories(Activity activity) {
        File picturesDir = new File(activity.getFilesDir() + "/locker1762/Pictures");
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
        File videosDir = new File(activity.getFilesDir() + "/locker1762/Videos");
        if (!videosDir.exists()) {
            videosDir.mkdirs();
        }
        File filesDir = new File(activity.getFilesDir() + "/locker1762/Files");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
    }

    /**
     * The toggle lets the user opt out of the hint, and the confirm button writes that choice
     * through the caller's editor.
     */
    public static void showHintDialog(Activity activity, SharedPreferences.Editor editor) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
        dialog.setContentView(dialogView);
        ToggleButton toggleButton = dialogView.findViewById(R.id.toggleButton1);
        // Needed only as the outer instance for the inner listener classes.
        AppDialogs dialogs = new AppDialogs();
        dialogView.findViewById(R.id.button1).setOnClickListener(dialogs.new ForgetHintConfirmListener(toggleButton, editor, dialog));
        // Tapping the label text flips the toggle too, so the label works as part of the control.
        dialogView.findViewById(R.id.textView2).setOnClickListener(dialogs.new ToggleCheckListener(toggleButton));
        dialog.show();
    }

    /**
     * Yes and No update counters that decide whether the rating prompt is shown again; the neutral
     * button only closes the dialog.
     */
    public static void showRateDialog(Activity activity, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(activity.getResources().getString(R.string.rate_dialog_title));
        builder.setMessage(activity.getResources().getString(R.string.rate_dialog_message));
        AppDialogs dialogs = new AppDialogs();
        builder.setPositiveButton("Yes", dialogs.new RateYesListener(preferences, editor, activity));
        builder.setNegativeButton(activity.getString(R.string.rate_dialog_no), dialogs.new RateNoListener(preferences, editor));
        builder.setNeutralButton(activity.getString(R.string.rate_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the address the password will be mailed to. setCancelable(false) blocks back presses
     * and outside taps, so the user must choose send or cancel.
     */
    public static void showSetPasswordDialog(Activity activity, String email, String password) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.set_pwd_dialog, null);
        Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        TextView mailTextView = dialogView.findViewById(R.id.tvmailid);
        mailTextView.setVisibility(View.VISIBLE);
        mailTextView.setText(email);
        AppDialogs dialogs = new AppDialogs();
        dialogView.findViewById(R.id.button1).setOnClickListener(dialogs.new SendPasswordListener(activity, email, password, dialog));
        dialogView.findViewById(R.id.button2).setOnClickListener(dialogs.new CancelListener(dialog));
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reuses the hint layout as a plain message box by hiding the toggle and its label; only the
     * dismissing button remains.
     */
    public static void showInfoDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
        dialog.setContentView(dialogView);

        dialogView.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
        dialogView.findViewById(R.id.textView2).setVisibility(View.GONE);

        AppDialogs dialogs = new AppDialogs();
        dialogView.findViewById(R.id.button1).setOnClickListener(dialogs.new DismissListener(dialog));
        dialog.show();
    }

    /**
     * The warning cannot be cancelled, and acknowledging it writes addCount. If showing the dialog
     * throws, for example because the activity window is gone, the user is sent to ClockActivity6
     * and the error text appears as a toast.
     */
    public static void showUninstallWarning(Activity activity, SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(R.string.welcome_read_carefully);
        builder.setIcon(R.drawable.warning_icon);
        builder.setMessage(activity.getResources().getString(R.string.hint_uninstall));
        AppDialogs dialogs = new AppDialogs();
        builder.setNeutralButton(activity.getResources().getString(R.string.btn_ok1), dialogs.new UninstallAckListener(editor));
        builder.setCancelable(false);
        try {
            builder.create().show();
        } catch (Exception e) {
            try {
                Intent intent = new Intent(activity, ClockActivity6.class);
                // NEW_TASK plus CLEAR_TOP starts ClockActivity6, or brings an existing instance
                // forward and drops the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED, checking mobile
     * first; any other transport, such as Ethernet, counts as not connected.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    class DismissListener implements View.OnClickListener {
        private final Dialog dialog;

        DismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    class ToggleCheckListener implements View.OnClickListener {
        private final ToggleButton toggleButton;

        ToggleCheckListener(ToggleButton toggleButton) {
            this.toggleButton = toggleButton;
        }

        @Override
        public void onClick(View view) {
            // Has the same effect as tapping the toggle directly.
            toggleButton.setChecked(!toggleButton.isChecked());
        }
    }

    class ForgetHintConfirmListener implements View.OnClickListener {
        private final ToggleButton toggleButton;
        private final SharedPreferences.Editor editor;
        private final Dialog dialog;

        ForgetHintConfirmListener(ToggleButton toggleButton, SharedPreferences.Editor editor, Dialog dialog) {
            this.toggleButton = toggleButton;
            this.editor = editor;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // The opt-out flag is only ever set to true here; an unchecked toggle does not clear
            // an earlier opt-out.
            if (toggleButton.isChecked()) {
                editor.putBoolean("forgetHintNew", true);
            }
            // Whatever the toggle state, the hint is marked as shown. commit writes synchronously
            // before the dialog closes.
            editor.putBoolean("showHinttNew", false);
            editor.commit();
            dialog.dismiss();
        }
    }

    class UninstallAckListener implements DialogInterface.OnClickListener {
        private final SharedPreferences.Editor editor;

        UninstallAckListener(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The acknowledgement is recorded as addCount 2 and written synchronously with commit.
            editor.putInt("addCount", 2);
            editor.commit();
        }
    }

    class RateYesListener implements DialogInterface.OnClickListener {
        private final SharedPreferences preferences;
        private final SharedPreferences.Editor editor;
        private final Activity activity;

        RateYesListener(SharedPreferences preferences, SharedPreferences.Editor editor, Activity activity) {
            this.preferences = preferences;
            this.editor = editor;
            this.activity = activity;
        }

        /**
         * The first Yes sets rateCount to 2 and yesCount to 1. Any later Yes, once yesCount is
         * above 0, sets neverRate instead. In both cases the app's store page then opens with
         * ACTION_VIEW.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            int yesCount = preferences.getInt("yesCount", 0);
            if (yesCount > 0) {
                editor.putBoolean("neverRate", true);
            } else {
                editor.putInt("rateCount", 2);
                editor.putInt("yesCount", 1);
            }
            editor.commit();
            // The listing address is built from the package name, so the page matches the
            // installed package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    class RateNoListener implements DialogInterface.OnClickListener {
        private final SharedPreferences preferences;
        private final SharedPreferences.Editor editor;

        RateNoListener(SharedPreferences preferences, SharedPreferences.Editor editor) {
            this.preferences = preferences;
            this.editor = editor;
        }

        /**
         * The first No resets rateCount to 0 and sets noCount to 1. A second No, once noCount is
         * above 0, sets neverRate to true. No page is opened.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            int noCount = preferences.getInt("noCount", 0);
            if (noCount > 0) {
                editor.putBoolean("neverRate", true);
            } else {
                editor.putInt("rateCount", 0);
                editor.putInt("noCount", 1);
            }
            editor.commit();
        }
    }

    class SendPasswordListener implements View.OnClickListener {
        private final Activity activity;
        private final String email;
        private final String password;
        private final Dialog dialog;

        SendPasswordListener(Activity activity, String email, String password, Dialog dialog) {
            this.activity = activity;
            this.email = email;
            this.password = password;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // The dialog closes as soon as the task is queued, and the outcome arrives later as a
            // toast from SendEmailTask. With no connection the dialog stays open so the user can
            // try again.
            if (isNetworkConnected(activity)) {
                // The String array becomes the varargs params itself, so doInBackground gets the
                // email at index 0 and the password at index 1.
                new SendEmailTask(activity).execute(new String[]{email, password});
                dialog.dismiss();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.please_connect_to_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    class CancelListener implements View.OnClickListener {
        private final Dialog dialog;

        CancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }
}
