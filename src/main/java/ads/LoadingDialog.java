/*
 * Shows a waiting dialog while an ad loads, in one of two looks chosen by the isShowAdDialogScreen
 * preference. One is a full-screen layout; the other is a smaller reward layout sized to 88% of
 * the screen width. The constructor inflates the view once. showDialog wraps it in a new Dialog on
 * each call, and dismissDialog closes the latest one.
 */
package ads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import krk.timerlock.timervault.R;

import prefs.PreferenceHelper;
import screen.ScreenUtils;

public class LoadingDialog {
    Dialog dialog;
    AppCompatActivity activity;
    SharedPreferences prefs;
    View view;
    AdCallback callback;
    TextView rewardText;

    public LoadingDialog(AppCompatActivity activity, AdCallback callback) {
        this.activity = activity;
        prefs = PreferenceHelper.getPreferences(activity);
        // The layout is chosen once here; showDialog rereads the same flag to pick the window
        // style.
        if (prefs.getBoolean("isShowAdDialogScreen", false)) {
            view = View.inflate(activity.getApplicationContext(), R.layout.dialog_prepair_loading_ads, null);
        } else {
            view = View.inflate(activity.getApplicationContext(), R.layout.dialog_reward_loading, null);
        }
        this.callback = callback;
        // Both layouts must contain txt_reward, since showDialog sets its text without a null
        // check.
        rewardText = view.findViewById(R.id.txt_reward);
    }

    /**
     * Does nothing before showDialog has created a dialog. Exceptions from dismissing, such as
     * after the window is gone, are swallowed.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each call creates a new Dialog around the same view. If that view still belongs to an
     * earlier dialog, setContentView throws, the exception is swallowed, and no dialog appears.
     */
    public void showDialog() {
        try {
            if (prefs.getBoolean("isShowAdDialogScreen", false)) {
                dialog = new Dialog(activity, R.style.full_screen_dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                dialog = new Dialog(activity);
            }

            dialog.setContentView(view);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            UiHelper.applyStatusBarStyle(activity, window);
            // Example: on a 1080-pixel-wide screen the width becomes 950 (1080 × 0.88 = 950.4,
            // truncated); it applies only in the non-full-screen case below.
            attributes.width = (int) (ScreenUtils.getScreenWidth(activity) * 0.88);
            attributes.gravity = Gravity.CENTER;
            if (prefs.getBoolean("isShowAdDialogScreen", false)) {
                // Full-screen mode fills the whole window and ignores the computed width.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                window.setAttributes(attributes);
            }

            // A transparent window background lets only the layout's own shape show.
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.transparent));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            rewardText.setText(activity.getResources().getString(R.string.ad_loading_txt));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }
}
