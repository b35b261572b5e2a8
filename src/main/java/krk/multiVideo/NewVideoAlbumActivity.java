/*
 * Lists each MediaStore video bucket once and opens NewVidePhotoActivity for the tapped one,
 * passing its picked items back to this screen's own caller. AlbumLoadTask fills the shared albums
 * list on a worker thread, then shows it through AlbumAdapter or shows the no_videos text; a
 * delayed runnable swaps the loading text if loading is slow. The static instance lets other
 * screens' lock checks finish this one. As in NewVidePhotoActivity, a face-down gesture runs when
 * "faceDown" is on, and each onStop schedules AlbumLockTimerTask a second later.
 */
package krk.multiVideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdManager;
import ads.UiHelper;

import androidx.appcompat.app.AppCompatActivity;

import utils.AppUtils;

import media.MediaItem;

import adapters.AlbumAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import krk.timerlock.timervault.ClockActivity6;
import krk.timerlock.timervault.ImportActivity;
import krk.timerlock.timervault.MainActivity;
import krk.timerlock.timervault.R;

public class NewVideoAlbumActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView listView = null;

    TelephonyManager telephonyManager;
    PowerManager powerManager;

    AlbumAdapter adapter;

    TextView statusText;

    String albumUrl;

    /**
     * Written by queryAlbums on the worker thread and read on the UI thread by showAlbums,
     * LoadingHintRunnable and onItemClick; list positions match the adapter rows, which are built
     * from the same list.
     */
    private ArrayList albums;

    /**
     * Bucket ids as boxed Long values, so contains compares by value and each bucket is added
     * once.
     */
    ArrayList bucketIds;

    /**
     * Set in onCreate and not cleared here; the lock tasks of this class and NewVidePhotoActivity
     * call finish on it.
     */
    public static Activity instance;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public int selectedPos;
    /**
     * One-shot flag for the face-down gesture; once true, later readings do nothing for this
     * instance.
     */
    boolean handled;
    Sensor sensor;
    SensorManager sensorManager;
    /**
     * Passed to startActivityForResult; onActivityResult does not check it and forwards any
     * RESULT_OK with data.
     */
    int requestCode = 800;

    AdManager helper;
    private SensorEventListener sensorListener = new AlbumSensorListener();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_new_video_album);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        helper = new AdManager(getApplicationContext());
        instance = this;
        findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        TextView textView = (TextView) findViewById(R.id.textView1);
        textView.setText(getResources().getString(R.string.video_album));

        textView.setTypeface(AppUtils.typeface);


        ((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.typeface);
        this.statusText = ((TextView) findViewById(R.id.textView2));

        this.powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
        this.telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));


        this.listView = ((ListView) findViewById(R.id.listView));


        listView.setOnItemClickListener(this);
        // Created before the load starts because queryAlbums appends to it and the UI code reads
        // its size.
        this.albums = new ArrayList();
        new AlbumLoadTask().execute(new Void[0]);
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

    // Collects one entry per video bucket, newest first
    private void queryAlbums() {
        // The cursor is not null-checked; a null result makes moveToFirst throw, which
        // loadInBackground turns into the tryAgain toast.
        String[] projection = {"bucket_id", "bucket_display_name", "datetaken", "_data"};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
        this.bucketIds = new ArrayList();
        if (cursor.moveToFirst()) {
            int nameColumn = cursor.getColumnIndex("bucket_display_name");
            int dateColumn = cursor.getColumnIndex("datetaken");
            int dataColumn = cursor.getColumnIndex("_data");
            int bucketIdColumn = cursor.getColumnIndex("bucket_id");
            do {
                String name = cursor.getString(nameColumn);
                cursor.getString(dateColumn);
                String path = cursor.getString(dataColumn);
                // The id is read as an int and widened to long before boxing.
                long bucketId = cursor.getInt(bucketIdColumn);
                // Rows without a bucket name are skipped.
                if ((name != null) && (name.length() > 0)) {
                    File file = new File(path);
                    // The album item holds the parent folder path and the folder's name; that
                    // folder name, not the bucket_display_name column, is what onItemClick later
                    // sends as "albumName".
                    MediaItem album = new MediaItem(file.getParent(), false, file.getParentFile().getName(), false);
                    // Rows are newest first, so each bucket's entry is built from its newest video
                    // and later rows of that bucket are dropped.
                    if (!(this.bucketIds.contains(bucketId))) {
                        this.albums.add(album);
                        this.bucketIds.add(bucketId);
                    }
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * A RESULT_OK with data from the photo screen is handed straight to this screen's caller and
     * this screen closes; a cancel leaves the album list open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK) && (data != null)) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the photo screen for the album at the tapped position. If the first start throws, it
     * tries once more with FLAG_ACTIVITY_NEW_TASK, and an error there is not caught.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(getApplicationContext(), NewVidePhotoActivity.class);
            intent.putExtra("albumName", ((MediaItem) this.albums.get(position)).name);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Intent intent = new Intent(getApplicationContext(), NewVidePhotoActivity.class);
            intent.putExtra("albumName", ((MediaItem) this.albums.get(position)).name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reloads prefs if they are missing, then puts back the listener removed in onStop;
     * sensorManager is set only when "faceDown" was on.
     */
    protected void onResume() {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            if (this.sensorManager != null)
                this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
        super.onResume();
    }


    /**
     * Removes the listener, then runs AlbumLockTimerTask once, 1000 ms later, on a new Timer
     * thread.
     */
    protected void onStop() {
        try {
            if (this.sensorManager != null)
                this.sensorManager.unregisterListener(this.sensorListener);
        } catch (Exception e) {
        }
        if (this.telephonyManager != null)
            new Timer().schedule(new AlbumLockTimerTask(), 1000L);
        super.onStop();
    }

    /**
     * Same two checks as in NewVidePhotoActivity, but it finishes the import, main and this screen
     * in that order. A null static instance throws, and the swallowed exception skips the rest of
     * that block.
     */
    class AlbumLockTimerTask extends TimerTask {
        AlbumLockTimerTask() {
        }

        public void run() {
            try {
                if (AppUtils.isCallActive(NewVideoAlbumActivity.this.telephonyManager) || !(AppUtils.getTopPackage(NewVideoAlbumActivity.this.getApplicationContext())).equals(NewVideoAlbumActivity.this.getPackageName())) {
                    ImportActivity.instance.finish();
                    MainActivity.activeInstance.finish();
                    NewVideoAlbumActivity.this.finish();


                }
                if (!(AppUtils.isScreenOn(NewVideoAlbumActivity.this.powerManager))) {
                    NewVideoAlbumActivity.this.startActivity(new Intent(NewVideoAlbumActivity.this.getApplicationContext(), ClockActivity6.class));
                    ImportActivity.instance.finish();
                    MainActivity.activeInstance.finish();
                    NewVideoAlbumActivity.this.finish();
                    return;
                }
            } catch (Exception e) {


            }
        }
    }

    /**
     * The result type is Void; the data travels through the albums field filled by queryAlbums.
     */
    class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void loadInBackground(Void[] param) {
            try {
                queryAlbums();
            } catch (Exception exc) {
                // loadInBackground runs off the UI thread, so the toast is posted to the UI
                // thread; albums keeps whatever rows were added before the failure.
                NewVideoAlbumActivity.this.runOnUiThread(new RetryToastRunnable());
            }
            return null;
        }

        /**
         * An empty list leaves statusText visible showing no_videos; otherwise the adapter is set
         * and the status text is hidden.
         */
        protected void showAlbums(Void result) {
            if (NewVideoAlbumActivity.this.albums.size() < 1) {
                NewVideoAlbumActivity.this.statusText.setText(R.string.no_videos);
                return;
            } else {
                NewVideoAlbumActivity.this.adapter = new AlbumAdapter(NewVideoAlbumActivity.this, NewVideoAlbumActivity.this.albums);
                NewVideoAlbumActivity.this.listView.setAdapter(NewVideoAlbumActivity.this.adapter);
                NewVideoAlbumActivity.this.statusText.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... param) {
            return loadInBackground(param);
        }

        @Override
        protected void onPostExecute(Void result) {
            showAlbums(result);
        }

        @Override
        protected void onPreExecute() {
            NewVideoAlbumActivity.this.statusText.setVisibility(View.VISIBLE);
            NewVideoAlbumActivity.this.statusText.setText(NewVideoAlbumActivity.this.getResources().getString(R.string.loading_gallery));
            // onPreExecute runs on the UI thread, so this Handler posts LoadingHintRunnable to the
            // main looper after 5000 ms.
            new Handler().postDelayed(new LoadingHintRunnable(), 5000L);
            super.onPreExecute();
        }

        class LoadingHintRunnable implements Runnable {
            LoadingHintRunnable() {
            }

            /**
             * Swaps to loading_data only if some albums were found but showAlbums has not yet
             * hidden the status text, i.e. loading is still in progress after five seconds.
             */
            public void run() {
                if ((NewVideoAlbumActivity.this.albums.size() > 0) && (NewVideoAlbumActivity.this.statusText.getVisibility() == View.VISIBLE)) {
                    NewVideoAlbumActivity.this.statusText.startAnimation(AnimationUtils.loadAnimation(NewVideoAlbumActivity.instance, R.anim.fade_in));
                    NewVideoAlbumActivity.this.statusText.setText(NewVideoAlbumActivity.this.getResources().getString(R.string.loading_data));
                }
            }
        }


        class RetryToastRunnable implements Runnable {

            public void run() {
                Toast.makeText(NewVideoAlbumActivity.this.getApplicationContext(), NewVideoAlbumActivity.this.getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
            }
        }

    }

    class AlbumSensorListener implements SensorEventListener {
        AlbumSensorListener() {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        /**
         * Same z-axis test as in NewVidePhotoActivity, written as one condition. Example: z = -9.5
         * passes (-9.5 <= 9 and it lies between -10 and -9), while z = 9.5 fails the band check.
         */
        public void onSensorChanged(SensorEvent event) {
            try {
                float z = event.values[2];
                // Device turned face down
                if (((z <= 9.0F) || (z >= 10.0F)) && (z > -10.0F) && (z < -9.0F)) {
                    if (!(NewVideoAlbumActivity.this.handled)) {
                        NewVideoAlbumActivity.this.handled = true;


                        if (NewVideoAlbumActivity.this.selectedPos == 1) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                            String packageName = prefs.getString("Package_Name", null);
                            AppUtils.launchPackage(getApplicationContext(), getPackageManager(), packageName);
                        }
                        if (NewVideoAlbumActivity.this.selectedPos == 2) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                            // With "URL_Name" unset, Uri.parse gets null and throws; the catch
                            // swallows it after the home screen has already been started.
                            NewVideoAlbumActivity.this.albumUrl = prefs.getString("URL_Name", null);
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(albumUrl));

                            startActivity(urlIntent);

                        }

                        if (NewVideoAlbumActivity.this.selectedPos == 0) {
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
