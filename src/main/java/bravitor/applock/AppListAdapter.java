/*
 * Builds the full list once, in the constructor. It reads the locked package names from
 * LockManager and adds two section titles and the Wi-Fi and Bluetooth rows. Then it queries every
 * launcher activity, keeps one row per package and sorts those rows by label. getView binds from
 * that fixed list, and its icon choice relies on the Wi-Fi and Bluetooth rows staying at positions
 * 1 and 2.
 */
package bravitor.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import helpers.LockManager;
import krk.timerlock.timervault.R;

/**
 * The app-lock list: a title, the Wi-Fi and Bluetooth rows (positions 1 and 2), a title, then the
 * installed launchable apps by name, each with its stored lock state.
 */
public class AppListAdapter extends BaseAdapter {

    public interface Listener {
        void onAdLoadStateChanged(boolean loaded);

        void hideHint();
    }

    private final Activity activity;
    private final ArrayList<AppItem> items = new ArrayList<>();

    public AppListAdapter(Activity activity) {
        this.activity = activity;
        PackageManager pm = activity.getPackageManager();
        List<String> locked = new LockManager(activity).getLockedPackages();
        // Title rows have a null package, so isToggleable is false and getView hides their icon
        // and lock.
        items.add(new AppItem(null, "Advanced", false));
        // "com.wifi" and "com.bt" sit in the locked list like package names, so the same contains
        // check gives their state.
        items.add(new AppItem("com.wifi", "Wi-Fi", locked.contains("com.wifi")));
        items.add(new AppItem("com.bt", "Bluetooth", locked.contains("com.bt")));
        items.add(new AppItem(null, "Apps", false));
        ArrayList<AppItem> apps = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        // Seeding the set with this app's own package keeps it out of the list.
        seen.add(activity.getPackageName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // add is false for a package already seen, so an app with several launcher activities
            // gets one row, labelled by the first activity returned.
            if (seen.add(pkg)) {
                apps.add(new AppItem(pkg, String.valueOf(info.loadLabel(pm)), locked.contains(pkg)));
            }
        }
        // Case-insensitive, so "camera" sorts next to "Calendar" instead of after all capitalised
        // labels. Only the apps are sorted; the four fixed rows stay first.
        Collections.sort(apps, (a, b) -> a.label.compareToIgnoreCase(b.label));
        items.addAll(apps);
    }

    /** The hint is only needed until the user has locked something. */
    public void setListener(Listener listener) {
        // Stops at the first locked row, so hideHint is called at most once.
        for (AppItem item : items) {
            if (item.locked) {
                listener.hideHint();
                return;
            }
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.applist_item, parent, false);
        }
        AppItem item = items.get(position);
        ImageView icon = convertView.findViewById(R.id.applist_item_icon);
        ImageView lock = convertView.findViewById(R.id.applist_item_image);
        ((TextView) convertView.findViewById(R.id.applist_item_name)).setText(item.label);
        // Both views are set on every bind, because a recycled row may have been a title row or an
        // app row before.
        icon.setVisibility(item.isToggleable() ? View.VISIBLE : View.GONE);
        lock.setVisibility(item.isToggleable() ? View.VISIBLE : View.GONE);
        lock.setImageResource(item.locked ? R.drawable.app_lock : R.drawable.app_unlock);
        // These positions match the fixed rows added in the constructor; moving those rows means
        // changing these checks.
        if (position == 1) {
            icon.setImageResource(R.drawable.wifi);
        } else if (position == 2) {
            icon.setImageResource(R.drawable.bluetooth);
        } else if (item.isToggleable()) {
            try {
                icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(item.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageDrawable(null);
            }
        }
        return convertView;
    }
}
