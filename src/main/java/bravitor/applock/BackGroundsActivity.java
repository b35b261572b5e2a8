/*
 * Shows a grid of lock-screen backgrounds and writes the chosen one to lock_bg.jpg in internal
 * storage. onCreate fills the shared backgrounds list in two steps: first from the bg asset
 * folder, then from files already saved under backgroundDir. A worker thread later appends remote
 * items, which addDownloadedItems filters against savedPaths. Tapping a local item decodes it to
 * screen size and passes it to SaveBitmapTask. Tapping a remote item downloads it through
 * ImageDownloader, and BgDownloadListener then turns that entry local in place using
 * selectedIndex. Gallery picks go through CropBgActivity instead, and ad placement follows keys
 * read from the default shared preferences.
 */
package bravitor.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import bravitor.applock.ImageDownloader.DownloadCallback;
import krk.timerlock.timervault.CropBgActivity;
import krk.timerlock.timervault.R;
import ads.AdManager;
import utils.ImageUtils;

public class BackGroundsActivity extends Activity implements
        AdapterView.OnItemClickListener {
    /**
     * Absolute path of the BackGround folder under internal files. It is static and set in
     * onCreate, so BgDownloadListener and addDownloadedItems depend on onCreate having run first.
     */
    public static String backgroundDir;
    BackgroundAdapter adapter;
    AdManager adManager;
    String assetDir;
    /**
     * Absolute paths of the files found in backgroundDir at startup, used to skip remote items
     * that were already downloaded.
     */
    ArrayList<String> savedPaths = new ArrayList<String>();
    /**
     * Backing list of the grid adapter; grid positions index straight into it, and each change
     * here is followed by adapter.notifyDataSetChanged so the grid stays in step.
     */
    ArrayList<BackgroundItem> backgrounds = new ArrayList<BackgroundItem>();
    boolean fromLock;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Position of the remote item whose download was last started. BgDownloadListener reads it
     * back, so a second remote tap before the first download finishes replaces it.
     */
    private int selectedIndex;
    private DownloadCallback downloadCallback = new BgDownloadListener();

    /**
     * A null active network counts as offline, so this is true only when a network exists and
     * reports connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Picks the banner by the AllBanner preference. In ad-adx mode the AdAdxBanner flag (default
     * true) is flipped on every call, so successive openings alternate between the two networks.
     * Any other value, including the missing-key default none, hides the container.
     */
    private void addBannerAd(RelativeLayout relativeLayout) {
        if (prefs.getString("AllBanner", "none").equals("admob")) {
            adManager.showAdmobBanner(this,relativeLayout, AdSize.BANNER, false);
        } else if (prefs.getString("AllBanner", "none").equals("adx")) {
            adManager.showAdxBanner(this,relativeLayout, AdSize.BANNER, false);
        } else if (prefs.getString("AllBanner", "none").equals("ad-adx")) {
            if(prefs.getBoolean("AdAdxBanner", true))
            {
                adManager.showAdmobBanner(this,relativeLayout, AdSize.BANNER, false);
                prefsEditor.putBoolean("AdAdxBanner", false);
            }else {
                adManager.showAdxBanner(this, relativeLayout, AdSize.BANNER, false);
                prefsEditor.putBoolean("AdAdxBanner", true);
            }
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
        prefsEditor.commit();
        prefsEditor.apply();
    }

    /**
     * Loads an interstitial according to SettingFull. In ad-adx mode both are loaded, so whichever
     * one showInterstitialAd picks is ready; unknown values load nothing.
     */
    private void preloadInterstitialAd() {
        if (prefs.getString("SettingFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(BackGroundsActivity.this, this);
        } else if (prefs.getString("SettingFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(BackGroundsActivity.this, this);
        } else if (prefs.getString("SettingFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(BackGroundsActivity.this, this);
            adManager.loadAdxInterstitial(BackGroundsActivity.this, this);
        }
    }

    /**
     * Same alternation as addBannerAd, driven by SettingFullBoth. For example, true shows the
     * first network and stores false, so the next call shows the other one.
     */
    private void showInterstitialAd() {
        if (prefs.getString("SettingFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("SettingFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("SettingFull", "none").equals("ad-adx")) {
            if(prefs.getBoolean("SettingFullBoth", true))
            {
                adManager.showAdmobInterstitial();
                prefsEditor.putBoolean("SettingFullBoth", false);
            }else {
                adManager.showAdxInterstitial();
                prefsEditor.putBoolean("SettingFullBoth", true);
            }
        }
        prefsEditor.commit();
        prefsEditor.apply();
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. A null Uri gives
     * null, and a null cursor falls back to the Uri's own path.
     */
    public String getRealPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        int columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Adds a remote item only if its file name is not already in backgroundDir. For example, a
     * remote .../sky.jpg is skipped when backgroundDir/sky.jpg was listed at startup. An exception
     * ends the loop, but the adapter is still refreshed.
     */
    public void addDownloadedItems(ArrayList<BackgroundItem> items) {
        try {
            for (BackgroundItem item : items) {
                String path = backgroundDir + "/" + new File(item.path).getName();
                if (!savedPaths.contains(path))
                    backgrounds.add(item);
            }
        } catch (Exception e) {
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Saving runs off the UI thread; the task closes the activity when it is done.
     */
    public void saveLockBitmap(Bitmap bitmap) {
        new SaveBitmapTask(bitmap).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 is the gallery pick from GalleryClickListener. The picked path goes to
        // CropBgActivity under the extra "path", and that screen's result returns as 5565.
        if (resultCode == RESULT_OK && requestCode == 1001 && null != data) {
            try {
                String filePath = getRealPathFromUri(data.getData());
                Intent cropIntent = new Intent(
                        getApplicationContext(),
                        CropBgActivity.class);
                cropIntent.putExtra("path", filePath);
                startActivityForResult(cropIntent, 5565);
            } catch (Exception e) {
                Toast.makeText(this, "Error setting gallry background\n try again", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (requestCode == 5565 && resultCode == RESULT_OK) {
            Toast.makeText(this,
                    "Lock Background has been set",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial on back appears only when isBackFull is true; the default is false.
        if(prefs.getBoolean("isBackFull", false))
        {
            showInterstitialAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_grounds);

        findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        // prefs, prefsEditor and adManager must exist before addBannerAd and
        // preloadInterstitialAd, which read and write them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());

        RelativeLayout relativeLayout =findViewById(R.id.adContent);
        addBannerAd(relativeLayout);
        preloadInterstitialAd();
        fromLock = getIntent().getBooleanExtra("fromLock", false);

        ImageUtils.setNightMode(findViewById(R.id.viewNightMode));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size is kept in ImageUtils statics and later bounds the bitmap decode in
        // onItemClick.
        ImageUtils.screenWidth = displayMetrics.widthPixels;
        ImageUtils.screenHeight = displayMetrics.heightPixels;
        assetDir = "bg";
        GridView gridView = findViewById(R.id.gridView1);
        try {
            AssetManager assetManager = getAssets();
            String[] files = assetManager.list(assetDir);
            for (String file : files) {
                backgrounds.add(new BackgroundItem("file:///android_asset/" + assetDir + "/" + file, null, true));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        backgroundDir = getFilesDir().getAbsolutePath() + "/BackGround";
        File dir = new File(backgroundDir);
        // Created on first run so that listFiles has a folder to read.
        if (!dir.exists())
            dir.mkdirs();
        File[] files = dir.listFiles();
        // Saved files are added after the assets, so the assets take the first grid positions.
        for (File file : files) {
            savedPaths.add(file.getAbsolutePath());
            backgrounds.add(new BackgroundItem(file.getAbsolutePath(), null, true));
        }
        adapter = new BackgroundAdapter(this, backgrounds, assetDir);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The network check and remote fetch run on a background thread. Results return to the UI
        // thread because addDownloadedItems changes the adapter's list.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isNetworkAvailable()) {
                    final ArrayList<BackgroundItem> items = new RemoteBackgroundSource().fetchBackgrounds(BackGroundsActivity.this);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            addDownloadedItems(items);
                        }
                    });
                }
            }
        }).start();
        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        // When opened from the lock screen the gallery button is hidden, so only built-in and
        // downloaded images are offered.
        if (fromLock) {
            findViewById(R.id.rlBtnGallery).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlBtnGallery).setOnClickListener(new GalleryClickListener());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        BackgroundItem item = backgrounds.get(position);
        // A remote item is downloaded first and must be tapped again once it is local. A local
        // item is decoded within screen width by screen height minus 100, then saved.
        if (!item.isLocal) {
            selectedIndex = position;
            new ImageDownloader(this, downloadCallback).download(item.path);
        } else {
            Bitmap bitmap = item.path.contains("android_asset") ?
                    ImageUtils.loadAssetBitmap(getApplicationContext(), backgrounds.get(position).path.replace("file:///android_asset/", ""), ImageUtils.screenWidth, ImageUtils.screenHeight - 100) :
                    ImageUtils.loadFileBitmap(item.path, ImageUtils.screenWidth, ImageUtils.screenHeight - 100);
            saveLockBitmap(bitmap);
        }
    }

    @Override
    protected void onPause() {
        // Custom animations are set on pause and resume for leaving and entering this screen.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slideout);
        super.onPause();
    }

    @Override
    protected void onResume() {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
        }
    }

    /**
     * Receives ImageDownloader results for the item at selectedIndex.
     */
    class BgDownloadListener implements DownloadCallback {

        @Override
        public void onDownloaded() {
            BackgroundItem item = backgrounds.get(selectedIndex);
            item.isLocal = true;
            // The new path is backgroundDir plus the remote file name, the same rule
            // addDownloadedItems uses to detect duplicates. thumb is cleared before the grid is
            // refreshed.
            item.path = backgroundDir + "/" + new File(item.path).getName();
            item.thumb = null;
            adapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), "Select again to apply background", Toast.LENGTH_LONG).show();
            showInterstitialAd();
        }

        @Override
        public void onFailed() {
        }
    }

    class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

        private final Bitmap bitmap;

        SaveBitmapTask(Bitmap bmp) {
            bitmap = bmp;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Each save overwrites lock_bg.jpg in internal files at JPEG quality 100; write
                // errors are only logged.
                try (FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(BackGroundsActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void v) {
            Toast.makeText(BackGroundsActivity.this, "Lock Background has been set", Toast.LENGTH_LONG).show();
            // When opened from the lock screen, the caller gets RESULT_OK; otherwise a second
            // toast is shown. In both cases an interstitial may appear and the activity finishes.
            if (fromLock) {
                setResult(Activity.RESULT_OK, new Intent());
            } else {
                Toast.makeText(getApplicationContext(), "Applock background changed", Toast.LENGTH_LONG).show();
            }
            showInterstitialAd();
            finish();
        }
    }
}
