/*
 * RecyclerView adapter over a replaceable contact list. Each row is a single TextView built in
 * code, and a tap passes the row's contact to OnContactClickListener.
 */
package krk.timerlock.timervault;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ads.Contact;

import java.util.List;

/**
 * One row per hidden contact showing its name; a tap hands the contact to the listener.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * Not final because updateContacts swaps in a new list.
     */
    private List<Contact> contacts;
    private final OnContactClickListener listener;

    public interface OnContactClickListener {
        void onContactClick(Contact contact);
    }

    public ContactAdapter(List<Contact> contacts, OnContactClickListener listener) {
        this.contacts = contacts;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws every row; no diff is computed.
     */
    public void updateContacts(List<Contact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView nameText = new TextView(parent.getContext());
        // 16 dp in pixels, e.g. 48 px at density 3.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        nameText.setPadding(padding, padding, padding, padding);
        nameText.setTextSize(18);
        nameText.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ContactViewHolder(nameText);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Captured at each bind, so a recycled row reports the contact it was last bound to.
        final Contact contact = contacts.get(position);
        holder.nameText.setText(contact.getName());
        // A new listener replaces the old one on each bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactClick(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        /**
         * The row view is the TextView itself, so itemView and nameText are the same object.
         */
        ContactViewHolder(TextView itemView) {
            super(itemView);
            this.nameText = itemView;
        }
    }
}
