/*
 * Shows two parallel lists as two-line rows, names[i] above paths[i], in the platform's
 * simple_list_item_2 layout. The count comes from names while getItem returns the path, so a click
 * handler receives the folder path. Both lists must have the same length, or getView and getItem
 * throw.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import utils.AppUtils;

/**
 * Rows of the restore-folder chooser: the folder's name with its path below it.
 */
public class DirListAdapter extends BaseAdapter {

    private final ArrayList names;
    private final ArrayList paths;
    private final Context context;

    public DirListAdapter(ArrayList names, ArrayList paths, Context context) {
        this.names = names;
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView name = convertView.findViewById(android.R.id.text1);
        TextView path = convertView.findViewById(android.R.id.text2);
        // String.valueOf turns a null entry into the text "null" rather than throwing.
        name.setText(String.valueOf(names.get(position)));
        path.setText(String.valueOf(paths.get(position)));
        // Only the name line gets the shared typeface; the path keeps the layout's default.
        name.setTypeface(AppUtils.typeface);
        return convertView;
    }
}
