/*
 * Shows the vault's image items in a full-screen pager with controls to rotate, share, delete,
 * restore to a chosen folder, run a slideshow and shuffle. onCreate filters MainActivity.items
 * down to images and keeps a rotations list with the same indexes. The field position is kept
 * current by onPageScrolled and the navigation buttons, and the item actions in onClick and the
 * listener classes read it. File work runs in AsyncTasks: ShareImageTask copies the image and then
 * opens a share chooser, while DeleteImageTask and RestoreImageTask remove the item, notify the
 * adapter and MainActivity.activeInstance, and close the viewer. A Timer drives the slideshow, and
 * a face-down accelerometer listener and a delayed check started in onStop can take the user away
 * from this screen.
 */
package krk.timerlock.timervault;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ads.FileItem;
import ads.FileHelper;
import ads.StoragePaths;
import ads.UiHelper;

import com.bumptech.glide.Glide;

import image.GlideTransform;
import image.ZoomImageView;
import adapters.DirListAdapter;
import utils.AppUtils;
import utils.MessageUtils;
import config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import krk.photoview.TrickyViewPager;

import org.apache.commons.io.FileUtils;

public class ViewImageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set in onCreate; toggleOverlay uses it as the Context for loading its fade animations.
     */
    public static ViewImageActivity instance;
    SharedPreferences prefs;
    TelephonyManager telephonyManager;
    RelativeLayout topBar, bottomBar;
    TextView nameLabel;
    SensorManager sensorManager;
    ImagePagerAdapter pagerAdapter;
    TrickyViewPager pager;
    /**
     * Only the image-type entries of MainActivity.items, in their original order; the pager
     * adapter counts and loads from this list.
     */
    ArrayList items;
    /**
     * Rotation angles in degrees, indexed like items; onCreate replaces this list with zeros, and
     * the rotate buttons add or subtract 90 for the current index.
     */
    ArrayList rotations = new ArrayList<>();
    CheckBox shuffleCheck;
    FrameLayout slideshowButton, pauseButton, shuffleButton;
    Sensor sensor;
    int screenWidth, screenHeight;
    /**
     * Index into items of the page being acted on; onCreate overwrites it when an item's name
     * matches the "name" extra, and scrolling, the arrows and the slideshow move it.
     */
    int position = MainActivity.selectedPosition;

    boolean shuffleEnabled;
    Random random;
    /**
     * Extra milliseconds added to the slideshow period while shuffle is on (2000 or 0). It is read
     * only when a slideshow starts.
     */
    int shuffleDelay = 0;
    /**
     * A cancelled java.util.Timer cannot schedule again, so starting a slideshow always replaces
     * this with a new Timer.
     */
    Timer slideshowTimer = new Timer();
    /**
     * Milliseconds between slideshow steps, from the "interval" preference.
     */
    int slideInterval;
    TimerTask slideshowTask;
    /**
     * Assigned only in onCreate, so later removals from items do not change it.
     */
    int imageCount;
    /**
     * 0 goes to the home screen, 1 goes home and then launches the saved package, 2 goes home and
     * then opens the saved URL; read from the "selectedPos" preference.
     */
    int faceDownAction;
    String mimeType, url;
    PowerManager powerManager;
    /**
     * Set to true by the first face-down reading and never reset here, so the face-down action
     * runs at most once per activity instance.
     */
    boolean faceDownHandled;
    ViewPager.PageTransformer pageTransformer = new AlphaPageTransformer();
    private SensorEventListener sensorListener = new FaceDownListener();

    /**
     * Static entry point used from RestoreImageTask's worker thread; the whole restore runs off
     * the UI thread.
     */
    static void restoreItem(ViewImageActivity activity, File file) {
        activity.restoreFile(file);
    }

    /**
     * Shares a copy rather than the vault file itself: the copy goes under the download path in
     * Android/data/<package>/.noMedia with the source's file name, and ShareImageTask then opens
     * the chooser on it.
     */
    private void shareImage(String url) {
        // Copy the image into a hidden folder and share that copy
        File folder = new File(StoragePaths.getDownloadPath(getApplicationContext())
                + "/Android/data/" + getPackageName() + "/.noMedia");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        new ShareImageTask(url, folder.getAbsolutePath() + "/" + new File(url).getName()).execute();
    }

    /**
     * Only turns the on-screen view. The stored angle in rotations is what GlideTransform receives
     * when instantiateItem builds the page again.
     */
    private void rotateImage(String source, float angle, ImageView imageView) {
        imageView.setRotation(angle);
    }

    /**
     * Moves one vault file to the restore folder, copying it and then deleting the original,
     * falling back to FileUtils.moveFile if the copy throws. It runs on a worker thread, so the
     * failure toast is posted with runOnUiThread.
     */
    private void restoreFile(File file) {
        String path = file.getAbsolutePath();
        String lowerName = file.getName().toLowerCase();
        // A name without a dot is all base name, with no extension.
        String name = lowerName.lastIndexOf(".") < 0 ? lowerName : lowerName.substring(0, lowerName.lastIndexOf("."));
        // Example: "Trip.JPG" becomes lowerName "trip.jpg", name "trip" and ext "jpg"; "notes"
        // gives name "notes" and ext "".
        String ext = lowerName.lastIndexOf(".") < 0 ? "" : lowerName.substring(lowerName.lastIndexOf(".") + 1, lowerName.length());

        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")) {
            mimeType = "image/*";
        } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mkv") || ext.equals("wmv")) {
            mimeType = "video/*";
        } else if (ext.equals("txt")) {
            mimeType = "";
        } else {
            mimeType = "";
        }

        // Keeps the file's path under the vault by swapping the vault prefix for the restore
        // folder, so subfolders are recreated under restoreDir.
        File target = new File(path.replace(AppConfig.vaultPath, AppConfig.restoreDir));
        if (!target.getParentFile().exists())
            target.getParentFile().mkdirs();

        // On a name clash the file goes straight into restoreDir, without the subfolder, as
        // name_timestamp.ext; because the name is lowercased, "Trip.JPG" becomes
        // "trip_<timestamp>.jpg".
        if (target.exists()) {
            target = new File(AppConfig.restoreDir, name + "_" + AppUtils.timeStamp() + (ext.length() > 0 ? "." + ext : ""));
        }
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(target);

            byte[] buf = new byte[1024];
            int available = in.available();
            long progress = 0;
            int len;
            // Copies in 1024-byte chunks until read returns -1.
            while ((len = in.read(buf)) != -1) {
                progress = progress + len;
                String percent = (int) (progress * 100 / available) + "";
                out.write(buf, 0, len);
            }

            out.flush();
            out.close();
            in.close();

            // now try delete original file
            if (!file.delete()) {
                FileUtils.deleteQuietly(file);
            }

            if (mimeType.length() > 2) {
                AppUtils.scanFile(getApplicationContext(), target, mimeType);
            }
        } catch (Exception e) {
            // Any exception in the copy path, including one from file.delete() or the scan, lands
            // here and tries a whole-file move instead.
            try {
                FileUtils.moveFile(file, target);

                if (mimeType.length() > 2) {
                    AppUtils.scanFile(getApplicationContext(), target, mimeType);
                }
            } catch (final IOException moveError) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ViewImageActivity.this, getResources().getString(R.string.restore_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        String localeCode = FileHelper.getLanguageCode(newBase);
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, localeCode));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause:
                // Stops both the pending task and its timer thread; the slideshow button comes
                // back so a new Timer can be started.
                slideshowTask.cancel();
                slideshowTimer.cancel();

                slideshowButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                break;

            case R.id.btn_slideshow:
                // Hides the bars first so the slideshow shows only the pager.
                if (topBar.getVisibility() == View.VISIBLE) {
                    toggleOverlay();
                }
                pager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));

                slideshowTimer = new Timer();
                slideshowTask = new SlideshowTask();
                // The first step comes after slideInterval, then repeats every slideInterval +
                // shuffleDelay; with the default 2 s interval and shuffle on, that is a 2000 ms
                // first delay and a 7000 ms... period of 4000 ms.
                slideshowTimer.scheduleAtFixedRate(slideshowTask, slideInterval, slideInterval + shuffleDelay);

                slideshowButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                break;

            case R.id.rlExport:
                // Falls back to a folder named after the app inside the download path when no
                // restore folder has been chosen yet.
                if (AppConfig.restoreDir == null) {
                    AppConfig.restoreDir = StoragePaths.getDownloadPath(getApplicationContext()) + "/" + getResources().getString(R.string.app_name);
                }

                // names and dirs are parallel lists: the label at an index in the chooser maps to
                // the path at the same index, which DirectoryClickListener reads back by position.
                ArrayList names = new ArrayList();
                ArrayList dirs = new ArrayList();
                names.add("Timer folder (internal memory)");
                dirs.add(AppConfig.restoreDir);

                // Index 1, when present, is the second storage volume. Removing
                // "/Android/data/<package>/files" from, say,
                // /storage/XXXX/Android/data/<package>/files/Timer leaves /storage/XXXX/Timer; the
                // contains check adds the entry only if that removal took effect.
                File[] folders = ContextCompat.getExternalFilesDirs(getApplicationContext(), "Timer");
                if (folders != null && folders.length > 1) {
                    String path = new File(folders[1], "").getAbsolutePath().replace("/Android/data/" + getPackageName() + "/files", "");
                    if (!path.contains(getPackageName())) {
                        names.add("Timer folder (external sdcard)");
                        dirs.add(path);
                    }
                }

                final Dialog dgOptions = new Dialog(this, R.style.CustomDialogTheme);
                View chooserView = getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
                TextView chooserTitle = chooserView.findViewById(R.id.textView1);
                chooserTitle.setTypeface(AppUtils.typeface);
                ListView lvDirs = chooserView.findViewById(R.id.lvDirs);
                DirListAdapter adapter = new DirListAdapter(names, dirs, getApplicationContext());
                lvDirs.setAdapter(adapter);
                lvDirs.setOnItemClickListener(new DirectoryClickListener(dgOptions, dirs));
                dgOptions.setContentView(chooserView);
                dgOptions.show();
                break;

            case R.id.rlBack:
                onBackPressed();
                break;

            case R.id.flRLeft:
                // Pages are tagged "iv" + index in instantiateItem, which is how the view of the
                // current page is found here.
                ImageView leftView = pager.findViewWithTag("iv" + position);
                String leftPath = ((FileItem) items.get(position)).path;
                float leftRotation = (float) rotations.get(position);
                // Angles accumulate without wrapping: two left turns from 0 store -180.
                leftRotation -= 90f;
                rotations.set(position, leftRotation);
                rotateImage(leftPath, leftRotation, leftView);
                break;

            case R.id.flRRight:
                ImageView rightView = pager.findViewWithTag("iv" + position);
                String rightPath = ((FileItem) items.get(position)).path;
                float rightRotation = (float) rotations.get(position);
                rightRotation += 90f;
                rotations.set(position, rightRotation);
                rotateImage(rightPath, rightRotation, rightView);
                break;

            case R.id.flShare:
                shareImage(((FileItem) items.get(position)).path);
                break;

            case R.id.rlDelete:
                final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                View deleteView = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                dialog.setContentView(deleteView);
                deleteView.findViewById(R.id.rlConfirm).setOnClickListener(new DeleteConfirmListener(dialog));
                deleteView.findViewById(R.id.rlCancel).setOnClickListener(new CancelListener(dialog));
                dialog.show();
                break;

            case R.id.btnPrevious:
                // Shuffle picks from 0 to imageCount - 2 with nextInt(imageCount - 1), so the last
                // image is never chosen at random; the guard on position > 0 still applies first.
                if (position > 0) {
                    if (shuffleEnabled) {
                        position = random.nextInt(imageCount - 1);
                    } else {
                        position = position - 1;
                    }
                    pager.setCurrentItem(position);
                }
                break;

            case R.id.btnNext:
                // Stops at the last index when not shuffling; with shuffle on, the next index is
                // random in the same 0 to imageCount - 2 range.
                if (position < imageCount - 1) {
                    if (shuffleEnabled) {
                        position = random.nextInt(imageCount - 1);
                    } else {
                        position = position + 1;
                    }
                    pager.setCurrentItem(position, true);
                }
                break;

            case R.id.flShuffle:
                // Only flips the checkbox; ShuffleToggleListener updates shuffleEnabled and
                // shuffleDelay in response.
                shuffleCheck.setChecked(!shuffleCheck.isChecked());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while images are viewed; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_pager);
        instance = this;
        random = new Random();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The pref is stored in seconds, so a value of 2 gives 2000 ms.
        slideInterval = prefs.getInt("interval", 2) * 1000;
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        shuffleCheck = (CheckBox) findViewById(R.id.btnShuffle);

        shuffleCheck.setOnCheckedChangeListener(new ShuffleToggleListener());

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String curName = getIntent().getStringExtra("name");
        findViewById(R.id.rlBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.rlExport).setOnClickListener(this);
        findViewById(R.id.rlDelete).setOnClickListener(this);

        slideshowButton = (FrameLayout) findViewById(R.id.btn_slideshow);
        slideshowButton.setOnClickListener(this);

        pauseButton = (FrameLayout) findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);

        items = new ArrayList();
        // The name check runs for every item, image or not, and takes the index of the last image
        // added so far; when the matching item is an image, that is its own index in the filtered
        // list.
        for (FileItem item : (ArrayList<FileItem>) MainActivity.items) {
            if (item.type == AppConfig.imageType) {
                items.add(item);
            }
            if (item.name.equals(curName)) {
                position = items.size() - 1;
            }
        }

        rotations = new ArrayList();
        // The loop runs from 0 through items.size() inclusive, so every index of items has a
        // starting angle of 0.
        for (int i = 0; i <= items.size(); i++) {
            rotations.add(0f);
        }

        imageCount = items.size();

        pager = (TrickyViewPager) findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(this);
        pager.setPageTransformer(true, pageTransformer);
        pagerAdapter = new ImagePagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        // The pager lock state is restored only from a saved "isLocked" value; a fresh start
        // leaves the pager as it was created.
        if (savedInstanceState != null) {
            pager.setLocked(savedInstanceState.getBoolean("isLocked", false));
        }
        pager.setCurrentItem(position);
        nameLabel = (TextView) findViewById(R.id.tv_imagename);
        topBar = (RelativeLayout) findViewById(R.id.rlTop);
        bottomBar = (RelativeLayout) findViewById(R.id.rlBottom);
        // Names longer than 10 characters are cut to 10 plus "..", and any failure, such as an
        // empty list, leaves a blank label.
        try {
            String name = ((FileItem) items.get(position)).name;
            if (name.length() > 10) {
                name = name.substring(0, 10) + "..";
            }
            nameLabel.setText(name);
        } catch (Exception e) {
            nameLabel.setText("");
        }
        try {
            // The listener is registered only when the face-down feature is enabled; a missing
            // accelerometer throws at get(0) and is swallowed, so the feature is then off.
            if (prefs.getBoolean("faceDown", false)) {
                faceDownAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {}

        findViewById(R.id.flRLeft).setOnClickListener(this);
        findViewById(R.id.flRRight).setOnClickListener(this);
        findViewById(R.id.flShare).setOnClickListener(this);
        shuffleButton = (FrameLayout) findViewById(R.id.flShuffle);
        shuffleButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A slideshow still running when the viewer closes (back, for one) ends with it.
        slideshowTimer.cancel();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
        // Position and label follow scrolling rather than selection. pagePosition is the left page
        // of the pair being dragged, so they update during the drag.
        position = pagePosition;
        // Same 10-character cut as in onCreate: "holiday_photo.jpg" shows as "holiday_ph..".
        try {
            String name = ((FileItem) items.get(pagePosition)).name;
            if (name.length() > 10) {
                name = name.substring(0, 10) + "..";
            }
            nameLabel.setText(name);
        } catch (Exception e) {
            nameLabel.setText("");
        }
    }

    @Override
    public void onPageSelected(int pagePosition) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers again after onStop unregistered; sensorManager is non-null only when onCreate
        // set up face-down handling.
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        // One second after leaving the foreground, LockCheckTask checks for a call, another app or
        // a screen-off state and closes the viewer.
        if (telephonyManager != null) {
            new Timer().schedule(new LockCheckTask(), 1000);
        }
        super.onStop();
    }

    /**
     * Fades both bars out when the top bar is visible and in otherwise; fillAfter holds the end
     * alpha, and the listeners switch visibility to GONE or VISIBLE only when the animation ends.
     */
    public void toggleOverlay() {
        Animation out = AnimationUtils.loadAnimation(instance, android.R.anim.fade_out);
        Animation in = AnimationUtils.loadAnimation(instance, android.R.anim.fade_in);
        out.setFillAfter(true);
        in.setFillAfter(true);
        out.setAnimationListener(new FadeOutListener());
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.startAnimation(out);
            bottomBar.startAnimation(out);
        } else {
            topBar.startAnimation(in);
            bottomBar.startAnimation(in);
        }
    }

    /**
     * Copies the image on a worker thread behind a non-cancellable progress dialog, then schedules
     * cleanup and opens the share chooser on the UI thread.
     */
    class ShareImageTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progress;

        private final String sourcePath;
        private final String destPath;

        ShareImageTask(String sourcePath, String destPath) {
            this.sourcePath = sourcePath;
            this.destPath = destPath;
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // A failed copy is only logged, and onPostExecute still runs.
                FileUtils.copyFile(new File(sourcePath), new File(destPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                // schedule cleanup of the shared copy after 5 minutes
                PendingIntent cleanupIntent;
                // From Android 12 (S) a PendingIntent must state its mutability, so that branch
                // passes FLAG_MUTABLE; both use request code 520, so a later share reuses the same
                // PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    cleanupIntent = PendingIntent.getService(getApplicationContext(), 520,
                            new Intent(getApplicationContext(), ClearCacheService.class),
                            PendingIntent.FLAG_MUTABLE);
                } else {
                    cleanupIntent = PendingIntent.getService(getApplicationContext(), 520,
                            new Intent(getApplicationContext(), ClearCacheService.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // 5 * 60 * 1000 = 300000 ms, so ClearCacheService is started five minutes after
                // the share, waking the device if needed.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 60 * 1000), cleanupIntent);

                progress.dismiss();

                // The copy is exposed through this app's FileProvider authority (package name +
                // ".provider") so the receiving app can read it by content URI.
                Uri uri = FileProvider.getUriForFile(ViewImageActivity.this,
                        getPackageName() + ".provider", new File(destPath));

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share image using"));
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(ViewImageActivity.this);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.preparing));
            progress.show();
        }
    }

    /**
     * Deletes the file in the background behind a horizontal progress dialog; the result of
     * delete() is not checked, and the item is removed from the lists either way.
     */
    public class DeleteImageTask extends AsyncTask<Void, Void, Void> {

        FileItem item;
        ProgressDialog progress;

        public DeleteImageTask(FileItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            new File(item.path).delete();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            } catch (Exception e) {
            }
            // Drops the item (the pager must hear of it before its next layout), tells the main
            // screen, then closes the viewer.
            items.remove(item);
            pagerAdapter.notifyDataSetChanged();
            MainActivity.activeInstance.onFileDeleted(item);
            finish();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(ViewImageActivity.this);
            progress.setTitle(getResources().getString(R.string.please_wait));
            progress.setMessage(getResources().getString(R.string.it_takes_a_while_depending_on_file_size));
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.show();
            super.onPreExecute();
        }
    }

    /**
     * Builds one view per item on demand; each page's view object is its own key, which
     * isViewFromObject checks by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter(Context context) {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            String file = ((FileItem) items.get(position)).path;
            // GIFs are detected by a lowercase "gif" suffix on the path and get a plain ImageView
            // with an animated Glide load and no rotation; other paths get a ZoomImageView whose
            // Glide load applies the stored angle from rotations.
            if (file.endsWith("gif")) {
                ImageView imageView = new ImageView(getApplicationContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Glide.with(getApplicationContext()).asGif()
                        .load(file).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(imageView);
                ((ViewPager) container).addView(imageView);
                imageView.setTag("iv" + position);
                return imageView;
            } else {
                ZoomImageView imageView = new ZoomImageView(ViewImageActivity.this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Glide.with(getApplicationContext()).load(file)
                        .transform(new GlideTransform(ViewImageActivity.this.getApplicationContext(), (Float) rotations.get(position)))
                        .into(imageView);
                ((ViewPager) container).addView(imageView);
                imageView.setTag("iv" + position);
                return imageView;
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Restores the current item on a worker thread, then updates the lists and closes the viewer
     * on the UI thread.
     */
    class RestoreImageTask extends AsyncTask<Void, Void, Void> {

        FileItem item;

        public RestoreImageTask(FileItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            restoreItem(ViewImageActivity.this, new File(item.path));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A failed restore leaves the file in the vault (restoreFile has told the user), so
            // the item stays and the viewer stays open.
            if (new File(item.path).exists()) {
                return;
            }
            // After the worker thread's restore the item leaves the pager's list (told to the
            // pager, which checks its count on layout) and the viewer closes.
            items.remove(item);
            pagerAdapter.notifyDataSetChanged();
            MainActivity.activeInstance.onFileExported(item);
            try {
                AppUtils.scanFile(getApplicationContext(), new File(item.path), "image/*");
            } catch (Exception e) {
            }
            finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Fades pages by distance from centre: position 0 gives alpha 1, ±0.5 gives 0.3 + 0.7 × 0.5 =
     * 0.65, ±1 gives 0.3, and pages further off are fully transparent.
     */
    class AlphaPageTransformer implements ViewPager.PageTransformer {

        private float minAlpha = 0.3f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(minAlpha + (1 - minAlpha) * (1 - Math.abs(position)));
            }
        }

    }

    class CancelListener implements View.OnClickListener {
        private final Dialog dialog;
        CancelListener(Dialog dialog) { this.dialog = dialog; }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    class DeleteConfirmListener implements View.OnClickListener {
        private final Dialog dialog;
        DeleteConfirmListener(Dialog dialog) { this.dialog = dialog; }

        /**
         * Reads position when the user confirms, not when the dialog opened, so the item deleted
         * is the current page at that moment.
         */
        @Override
        public void onClick(View v) {
            new DeleteImageTask((FileItem)items.get(position)).execute();
            dialog.dismiss();
        }
    }

    class DirectoryClickListener implements AdapterView.OnItemClickListener {
        private final Dialog dialog;
        private final ArrayList dirs;
        DirectoryClickListener(Dialog dialog, ArrayList dirs) {
            this.dialog = dialog;
            this.dirs = dirs;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            dialog.dismiss();
            AppConfig.restoreDir = (String) dirs.get(pos);
            if (AppConfig.restoreDir == null) {
                AppConfig.restoreDir = StoragePaths.getDownloadPath(getApplicationContext()) + "/" + getResources().getString(R.string.app_name);
            }
            File fileFolder = new File(AppConfig.restoreDir);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            try {
                new RestoreImageTask((FileItem)items.get(position)).execute();
            } catch (Exception e) {}
        }
    }

    class FadeOutListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Acts once when the device lies screen down, which shows as z acceleration near -9.8 m/s².
     */
    class FaceDownListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                float z = event.values[2];
                // True only for z strictly between -10 and -9; a z reading between 9 and 10
                // (screen up) can never satisfy the second part anyway.
                if (!(z > 9f && z < 10f) && (z > -10f && z < -9f)) {
                    if (!faceDownHandled) {
                        faceDownHandled = true;

                        if (faceDownAction == 1) {
                            // Go home, then open the chosen app
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            AppUtils.launchApp(getApplicationContext(), getPackageManager(),
                                    prefs.getString("Package_Name", null));

                        }
                        if (faceDownAction == 2) {
                            // Launch url
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            // A missing "URL_Name" gives null, the parse or launch throws, and the
                            // catch below swallows it after the home screen has already been
                            // shown.
                            url = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        if (faceDownAction == 0) {
                            // Go to the home screen
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Runs on a Timer thread one second after onStop. When a call is active or another package is
     * in the foreground, both this viewer and the main activity finish.
     */
    class LockCheckTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (AppUtils.isCallActive(telephonyManager)
                        || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {

                    MainActivity.activeInstance.finish();
                    finish();
                }
                // When the screen is off, ClockActivity6 is started before both activities finish;
                // an exception from either check is only logged.
                if (!AppUtils.isScreenOn(powerManager)) {

                    startActivity(new Intent(getApplicationContext(), ClockActivity6.class));
                    MainActivity.activeInstance.finish();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ShuffleToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Shows the new shuffle state to the user; the 2000 ms extra delay only affects
            // slideshows started after the change.
            MessageUtils.show(ViewImageActivity.this, getString(R.string.shuffle_images) + " " + getString(isChecked ? R.string.on : R.string.off));
            shuffleEnabled = isChecked;
            shuffleDelay = isChecked ? 2000 : 0;
        }
    }

    /**
     * Fires on the Timer thread and hands each step to the UI thread, since the pager and buttons
     * can only be changed there.
     */
    class SlideshowTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new SlideshowStep());
        }

        class SlideshowStep implements Runnable {

            @Override
            public void run() {
                    // Once position reaches imageCount, the step moves it back to the last index,
                    // stops the timer, shows the bars again and swaps the buttons back.
                    if (position >= imageCount) {
                        position--;
                        slideshowTask.cancel();
                        slideshowTimer.cancel();
                        if (topBar.getVisibility() != View.VISIBLE) {
                            toggleOverlay();
                        }
                        slideshowButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    } else {
                        if (shuffleEnabled) {
                            try {
                                // Random jumps use the same 0 to imageCount - 2 range as the arrow
                                // buttons; a single-image list makes nextInt(0) throw, which the
                                // catch absorbs.
                                position = random.nextInt(imageCount - 1);
                                pager.setCurrentItem(position, true);
                            } catch (Exception e) {
                            }
                        } else {
                            // Post-increment shows the page at the current position and then
                            // advances the index for the next tick; onPageScrolled also writes
                            // position while the page scrolls.
                            pager.setCurrentItem(position++, true);
                        }
                    }
            }
        }
    }
}
