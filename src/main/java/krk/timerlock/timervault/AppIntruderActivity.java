/*
 * Builds a ListView of PhotoSaver's photos in code. IntruderAdapter renders rows from the photos
 * list, and a tap starts ExpandIntruderActivity with the photo's date, source, path and list
 * position. The static instance lets that screen reach removeItem, so the position it received
 * must still match the list. The context is wrapped with the stored language before anything is
 * shown.
 */
package krk.timerlock.timervault;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.FileHelper;
import ads.PhotoSaver;
import ads.UiHelper;

import com.bumptech.glide.Glide;

import java.util.List;

import utils.AppUtils;

/**
 * List of the intruder selfies recorded by PhotoSaver (newest first). Opening it clears the
 * "isNew" flag; a tap opens the photo in ExpandIntruderActivity, which can remove the row again
 * through instance.removeItem.
 */
public class AppIntruderActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance is not lost.
     */
    public static AppIntruderActivity instance;
    /**
     * Loaded once in onCreate; afterwards rows change only through removeItem.
     */
    List<PhotoSaver.Photo> photos;
    IntruderAdapter adapter;

    @Override
    public void attachBaseContext(Context newBase) {
        // Applies the language code read through FileHelper to this activity's resources.
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyStatusBarStyle(this, getWindow());
        instance = this;
        // The new-intruder flag set by the clock is cleared once the list has been opened.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isNew", false).commit();

        photos = new PhotoSaver(getApplicationContext()).getPhotos();
        adapter = new IntruderAdapter();
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoSaver.Photo photo = photos.get(position);
                Intent intent = new Intent(getApplicationContext(), ExpandIntruderActivity.class);
                intent.putExtra("time", photo.getDate());
                intent.putExtra("appName", photo.getSource());
                intent.putExtra("path", photo.getPath());
                // "pos" is the list index that removeItem later receives to drop this row.
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Indices after pos shift down by one, so positions held by other screens are stale after a
     * removal. A pos out of range throws IndexOutOfBoundsException.
     */
    public void removeItem(int pos) {
        photos.remove(pos);
        adapter.notifyDataSetChanged();
    }

    class IntruderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Builds a row only when no recycled one is offered; the holder is stored as the row's
            // tag so the row can be reused.
            if (convertView == null) {
                // 8 dp in pixels. E.g. at density 2 this is 16 px, giving a 144 px image and a 32
                // px text inset.
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                LinearLayout row = new LinearLayout(AppIntruderActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                holder = new ViewHolder();
                holder.image = new ImageView(AppIntruderActivity.this);
                row.addView(holder.image, new LinearLayout.LayoutParams(padding * 9, padding * 9));
                LinearLayout texts = new LinearLayout(AppIntruderActivity.this);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(padding * 2, 0, 0, 0);
                holder.time = new TextView(AppIntruderActivity.this);
                holder.time.setTypeface(AppUtils.typeface);
                texts.addView(holder.time);
                holder.source = new TextView(AppIntruderActivity.this);
                holder.source.setTypeface(AppUtils.typeface);
                texts.addView(holder.source);
                row.addView(texts);
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows are rebound in full, including the image.
            PhotoSaver.Photo photo = photos.get(position);
            holder.time.setText(photo.getDate());
            holder.source.setText(photo.getSource());
            // Glide cancels the earlier load into a reused ImageView, so a row scrolled quickly
            // does not show an older photo.
            Glide.with(AppIntruderActivity.this).load(photo.getPath()).centerCrop().into(holder.image);
            return convertView;
        }
    }

    /**
     * Row views kept in the row's tag, so recycled rows skip construction.
     */
    static class ViewHolder {
        ImageView image;
        TextView time;
        TextView source;
    }
}
