/*
 * Backs a grid of MediaItem cells with a selection held in this adapter. Taps, selectAll and
 * deselectAll all change the selected list, then go through setSelectedCount. That method tells
 * the listener the count and redraws every cell, so the checked overlay follows the list. select
 * is the only place that adds, and it enforces ImagePicker.maxSize with a toast.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import krk.timerlock.timervault.R;
import listeners.SelectionListener;
import media.MediaItem;
import picker.ImagePicker;

/**
 * The picker's grid of one album's photos or videos: a tap selects or deselects a cell, up to
 * ImagePicker.maxSize items; the listener hears the selected count after each change.
 */
public class SelectionAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList items;
    private final SelectionListener listener;
    /**
     * Membership uses MediaItem equality through contains and remove; the order is the order of
     * picking.
     */
    private final ArrayList<MediaItem> selected = new ArrayList<>();

    public SelectionAdapter(Activity activity, ArrayList items, SelectionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /** The selected items in the order they were picked. */
    public ArrayList<MediaItem> getSelectedItems() {
        // The live list is returned, not a copy, so a caller's edits change the selection the grid
        // draws.
        return selected;
    }

    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            // Items already selected are skipped, and the first refusal ends the loop so the limit
            // toast shows once. Example: with maxSize 10, 3 selected and 20 items, seven more are
            // added, then the eighth try shows the toast and stops.
            if (!selected.contains(items.get(i)) && !select((MediaItem) items.get(i))) {
                break;
            }
        }
        // Called even when nothing was added, so the listener always hears the current count.
        setSelectedCount(selected.size());
    }

    public void deselectAll() {
        selected.clear();
        setSelectedCount(0);
    }

    /** Shows the count to the listener and redraws the grid. */
    public void setSelectedCount(int count) {
        listener.onSelectionChanged(count);
        notifyDataSetChanged();
    }

    private boolean select(MediaItem item) {
        // maxSize is read at each call, so a change to it applies from the next pick.
        if (selected.size() >= ImagePicker.maxSize) {
            Toast.makeText(activity, activity.getString(R.string.size_limit) + ": " + ImagePicker.maxSize, Toast.LENGTH_SHORT).show();
            return false;
        }
        // add on an ArrayList returns true, so the only false result is the limit case above.
        return selected.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.raw_item_grid, parent, false);
            convertView.findViewById(R.id.iv_popup).setVisibility(View.GONE);
            convertView.findViewById(R.id.toggleButton1).setVisibility(View.VISIBLE);
        }
        final MediaItem item = (MediaItem) items.get(position);
        // Each bind reads the state from the list, so a recycled cell never keeps another item's
        // check.
        boolean isSelected = selected.contains(item);
        convertView.findViewById(R.id.ll_main).setVisibility(isSelected ? View.VISIBLE : View.GONE);
        ((ToggleButton) convertView.findViewById(R.id.toggleButton1)).setChecked(isSelected);
        ((TextView) convertView.findViewById(R.id.textView1)).setText(item.name);
        Glide.with(activity).load(item.path).centerCrop().placeholder(R.drawable.error_image).error(R.drawable.error_image)
                .into((ImageView) convertView.findViewById(R.id.imageButton1));
        // A new listener per bind captures this position's item; keeping the old one would toggle
        // whichever item the recycled cell showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns true when the item was selected, which is the deselect case;
                // otherwise the item is selected, which may hit the limit.
                if (!selected.remove(item)) {
                    select(item);
                }
                setSelectedCount(selected.size());
            }
        });
        return convertView;
    }
}
