/*
 * Fills the album list from MediaItem entries, whose name and path are an album's title and
 * folder. For each row it scans the folder on the main thread and hands the most recently modified
 * file to Glide as the thumbnail. The images flag, fixed at construction, picks the image or the
 * video placeholder.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import krk.timerlock.timervault.R;
import media.MediaItem;
import utils.AppUtils;

/**
 * Rows of the picker's album list: the album (folder) name with its newest file as thumbnail.
 * images tells which placeholder stands in while the thumbnail loads or when it fails.
 */
public class AlbumAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Raw list of MediaItem; getView casts each entry, so any other type throws
     * ClassCastException.
     */
    private final ArrayList albums;
    private final boolean images;

    public AlbumAdapter(Activity activity, ArrayList albums) {
        this(activity, albums, false);
    }

    public AlbumAdapter(Activity activity, ArrayList albums, boolean images) {
        this.activity = activity;
        this.albums = albums;
        this.images = images;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.raw_item_list, parent, false);
            // Hidden only when a row is inflated; recycled rows already have it hidden.
            convertView.findViewById(R.id.iv_popup).setVisibility(View.GONE);
        }
        MediaItem album = (MediaItem) albums.get(position);
        TextView name = convertView.findViewById(R.id.textView1);
        name.setText(album.name);
        name.setTypeface(AppUtils.typeface);
        File newest = null;
        // listFiles returns null for a missing or unreadable folder; the loop's null check then
        // leaves newest null.
        File[] files = new File(album.path).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Subfolders are skipped, and on equal times the file listed earlier stays: times 100,
            // 300, 300 keep the second file.
            if (files[i].isFile() && (newest == null || files[i].lastModified() > newest.lastModified())) {
                newest = files[i];
            }
        }
        int placeholder = images ? R.drawable.error_image : R.drawable.error_video;
        // With newest null Glide fails the load, so the drawable set as the error image shows.
        Glide.with(activity).load(newest).centerCrop().placeholder(placeholder).error(placeholder)
                .into((ImageView) convertView.findViewById(R.id.imageButton1));
        return convertView;
    }
}
