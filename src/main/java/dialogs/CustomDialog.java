/*
 * Builds a fixed layout in code: an icon, a title, a message, then a row at the end edge holding
 * the negative button (hidden until set) and the OK button. The setters return the dialog so calls
 * can be chained. setType fills title and message only for TYPE_PERMISSION. The positive listener
 * receives the dialog and decides whether to close it.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import krk.timerlock.timervault.R;

/**
 * A small alert: an icon, the title and text of its type, an OK button with its own background and an
 * optional negative button that only closes it.
 */
public class CustomDialog extends Dialog {
    /** The permission request: tells what the vault needs the permissions for. */
    public static final int TYPE_PERMISSION = 3;

    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final Button positiveButton;
    private final Button negativeButton;

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView, which the constructor calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        root.addView(icon);
        title = new TextView(context);
        title.setTextSize(18);
        root.addView(title);
        message = new TextView(context);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        // Gravity.END places the buttons at the end edge, which is the right side in left-to-right
        // layouts.
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        negativeButton.setId(android.R.id.button2);
        negativeButton.setVisibility(View.GONE);
        buttons.addView(negativeButton);
        positiveButton = new Button(context);
        // button1 and button2 are the IDs AlertDialog uses for its positive and negative buttons.
        positiveButton.setId(android.R.id.button1);
        // The OK button has no click action until setOnPositiveClickListener is called.
        positiveButton.setText(R.string.btn_ok1);
        buttons.addView(positiveButton);
        root.addView(buttons);
        setContentView(root);
    }

    public CustomDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    public CustomDialog setButtonBackground(int drawableRes) {
        positiveButton.setBackgroundResource(drawableRes);
        return this;
    }

    public CustomDialog setType(int type) {
        // Any other type leaves the title and message empty.
        if (type == TYPE_PERMISSION) {
            title.setText(R.string.lbl_intro4_title);
            message.setText(R.string.lbl_intro4_text);
        }
        return this;
    }

    public CustomDialog setDismissible(boolean dismissible) {
        // Both settings together: false keeps the dialog open on a back press and on touches
        // outside it.
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    public CustomDialog setOnPositiveClickListener(OnPositiveClickListener listener) {
        // The dialog isn't dismissed here. The listener receives it and must dismiss it if it
        // should close.
        positiveButton.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    public CustomDialog setNegativeButton(String text, OnNegativeClickListener listener) {
        negativeButton.setText(text);
        // The button becomes visible only through this call, and a click on it always just
        // dismisses the dialog.
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(v -> dismiss());
        return this;
    }

    public interface OnPositiveClickListener {
        void onClick(CustomDialog dialog);
    }

    /** Its only caller passes an empty one: the negative button just closes the dialog. */
    public interface OnNegativeClickListener {
    }
}
