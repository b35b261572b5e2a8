/*
 * Shows a single-choice dialog of three actions and reports the row that is checked when OK is
 * tapped to the host activity, which must implement ItemSelectionListener. The item texts come
 * either from the activity passed to the constructor or, after the system re-creates the dialog,
 * from onAttach. onCreateDialog preselects the row given by the "position" argument.
 * PositiveClickListener reads the list's checked row and hands it to the listener that onAttach
 * stored, so onAttach must have run before OK is pressed.
 */
package krk.timerlock.timervault;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ActionChooserDialog extends DialogFragment {

    String[] items;
    ItemSelectionListener listener;
    Activity activity;
    DialogInterface.OnClickListener positiveListener;

    // The system re-creates the dialog with this constructor (rotation, process restart); onAttach
    // then takes the host and its item texts.
    public ActionChooserDialog() {
        positiveListener = new PositiveClickListener();
    }

    public ActionChooserDialog(Activity activity) {
        this.activity = activity;
        // The row order fixes the index the listener receives: 0, 1 and 2 match the selectedPos
        // values that the face-down handlers in the viewer activities act on.
        items = new String[]{activity.getResources().getString(R.string.action_close_app), activity.getResources().getString(R.string.action_another_app), activity.getResources().getString(R.string.action_website)};
        positiveListener = new PositiveClickListener();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this.activity == null) {
            this.activity = activity;
            items = new String[]{activity.getResources().getString(R.string.action_close_app), activity.getResources().getString(R.string.action_another_app), activity.getResources().getString(R.string.action_website)};
        }

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ItemSelectionListener so we can send events to the host
            listener = (ItemSelectionListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ItemSelectionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() must be set before the dialog is shown; a Bundle without "position"
        // yields 0, which preselects the first row.
        int selectedPosition = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Material_Light_Dialog_Alert);

        builder.setTitle(activity.getResources().getString(R.string.choose_your_version));
        // With a null listener, tapping a row only moves the check mark; nothing is reported until
        // OK is pressed.
        builder.setSingleChoiceItems(items, selectedPosition, null);
        builder.setPositiveButton(activity.getResources().getString(R.string.btn_ok1), positiveListener);
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);

        return builder.create();
    }

    class PositiveClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The checked row is read from the dialog's ListView at click time, so it reflects the
            // user's last tap, e.g. 2 if the third row was tapped last.
            int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            listener.onItemSelected(position);
        }

    }

    interface ItemSelectionListener {
        public void onItemSelected(int position);
    }
}
