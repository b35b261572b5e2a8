/*
 * Builds one list row per ApplicationInfo in code, with no layout resource: a horizontal row
 * holding a square icon and a label. getView creates the row views once and keeps them in a
 * ViewHolder set as the row's tag. On a recycled row it only rebinds the icon and label through
 * the PackageManager passed in. The list is held as given, so changes to it show only after
 * notifyDataSetChanged.
 */
package adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of installed apps (icon and label) for the face-down "another app" picker; getItem gives
 * the ApplicationInfo of the row.
 */
public class AppListAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Read by position only; the adapter never changes it.
     */
    private final List<ApplicationInfo> apps;
    private final PackageManager packageManager;

    public AppListAdapter(Activity activity, List<ApplicationInfo> apps, PackageManager packageManager) {
        this.activity = activity;
        this.apps = apps;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 8 dp in pixels, the unit for all spacing here: at density 2.0 it is 16 px, which
            // gives an 80 px square icon (five times) and 32 px between icon and label.
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.icon = new ImageView(activity);
            row.addView(holder.icon, new LinearLayout.LayoutParams(padding * 5, padding * 5));
            holder.label = new TextView(activity);
            holder.label.setPadding(padding * 2, 0, 0, 0);
            row.addView(holder.label);
            // Recycled rows come back with this tag, so the else branch reuses the two views
            // without building a new row.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ApplicationInfo app = apps.get(position);
        // Each bind asks the PackageManager again for icon and label; the adapter keeps no cache
        // of its own.
        holder.icon.setImageDrawable(app.loadIcon(packageManager));
        holder.label.setText(app.loadLabel(packageManager));
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
