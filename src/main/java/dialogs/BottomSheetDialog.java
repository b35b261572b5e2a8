/*
 * Builds a simple dialog in code from parts the builder collects. BottomSheetBuilder stores the
 * title, message, header view, buttons and options. build() lays them out top to bottom in a white
 * vertical layout: header view, title, message, then one full-width button per addButton call. It
 * places the window at the bottom or the center. The builder keeps the dialog it built, so show()
 * builds it on first use and later calls reuse it. A button click reports the standard positive or
 * negative button constant to its listener.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A plain message dialog with a title, a message, an optional view on top and full-width colored
 * buttons, shown at the bottom of the screen (BOTTOM_SHEET) or in its middle (ALERT).
 */
public class BottomSheetDialog extends Dialog {

    /**
     * BOTTOM_SHEET places the window at Gravity.BOTTOM and ALERT at Gravity.CENTER. Both span the
     * full width.
     */
    public enum DialogStyle {ALERT, BOTTOM_SHEET}

    /**
     * Turned into BUTTON_POSITIVE or BUTTON_NEGATIVE when a button reports a click.
     */
    public enum ButtonPosition {POSITIVE, NEGATIVE}

    public enum TextAlignment {JUSTIFIED}

    /** Other name of ButtonPosition.POSITIVE (ChangeClockActivity). */
    public static final class ActionStyle {
        public static final ButtonPosition POSITIVE = ButtonPosition.POSITIVE;
    }

    /** Other name of TextAlignment.JUSTIFIED (ChangeClockActivity). */
    public static final class ActionAlignment {
        public static final TextAlignment JUSTIFIED = TextAlignment.JUSTIFIED;
    }

    /**
     * Dialogs come only from the builder. The title feature is removed here, before any content is
     * set, because window features must be requested before setContentView.
     */
    BottomSheetDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects the dialog's parts; the dialog is made by build() or on the first show(), and the
     * builder keeps it, so show(), showAgain() and dismiss() act on the same dialog.
     */
    public static class BottomSheetBuilder {

        private final Activity activity;
        /**
         * A bottom sheet unless setStyle or setDialogStyle chooses otherwise.
         */
        private DialogStyle style = DialogStyle.BOTTOM_SHEET;
        private String title;
        private String message;
        private View customView;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;
        /**
         * Kept in the order added, which is the order the buttons appear from top to bottom.
         */
        private final ArrayList<ButtonSpec> buttons = new ArrayList<>();
        /**
         * Null until build() runs. show() and dismiss() both depend on it.
         */
        private BottomSheetDialog dialog;

        public BottomSheetBuilder(Activity activity) {
            this.activity = activity;
        }

        public BottomSheetBuilder setStyle(DialogStyle style) {
            this.style = style;
            return this;
        }

        public BottomSheetBuilder setDialogStyle(DialogStyle style) {
            return setStyle(style);
        }

        public BottomSheetBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BottomSheetBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public BottomSheetBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** A view shown above the title. */
        public BottomSheetBuilder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public BottomSheetBuilder setHeaderView(View view) {
            return setCustomView(view);
        }

        public BottomSheetBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * Adds a button; a click calls the listener with the dialog and BUTTON_POSITIVE or
         * BUTTON_NEGATIVE. The listener dismisses the dialog itself.
         */
        public BottomSheetBuilder addButton(String text, int textColor, int backgroundColor, ButtonPosition position,
                                            TextAlignment alignment, DialogInterface.OnClickListener listener) {
            // Each call adds another button below the earlier ones. Several buttons may share the
            // same position.
            buttons.add(new ButtonSpec(text, textColor, backgroundColor, position, listener));
            return this;
        }

        public BottomSheetDialog build() {
            // Example: at density 2.0, pad is 32 px, so buttons get 24 px of vertical padding and
            // a 16 px gap above, and the title gets 16 px below.
            float density = activity.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);
            // Every call to build() makes a new dialog and replaces the stored one.
            dialog = new BottomSheetDialog(activity);

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);
            if (customView != null) {
                // The view is added as it is. A view can have only one parent, so it must not
                // already be in another layout.
                root.addView(customView);
            }
            // Title and message are left out when null, so a dialog may show only buttons.
            if (title != null) {
                TextView tvTitle = new TextView(activity);
                tvTitle.setText(title);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setTextSize(18);
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tvTitle.setPadding(0, 0, 0, pad / 2);
                root.addView(tvTitle);
            }
            if (message != null) {
                TextView tvMessage = new TextView(activity);
                tvMessage.setText(message);
                tvMessage.setTextColor(Color.DKGRAY);
                tvMessage.setTextSize(15);
                tvMessage.setPadding(0, 0, 0, pad);
                root.addView(tvMessage);
            }
            for (final ButtonSpec spec : buttons) {
                TextView button = new TextView(activity);
                button.setText(spec.text);
                button.setTextColor(spec.textColor);
                button.setBackgroundColor(spec.backgroundColor);
                button.setTextSize(16);
                button.setGravity(Gravity.CENTER);
                button.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
                // JUSTIFIED: the button spans the dialog's width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = pad / 2;
                button.setLayoutParams(params);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the builder's dialog field when clicked, so the listener gets the
                        // most recently built dialog.
                        spec.listener.onClick(dialog, spec.position == ButtonPosition.POSITIVE
                                ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                    }
                });
                root.addView(button);
            }

            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            // A null listener clears any dismiss listener.
            dialog.setOnDismissListener(dismissListener);
            Window window = dialog.getWindow();
            // The transparent window background means only the white layout shows, without the
            // platform's dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(style == DialogStyle.BOTTOM_SHEET ? Gravity.BOTTOM : Gravity.CENTER);
            return dialog;
        }

        public void show() {
            // The dialog is built only once here, so parts set after an explicit build() take
            // effect only if build() runs again.
            if (dialog == null) {
                build();
            }
            dialog.show();
        }

        /** Shows the dialog built before once more. */
        public void showAgain() {
            // Same as show(): it reuses the stored dialog and builds one only if none exists.
            show();
        }

        public void dismiss() {
            // Does nothing if the dialog has not been built yet.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    static class ButtonSpec {
        final String text;
        final int textColor;
        final int backgroundColor;
        final ButtonPosition position;
        final DialogInterface.OnClickListener listener;

        ButtonSpec(String text, int textColor, int backgroundColor, ButtonPosition position, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.position = position;
            this.listener = listener;
        }
    }
}
