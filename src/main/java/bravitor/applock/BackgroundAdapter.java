/*
 * Each cell is a bare ImageView built in code, as wide as its column and half the screen width
 * tall. The image for each item is picked per bind and loaded by Glide with a center crop. A
 * recycled cell is cast straight to ImageView, since this adapter makes every cell itself.
 */
package bravitor.applock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The grid of lock-screen backgrounds: each cell shows the item's thumb, or the image itself
 * (asset, file or remote address) when it has none.
 */
public class BackgroundAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<BackgroundItem> items;

    public BackgroundAdapter(Activity activity, ArrayList<BackgroundItem> items, String assetDir) {
        this.activity = activity;
        this.items = items;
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
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height is half the screen width, for example 540 px on a 1080 px wide screen.
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDisplayMetrics().widthPixels / 2));
        }
        BackgroundItem item = items.get(position);
        // A null thumb falls back to path, which Glide loads whether it is an asset address, a
        // file or a remote address.
        Glide.with(activity).load(item.thumb != null ? item.thumb : item.path).centerCrop().into(image);
        return image;
    }
}
