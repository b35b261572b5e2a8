/*
 * Dialog fragment that reads one contact's numbers from ContactsDatabase, lists them for calling,
 * and reports a delete to the hosting activity, which must implement ActionListener.
 */
package krk.timerlock.timervault;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ads.ContactNumber;
import ads.ContactsDatabase;

import java.util.List;

/**
 * Actions for one hidden contact: tapping one of its stored numbers calls it, Delete hands the
 * contact id back to the host through ActionListener.onContactDeleted. Arguments: "ContactID",
 * "ContactName" and "FakePasscode" (which table set the numbers are read from).
 */
public class ContactActionDialog extends DialogFragment {

    ActionListener listener;

    public interface ActionListener {
        void onContactDeleted(int contactID);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActionListener, or attaching throws ClassCastException.
        listener = (ActionListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int contactID = getArguments().getInt("ContactID");
        ContactsDatabase contactDatabase = new ContactsDatabase(getActivity());
        // Raw list; each element is cast to ContactNumber below. A true "FakePasscode" reads the
        // fake table set instead of the real one.
        List contactNumbers = getArguments().getBoolean("FakePasscode", false)
                ? contactDatabase.getFakeContactNumbers(contactID) : contactDatabase.getContactNumbers(contactID);
        // Copied into a String array because setItems needs one, and the click handler indexes it
        // by position.
        final String[] numbers = new String[contactNumbers.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = ((ContactNumber) contactNumbers.get(i)).getNumber();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(getArguments().getString("ContactName"));
        builder.setItems(numbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call at once, without the dialer, and needs the
                // CALL_PHONE permission. Uri.encode escapes characters such as '#' that would
                // otherwise break the tel: URI.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(numbers[which]))));
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog deletes nothing itself; it only passes the id.
                listener.onContactDeleted(contactID);
            }
        });
        // A null listener just dismisses the dialog.
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        return builder.create();
    }
}
