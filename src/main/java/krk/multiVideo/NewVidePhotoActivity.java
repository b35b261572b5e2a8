/*
 * Lets the user pick videos from one MediaStore bucket, named by the "albumName" extra, in a
 * multi-select grid and returns the picked MediaItems to the calling screen. onCreate starts
 * VideoLoadTask, which runs queryVideos on a worker thread and then, on the UI thread, fills the
 * header, draws the newest video as a round thumbnail and installs the SelectionAdapter. The
 * adapter reports selection changes through onSelectionChanged, and the three buttons in onClick
 * work only through that adapter. When the "faceDown" preference is on, the accelerometer listener
 * is registered in onCreate and onResume and removed in onStop, where PhotoLockTimerTask is also
 * scheduled.
 */
package krk.multiVideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ads.AdManager;
import ads.UiHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import targets.ImageTarget;

import listeners.SelectionListener;

import utils.AppUtils;

import media.MediaItem;
import picker.ImagePicker;

import adapters.SelectionAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import krk.timerlock.timervault.ClockActivity6;
import krk.timerlock.timervault.ImportActivity;
import krk.timerlock.timervault.MainActivity;
import krk.timerlock.timervault.R;

/**
 * Lists the videos of one album in a selectable grid and returns the chosen items to the
 * caller. While the "faceDown" preference is on, turning the device face down leaves the screen,
 * and each stop schedules a lock check.
 */
public class NewVidePhotoActivity extends AppCompatActivity implements View.OnClickListener, SelectionListener {
    String url;
    AdManager helper;

    private GridView gridView = null;
    TextView countView, selectedCountView;
    /**
     * Paths already turned into items, rebuilt on each query and used only to skip repeated
     * "_data" rows.
     */
    ArrayList seenPaths;
    SelectionAdapter adapter;
    /**
     * Copied from the "selectedPos" preference only when "faceDown" is on, otherwise it stays 0;
     * it picks what the face-down gesture opens after the home screen: 0 nothing more, 1 the
     * stored package, 2 the stored URL.
     */
    public int selectedPos;
    /**
     * Set on the first face-down reading and not reset in this class, so the gesture fires at most
     * once per activity instance.
     */
    boolean sensorTriggered;
    Sensor sensor;
    SensorManager sensorManager;

    TextView albumNameView;

    TelephonyManager telephonyManager;
    PowerManager powerManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    ImageView thumbView;

    /**
     * One listener object is used for every register and unregister call, so unregisterListener in
     * onStop removes the same registration made in onCreate or onResume.
     */
    private SensorEventListener sensorListener = new PhotoSensorListener();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_new_video_images);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        helper = new AdManager(getApplicationContext());
        findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        this.powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
        this.telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        this.gridView = ((GridView) findViewById(R.id.gridview));
        this.thumbView = ((ImageView) findViewById(R.id.iv_albumThumb));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The thumbnail side is a quarter of the screen width, with the multiply done first so
        // integer division loses less: a 1080 px wide screen gives 1080 * 120 / 480 = 270 px.
        int thumbSize = metrics.widthPixels * 120 / 480;
        this.thumbView.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize, thumbSize));
        this.albumNameView = ((TextView) findViewById(R.id.tv_albumName));
        this.albumNameView.setTypeface(AppUtils.typeface);

        TextView title = (TextView) findViewById(R.id.textView1);
        title.setText("Video Gallery");
        title.setTypeface(AppUtils.typeface);

        this.countView = ((TextView) findViewById(R.id.tv_count));
        this.selectedCountView = ((TextView) findViewById(R.id.tv_selected_count));
        this.countView.setTypeface(AppUtils.typeface);
        this.selectedCountView.setTypeface(AppUtils.typeface);


        // The MediaStore query runs off the main thread; the album name is kept in the task for
        // the later header text.
        new VideoLoadTask(getIntent().getStringExtra("albumName")).execute(new Void[0]);


        findViewById(R.id.rlGetSelected).setOnClickListener(this);
        findViewById(R.id.rlSelectAll).setOnClickListener(this);
        findViewById(R.id.rlDeselectAll).setOnClickListener(this);

        // Any failure in the sensor setup, such as an empty accelerometer list making get(0)
        // throw, is swallowed so the screen still opens.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedPos = prefs.getInt("selectedPos", 0);
                this.sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
                this.sensor = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

                this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

        } catch (Exception e) {

        }
    }

    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }


    /**
     * Runs on the VideoLoadTask worker thread. Rows of the named bucket come newest first by
     * "datetaken", and each "_data" path becomes a MediaItem titled with its file name. If the
     * query or a row read throws, the trace is printed and the items gathered so far are returned,
     * so the caller may get an empty list.
     */
    private ArrayList queryVideos(String albumName) {
        ArrayList videos = new ArrayList();
        this.seenPaths = new ArrayList();
        try {
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{albumName}, "datetaken DESC");
            // The count check keeps moveToFirst and the do-while off an empty cursor; an album
            // with no rows yields an empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                cursor.getColumnIndex("bucket_id");
                do {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    // A path seen again is skipped, so only its first and newest row is kept.
                    if (!this.seenPaths.contains(path)) {
                        videos.add(new MediaItem(path, true, new File(path).getName(), true));
                        this.seenPaths.add(path);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Puts back the listener that onStop removed; sensorManager is non-null only when "faceDown"
     * was on in onCreate.
     */
    protected void onResume() {
        try {
            if (this.sensorManager != null)
                this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Each stop removes the listener, then creates a new Timer that runs PhotoLockTimerTask once,
     * 1000 ms later, on the Timer's own thread instead of the UI thread.
     */
    public void onStop() {
        super.onStop();
        try {
            if (this.sensorManager != null)
                this.sensorManager.unregisterListener(this.sensorListener);
        } catch (Exception e) {

        }
        if (this.telephonyManager != null)
            new Timer().schedule(new PhotoLockTimerTask(), 1000L);
    }

    public void onBackPressed() {
        super.onBackPressed();

    }

    public void onClick(View view) {
        // An empty album gets no adapter, so there is nothing to select or return.
        if (this.adapter == null) {
            return;
        }
        switch (view.getId()) {

            // The selected items go back under "ImagePickerImages" with RESULT_OK (-1). With nothing
            // selected, a toast is shown and the screen stays open.
            case R.id.rlGetSelected:
                ArrayList selectedItems = this.adapter.getSelectedItems();
                if (selectedItems.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.select_atleast_one_item), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES, selectedItems);
                setResult(RESULT_OK, intent);
                finish();
                return;

            case R.id.rlSelectAll:
                this.adapter.selectAll();
                return;


            case R.id.rlDeselectAll:

                this.adapter.deselectAll();


        }


    }


    @Override
    public void onSelectionChanged(int count) {
        // The count comes from the adapter: 3 gives "3 " followed by the items_s_selected string.
        this.selectedCountView.setText(count + " " + getResources().getString(R.string.items_s_selected));
    }

    /**
     * Loads one album: doInBackground hands off to loadInBackground and queryVideos on a worker
     * thread, and onPostExecute passes the list to showVideos on the UI thread.
     */
    class VideoLoadTask extends AsyncTask<Void, Void, ArrayList> {
        private final String albumName;

        VideoLoadTask(String albumName) {
            this.albumName = albumName;

        }

        protected ArrayList loadInBackground(Void... params) {
            return queryVideos(this.albumName);
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            return loadInBackground(params);
        }

        protected void onPostExecute(ArrayList videos) {
            showVideos(videos);
        }

        protected void onPreExecute() {
            // Placeholder in the album name view until showVideos puts the real name there.
            NewVidePhotoActivity.this.albumNameView.setText("Loading Videos");
            super.onPreExecute();
        }

        /**
         * Always writes the name and count, e.g. 12 items give "12 Video(s)". With zero items the
         * grid and thumbnail stay empty and the adapter stays null.
         */
        protected void showVideos(ArrayList videos) {
            NewVidePhotoActivity.this.albumNameView.setText(this.albumName);
            NewVidePhotoActivity.this.countView.setText(videos.size() + " Video(s)");

            if (videos.size() > 0) {
                // Item 0 is the newest video because of the "datetaken DESC" order; Glide loads it
                // as a centre-cropped bitmap and shows error_video if it fails.
                Glide.with(NewVidePhotoActivity.this.getApplicationContext()).asBitmap().load(((MediaItem) videos.get(0)).path).centerCrop().error(R.drawable.error_video).into(new ThumbnailTarget(NewVidePhotoActivity.this.thumbView));
                NewVidePhotoActivity.this.adapter = new SelectionAdapter(NewVidePhotoActivity.this, videos, NewVidePhotoActivity.this);
                // A new adapter starts with zero selected, so the counter begins at 0 for each
                // load.
                NewVidePhotoActivity.this.adapter.setSelectedCount(0);
                NewVidePhotoActivity.this.gridView.setAdapter(NewVidePhotoActivity.this.adapter);
            }


        }

        /**
         * Glide target for the header thumbnail; the bitmap it receives is drawn as a circle in
         * thumbView.
         */
        class ThumbnailTarget extends ImageTarget {
            ThumbnailTarget(ImageView view) {
                super(view);

            }

            @Override
            protected void onResourceReady(Object object) {
                // The cast holds because the Glide request is built with asBitmap().
                setBitmap((Bitmap) object);
            }

            // Shows the album thumbnail as a circle
            @Override
            protected void setBitmap(Bitmap bitmap) {
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(NewVidePhotoActivity.this.getResources(), bitmap);
                roundedDrawable.setCircular(true);
                NewVidePhotoActivity.this.thumbView.setImageDrawable(roundedDrawable);
            }


        }

    }

    /**
     * Runs on the Timer thread one second after onStop. If a call is active or another package is
     * on top, it finishes the main, album, import and this screen; if the screen is off, it starts
     * ClockActivity6 and finishes the same four. The finish calls go through static fields, so if
     * one is null the exception is swallowed and the rest of that block is skipped.
     */
    class PhotoLockTimerTask extends TimerTask {
        PhotoLockTimerTask() {

        }

        public void run() {
            try {
                if (AppUtils.isCallActive(NewVidePhotoActivity.this.telephonyManager) || !(AppUtils.getTopPackage(NewVidePhotoActivity.this.getApplicationContext())).equals(NewVidePhotoActivity.this.getPackageName())) {
                    MainActivity.activeInstance.finish();
                    NewVideoAlbumActivity.instance.finish();
                    ImportActivity.instance.finish();
                    NewVidePhotoActivity.this.finish();

                }
                // Checked even when the first block has already run, so a screen-off stop also
                // opens ClockActivity6.
                if (!(AppUtils.isScreenOn(NewVidePhotoActivity.this.powerManager))) {
                    NewVidePhotoActivity.this.startActivity(new Intent(NewVidePhotoActivity.this.getApplicationContext(), ClockActivity6.class));
                    MainActivity.activeInstance.finish();
                    NewVideoAlbumActivity.instance.finish();
                    ImportActivity.instance.finish();
                    NewVidePhotoActivity.this.finish();

                    return;
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Watches the accelerometer z axis, which reads about +9.8 with the screen facing up and about
     * -9.8 facing down.
     */
    class PhotoSensorListener implements SensorEventListener {
        PhotoSensorListener() {

        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public void onSensorChanged(SensorEvent event) {
            try {
                // Example: z = 9.6 returns at once as face up, z = -9.6 lies in the face-down band
                // below, and z = -8.5 matches neither and does nothing.
                float z = event.values[2];
                if ((z > 9.0F) && (z < 10.0F)) {
                    return;
                }

                // Device turned face down
                if ((z > -10.0F) && (z < -9.0F)) {
                    if (!(NewVidePhotoActivity.this.sensorTriggered)) {
                        NewVidePhotoActivity.this.sensorTriggered = true;


                        // Every choice starts the launcher first with FLAG_ACTIVITY_NEW_TASK, so
                        // the home screen comes up before anything else opens.
                        if (NewVidePhotoActivity.this.selectedPos == 1) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                            // "Package_Name" defaults to null when unset, and that value is passed
                            // on to launchPackage as is.
                            String packageName = prefs.getString("Package_Name", null);
                            AppUtils.launchPackage(getApplicationContext(), getPackageManager(), packageName);
                        }
                        if (NewVidePhotoActivity.this.selectedPos == 2) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                            // With "URL_Name" unset, Uri.parse gets null and throws; the catch
                            // below swallows it after the home screen has already been started.
                            NewVidePhotoActivity.this.url = prefs.getString("URL_Name", null);
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(NewVidePhotoActivity.this.url));

                            startActivity(urlIntent);

                        }
                        if (NewVidePhotoActivity.this.selectedPos == 0) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);

                        }

                    }

                }
            } catch (Exception e) {
            }

        }
    }

}
