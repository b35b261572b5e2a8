/*
 * Lists the files kept in a private folder under app storage as a grid and moves files in and out
 * of it: a document picked by the user is copied in (hide), a stored file is copied out to a
 * folder under the download path (unhide), and stored files can also be opened, shared or deleted.
 * A picked document flows from the floating button through onActivityResult into HideFileTask,
 * which returns the original's path so that showDeleteDialog can offer to remove it, on API 30 and
 * later through a MediaStore delete request. Grid positions and adapter selection keys index into
 * the shared files array, so every change to the folder is followed by relisting it and setting a
 * fresh adapter. When a full-screen ad is enabled by preference, each refresh and each back
 * navigation waits for the ad callback. A one-shot accelerometer listener reacts when the device
 * is laid face down by sending the user to the home screen and optionally opening an app or a URL.
 */
package krk.timerlock.timervault;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import ads.AdCallback;
import ads.AdFlags;
import ads.AdManager;
import filelist.FileGridAdapter;
import ads.FileHelper;
import ads.MediaFileDeleter;
import ads.StoragePaths;
import ads.UiHelper;

import com.cocosw.bottomsheet.BottomSheet;
import dialogs.BottomSheetDialog;
import utils.UriPathResolver;
import utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Suppresses lint warnings about calls newer than the minimum SDK; the one MediaStore delete
 * request made here is guarded by a version check in requestDeletePermission.
 */
@SuppressLint("NewApi")
public class TimerVaultActivity extends AppCompatActivity {
    /**
     * Non-null while the multi-select contextual bar is showing; updateSelection uses null to
     * decide whether a new bar must be started.
     */
    androidx.appcompat.view.ActionMode actionMode;
    Toolbar toolbar;
    GridView gridView;
    FileGridAdapter gridAdapter;
    String typeName = "";
    File vaultDir;
    /**
     * Snapshot of the vault folder listing, shared by the adapter, the click handlers and the
     * background tasks; positions and selection keys from the grid index into it, so it is
     * reassigned together with a new adapter after every change to the folder.
     */
    File[] files;
    ImageButton fab;
    RelativeLayout emptyLayout;
    AdManager adManager;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * folderName is the vault subfolder under the audio_dir resource folder in app storage;
     * typeFolder names the subfolder under the download path that unhide writes to; mimeFilter is
     * handed to the adapter and picks the MIME wildcards for sharing and picking.
     */
    String folderName, typeFolder, mimeFilter;
    /**
     * Read from the "selectedPos" preference: 0 sends the user home, 1 also launches the app
     * stored under "Package_Name", 2 also opens the URL stored under "URL_Name"; any other value
     * only marks the gesture as handled.
     */
    public int flipAction;
    SensorManager sensorManager;
    /**
     * Read once in onCreate; it gates registering the sensor listener in onCreate and onResume and
     * unregistering it in onStop.
     */
    boolean faceDownEnabled;
    String urlName;
    boolean urlOpened;
    Sensor sensor;
    boolean hasSensor;
    private SensorEventListener sensorListener;
    /**
     * Set on the first face-down reading and not cleared anywhere in this class, so the face-down
     * action fires at most once per activity instance.
     */
    boolean flipHandled;
    View nightModeView;
    /**
     * Drives the contextual bar that delete, share and unhide the cells picked by long clicks.
     */
    private androidx.appcompat.view.ActionMode.Callback actionModeCallback = new androidx.appcompat.view.ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().
                    inflate(R.menu.action_menu_image, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {

            // Returning false tells the framework the menu did not change, since nothing has to be
            // updated after creation.
            return false;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            // Runs whenever the bar closes, by mode.finish() or by the user; it empties the
            // adapter selection and drops the reference so the next long click starts a fresh bar.
            gridAdapter.clearSelection();
            clearActionMode();
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:

                    // Keys are grid positions into files; the array is not reassigned until after
                    // the loop, so each key still names the file it named when it was selected.
                    SparseBooleanArray selected = gridAdapter.getSelected();
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        files[selected.keyAt(i)].delete();
                    }
                    // Same path as built in onCreate: filesDir, then the audio_dir string, then
                    // folderName.
                    vaultDir = new File(getFilesDir().getAbsolutePath()
                            + File.separator
                            + getApplicationContext().getResources()
                            .getString(R.string.audio_dir) + File.separator + folderName);
                    files = vaultDir.listFiles();
                    // A new adapter is needed because files now points to a new array; the old
                    // selection disappears with the old adapter.
                    gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                    gridView.setAdapter(gridAdapter);
                    // Shows the empty-state layout when the relisted folder holds nothing, for
                    // example after deleting the last three of three files.
                    if (files.length > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    // With this preference on, closing the bar and the toast wait for the ad
                    // manager to report back; otherwise they happen at once.
                    if (prefs.getBoolean("isAccessibilityServicePermission", false)) {
                        adManager.showFullOnOtherScreen(
                                TimerVaultActivity.this, "VaultFull", new AdCallback() {

                                    @Override
                                    public void onResult(boolean isClicked) {
                                        mode.finish();
                                        clearActionMode();
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        mode.finish();
                        clearActionMode();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                    }
                    return true;

                case R.id.menu_share:
                    // Each selected file gets a content URI from the FileProvider registered under
                    // the package name plus ".provider", so receivers can read files that live in
                    // private storage.
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    selected = gridAdapter.getSelected();
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[selected.keyAt(i)]);
                        uris.add(fileUri);
                    }
                    Intent mIntent = new Intent();
                    mIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    mIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared from VaultDroid android app.");
                    if (mimeFilter.equalsIgnoreCase("image")) {
                        mIntent.setType("image/*");
                    } else if (mimeFilter.equalsIgnoreCase("video")) {
                        mIntent.setType("video/*");
                    } else if (mimeFilter.equalsIgnoreCase("audio")) {
                        mIntent.setType("audio/*");
                    } else {
                        mIntent.setType(
                                "*/*");
                    }

                    mIntent.putParcelableArrayListExtra(
                            Intent.EXTRA_STREAM, uris);
                    startActivity(mIntent);
                    mode.finish();
                    clearActionMode();
                    return true;

                case R.id.menu_unhide:
                    // The current selection goes to a background task that copies each selected
                    // file out of the vault and deletes it; the bar is closed right after starting
                    // the task.
                    new UnhideSelectedTask(gridAdapter.getSelected()).execute();
                    mode.finish();
                    TimerVaultActivity.this.clearActionMode();
                    return true;


                default:
                    // Any other menu item only drops the bar reference and reports the click as
                    // not handled.
                    TimerVaultActivity.this.clearActionMode();
                    return false;

            }


        }
    };

    /**
     * Toggles one cell and keeps the contextual bar in step: the first selected cell starts the
     * bar, dropping back to zero selected finishes it, and the title shows the count, for example
     * "3 selected" after three long clicks on different cells.
     */
    private void updateSelection(int position) {
        gridAdapter.toggleSelection(position);
        boolean hasCheckedItems = gridAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null) {

            actionMode = TimerVaultActivity.this.startSupportActionMode(
                    actionModeCallback);
        } else if (!hasCheckedItems && actionMode != null) {

            // Finishing leads to onDestroyActionMode, which clears the adapter selection and the
            // actionMode reference.
            actionMode.finish();
        }

        if (actionMode != null) actionMode.setTitle(
                String.valueOf(gridAdapter
                        .getSelectedCount()) + " selected");
    }

    /**
     * Wraps the base context with the language code from FileHelper before the activity uses any
     * resources, so every string looked up later in this screen comes in that language.
     */
    @Override
    public void attachBaseContext(final Context base) {
        String lang = FileHelper.getLanguageCode(base);
        super.attachBaseContext(FileHelper.wrapContextWithLocale(base, lang));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // 2001 is the request code the floating button uses for the document picker; cancelled
        // picks or empty results are ignored.
        if (requestCode == 2001 && resultCode == RESULT_OK && resultData != null) {
            Uri uri = resultData.getData();
            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ContentResolver resolver = getContentResolver();
            // Takes persistable read and write permission on the picked document before the copy
            // starts, so the background task and the later delete can still reach it.
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            new HideFileTask().execute(uri);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity only finishes inside the ad callback, so leaving this screen depends on the
        // ad manager calling onResult.
        adManager.showFullOnBack(this, "BackFull", new AdCallback() {
            @Override
            public void onResult(boolean isClicked) {
                finish();
            }
        });
    }

    boolean initialized = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar style is applied before the layout is inflated.
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_vault);
        initialized = true;

        AppUtils.initialize(getApplicationContext());
        nightModeView = findViewById(R.id.viewNightMode);
        // Applies the night-mode overlay view from the freshly inflated layout, after AppUtils is
        // initialised with the application context.
        AppUtils.applyNightMode(nightModeView);
        urlOpened = false;
        sensorListener = new FlipSensorListener();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        faceDownEnabled = prefs.getBoolean("faceDown", false);
        flipAction = prefs.getInt("selectedPos", 0);
        // The "Type" extra chooses the mode; without it typeName stays empty, which selects file
        // mode below.
        if (getIntent().hasExtra("Type")) {
            typeName = getIntent().getStringExtra("Type");
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(typeName);

        // Example: Type "audio" (any case) gives folderName "audio", typeFolder "audio" and
        // mimeFilter "audio"; any other value gives "file", "file" and "*". With fakeMode on, the
        // vault folder becomes "fakeaudio" or "fakefile", so a separate set of files is listed,
        // while unhide still targets the same typeFolder.
        if (typeName.equalsIgnoreCase("Audio")) {
            if (fakeMode) {
                folderName = "fakeaudio";
            } else {
                folderName = "audio";
            }
            typeFolder = "audio";
            mimeFilter = "audio";
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.audio));

        } else {
            if (fakeMode) {
                folderName = "fakefile";
            } else {
                folderName = "file";
            }
            typeFolder = "file";
            mimeFilter = "*";
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.file));
        }

        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        TimerVaultActivity.this.setSupportActionBar(toolbar);
        TimerVaultActivity.this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        TimerVaultActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TimerVaultActivity.this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow_unpresed);
        fab = (ImageButton) findViewById(R.id.fab);


        gridView = (GridView) findViewById(R.id.gridview);
        emptyLayout = (RelativeLayout) findViewById(R.id.lout_no_files);

        // Example: in audio mode the vault is filesDir/<audio_dir>/audio; it is created on first
        // launch so that listing it has a folder to read.
        vaultDir = new File(getFilesDir().getAbsolutePath() + File.separator + getResources().getString(R.string.audio_dir)
                + File.separator + folderName);
        if (!vaultDir.exists()) {
            vaultDir.mkdirs();
        }

        files = vaultDir.listFiles();


        gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
        gridView.setAdapter(gridAdapter);

        // A long click starts or extends multi-select; returning true keeps the plain click from
        // firing as well.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {

                updateSelection(position);

                return true;
            }
        });

        if (files.length > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // While the bar is open a plain click toggles the cell like a long click;
                // otherwise it opens a bottom sheet of actions for that one file.
                if (actionMode != null) {

                    updateSelection(position);
                } else {
                    // Stored on the activity because the sheet listener, and the ad callback
                    // inside it, run later and read the position from here.
                    selectedPosition = position;
                    new BottomSheet.Builder(TimerVaultActivity.this, R.style.BottomSheet_Dialog1)
                            .title(getResources().getString(R.string.option))
                            .sheet(R.menu.action_menu)
                            .listener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    switch (which) {

                                        case R.id.menu_delete:
                                            if (prefs.getBoolean("isAccessibilityServicePermission", false)) {
                                                // With the ad preference on, the file is deleted
                                                // only once the ad manager calls back; without it
                                                // the same steps run at once.
                                                adManager.showFullOnOtherScreen(
                                                        TimerVaultActivity.this, "VaultFull", new AdCallback() {

                                                            @Override
                                                            public void onResult(boolean isClicked) {
                                                                // Deletes by position into the files array as it was
                                                                // when the sheet was opened, then relists and
                                                                // rebuilds the adapter.
                                                                files[selectedPosition].delete();
                                                                vaultDir = new File(getFilesDir().getAbsolutePath()
                                                                        + File.separator
                                                                        + getResources().getString(R.string.audio_dir) + File.separator + folderName);
                                                                files = vaultDir.listFiles();
                                                                gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                                                                gridView.setAdapter(gridAdapter);
                                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                                                                if (files.length > 0) {
                                                                    emptyLayout.setVisibility(View.GONE);
                                                                } else {
                                                                    emptyLayout.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        });
                                            } else {
                                                files[selectedPosition].delete();
                                                vaultDir = new File(getFilesDir().getAbsolutePath()
                                                        + File.separator
                                                        + getResources().getString(R.string.audio_dir) + File.separator + folderName);
                                                files = vaultDir.listFiles();
                                                gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                                                gridView.setAdapter(gridAdapter);
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                                                if (files.length > 0) {
                                                    emptyLayout.setVisibility(View.GONE);
                                                } else {
                                                    emptyLayout.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            break;

                                        case R.id.menu_open:

                                            // Opens the file through a FileProvider URI with a
                                            // read grant so the viewer can read private storage;
                                            // the MIME type comes from the provider, and a missing
                                            // handler ends in a toast.
                                            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[selectedPosition]);
                                            Intent i = new Intent();
                                            i.setAction(android.content.Intent.ACTION_VIEW);
                                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            i.setDataAndType(fileUri, getContentResolver().getType(fileUri));
                                            try {
                                                startActivity(i);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(TimerVaultActivity.this, getResources().getString(R.string.no_application_found), Toast.LENGTH_LONG).show();
                                            }

                                            break;

                                        case R.id.menu_share:
                                            // Shares one file with ACTION_SEND, typed by the
                                            // provider's MIME type for that URI; a missing handler
                                            // ends in a toast.
                                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[selectedPosition]);
                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction(Intent.ACTION_SEND);
                                            shareIntent.setType(getContentResolver().getType(uri));
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                                            try {
                                                startActivity(shareIntent);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(TimerVaultActivity.this, getResources().getString(R.string.no_application_found), Toast.LENGTH_LONG).show();
                                            }

                                            break;

                                        case R.id.menu_unhide:

                                            // Unhide works on the absolute path of the chosen
                                            // file; UnhideFileTask copies it out, deletes the
                                            // vault copy and refreshes the grid.
                                            new UnhideFileTask().execute(files[selectedPosition].getAbsolutePath());

                                            break;

                                    }
                                }
                            }).show();
                }
            }
        });


        // Opens the system document picker, limited to audio in audio mode and to any type
        // otherwise; the picked document comes back in onActivityResult under request code 2001.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mimeFilter.equalsIgnoreCase("audio")) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("audio/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 2001);

                } else {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 2001);
                }

            }
        });


        // Takes the first accelerometer the device reports; an exception here is ignored and
        // leaves hasSensor false and sensor null.
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> list = sensorManager
                    .getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (list.size() > 0) {
                hasSensor = true;
                sensor = list.get(0);
            } else {
                hasSensor = false;
            }
        } catch (Exception e) {
        }
        // Registration happens only when the face-down preference is on; onResume registers again
        // and onStop unregisters.
        if (faceDownEnabled) {
            sensorManager.registerListener(sensorListener, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the global ad flag from the "isLoadOnResume" preference, default true, after
        // onStart had cleared it for the time this screen was visible.
        AdFlags.adsLoaded = prefs.getBoolean("isLoadOnResume", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar arrow goes through onBackPressed, so it follows the same
                // ad-then-finish path as the back key.
                TimerVaultActivity.this.onBackPressed();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Temporary folder under the download path named "temp" plus the audio_dir string; it is
        // created if missing and emptied on each resume.
        File dir = new File(StoragePaths.getDownloadPath(getApplicationContext()), "temp" + getResources().getString(R.string.audio_dir));

        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (dir.isDirectory()) {
            // Deletes only direct children; a child that is itself a non-empty folder stays,
            // because File.delete fails on non-empty directories.
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        }

        // Relisting on every resume picks up changes made while the screen was in the background.
        vaultDir = new File(getFilesDir().getAbsolutePath() + File.separator + getResources().getString(R.string.audio_dir) + File.separator + folderName);
        files = vaultDir.listFiles();

        gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
        gridView.setAdapter(gridAdapter);
        if (files.length > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Re-registers the face-down listener that onStop removed.
        if (faceDownEnabled) {
            sensorManager.registerListener(sensorListener, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared while this screen is started; onDestroy sets it back from preferences.
        AdFlags.adsLoaded = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (faceDownEnabled) {
            // Unregistering whenever the activity stops keeps the sensor from firing while the
            // screen is hidden.
            sensorManager.unregisterListener(sensorListener);
        }

    }

    /**
     * Watches the accelerometer's z axis and performs the chosen face-down action once.
     */
    class FlipSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[2] is the z axis in m/s²: about +9.8 when the device lies face up and about
            // -9.8 when it lies face down.
            float z = event.values[2];
            // z close to -g: the device lies face down
            if (z > -10f && z < -9f) {
                // Only the first reading in the range acts; later readings are ignored because
                // flipHandled stays true.
                if (!flipHandled) {
                    flipHandled = true;
                    if (flipAction == 1) {
                        // A MAIN/HOME intent with NEW_TASK brings up the launcher, hiding this
                        // screen.
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.addCategory("android.intent.category.HOME");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        // After going home, AppUtils launches the package saved under
                        // "Package_Name".
                        AppUtils.launchLockedApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    if (flipAction == 2) {
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.addCategory("android.intent.category.HOME");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        // After going home, the URL saved under "URL_Name" is opened with
                        // ACTION_VIEW and urlOpened records it.
                        urlName = prefs.getString("URL_Name", null);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(urlName)));
                        urlOpened = true;
                        flipAction = 2;
                    }
                    if (flipAction == 0) {
                        // Action 0 only sends the user to the home screen.
                        Intent i = new Intent("android.intent.action.MAIN");
                        i.addCategory("android.intent.category.HOME");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Copies a picked document into the vault: the name comes from the resolved file path, the
     * size from the provider row, progress is reported in percent, and after a full copy the
     * original is removed through MediaFileDeleter. It returns the original's resolved path on
     * success and null whenever any step fails.
     */
    private class HideFileTask extends AsyncTask<Uri, String, String> {
        String fileName = null;
        Uri uri;
        protected String doInBackground(Uri... params) {
            uri = params[0];
            // Ends with a separator, so the file name is appended directly.
            String targetFolder = getApplicationContext().getFilesDir().getAbsolutePath() +
                    File.separator + getResources().getString(R.string.audio_dir)
                    + File.separator + folderName
                    + File.separator;
            InputStream input = null;
            try {
                // If opening fails, input stays null; the later read then throws, the catch below
                // logs it and the task returns null.
                input = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The provider row supplies the size; if it has no first row the task skips the copy
            // and returns null.
            Cursor returnCursor =
                    getContentResolver().query(uri, null, null, null, null);
            long fileSize = 0;
            try {
                if (returnCursor.moveToFirst()) {
                    // Example: a resolved path "/x/Music/song.mp3" keeps "/x/Music/song.mp3" as
                    // sourcePath and trims fileName to "song.mp3"; a null path skips the copy.
                    fileName = UriPathResolver.getPath(getApplicationContext(), uri);
                    String sourcePath = fileName;
                    if (fileName != null) {
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    }
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    // A missing size leaves fileSize at 0, which turns off progress updates in the
                    // copy loop.
                    if (returnCursor.isNull(sizeIndex)) {
                        fileSize = 0;
                    } else {
                        fileSize = Long.parseLong(returnCursor.getString(sizeIndex));

                    }

                    // Closed here on the normal path; the outer catch closes it when a Throwable
                    // escapes before this point.
                    returnCursor.close();
                    if (fileName != null) {
                        File targetDirectoy = new File(targetFolder);
                        if (!targetDirectoy.exists()) {
                            targetDirectoy.mkdirs();
                        }
                        try {
                            // On a name clash the name is split at its last dot: "a.b.mp3" gives
                            // "a.b" and "mp3", so the copy becomes "a.b_<suffix>.mp3". A name with
                            // no dot leaves temp with one element, temp[1] throws, and the task
                            // returns null.
                            if (new File(targetFolder + fileName).exists()) {
                                String[] temp = fileName.split("\\.(?=[^\\.]+$)");
                                fileName = temp[0] + "_" + AppUtils.uniqueSuffix() + "." + temp[1];
                            }
                            OutputStream output = new FileOutputStream(
                                    targetFolder + fileName);
                            byte[] buffer = new byte[1024];
                            int size;
                            long sizeInBytes = 0;

                            try {
                                while ((size = input.read(buffer)) != -1) {
                                    sizeInBytes += size;
                                    // the size column may be missing, then no progress is shown
                                    if (fileSize > 0) {
                                        // Percent is computed in long before the cast: 512 KB
                                        // copied of 2048 KB gives 25.
                                        publishProgress("" + (int) ((sizeInBytes * 100) / fileSize));
                                    }
                                    try {
                                        output.write(buffer, 0, size);
                                    } catch (IOException e) {
                                        throw e;
                                    }
                                }


                                output.flush();
                                output.close();
                                input.close();
                                // The original is removed only after the whole stream has been
                                // written, flushed and closed.
                                MediaFileDeleter.deleteMediaFile(getApplicationContext(), uri);
                                // Returns the full resolved path rather than the trimmed name,
                                // because showDeleteDialog needs the path to find the original.
                                return sourcePath;
                            } catch (FileNotFoundException e) {
                                Log.e("tag", "" + e.getMessage());
                            }
                        } catch (Exception e) {
                            Log.e("tag", "" + e.getMessage());
                        }
                    }
                }
            } catch (Throwable t) {
                if (returnCursor != null) {
                    returnCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog shown in onPreExecute is dismissed first, before any ad or refresh.
            progressDialog.dismiss();

            // With the ad preference on, the refresh and the delete prompt wait for the ad
            // callback; the else branch runs the same steps at once.
            if (prefs.getBoolean("isAccessibilityServicePermission", false)) {
                adManager.showFullOnOtherScreen(TimerVaultActivity.this, "VaultFull", new AdCallback() {

                    @Override
                    public void onResult(boolean isClicked) {
                        vaultDir = new File(getFilesDir().getAbsolutePath()
                                + File.separator
                                + getResources().getString(R.string.audio_dir) + File.separator + folderName);
                        files = vaultDir.listFiles();
                        gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                        gridView.setAdapter(gridAdapter);
                        if (files.length > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            // The delete prompt appears only when the vault list is not empty and
                            // the copy succeeded. It receives the original's path, which
                            // doInBackground returns only then.
                            if (result != null) showDeleteDialog(result);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);

                        }
                    }
                });
            } else {
                vaultDir = new File(getFilesDir().getAbsolutePath()
                        + File.separator
                        + getResources().getString(R.string.audio_dir) + File.separator + folderName);
                files = vaultDir.listFiles();
                gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                gridView.setAdapter(gridAdapter);
                if (files.length > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    if (result != null) showDeleteDialog(result);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Values arrive as strings holding whole percents from 0 to 100, matching the dialog's
            // max.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the shared progressDialog field, which onProgressUpdate and
            // onPostExecute read; it cannot be cancelled, so the user waits for the copy.
            progressDialog = new ProgressDialog(TimerVaultActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getResources().getString(R.string.hide_file));
            progressDialog.setMessage(getResources().getString(R.string.hiding_plz_wait));
            progressDialog.show();
        }
    }

    /**
     * Copies one vault file to <download path>/<audio_dir>/<typeFolder>/, renaming it on a clash,
     * deletes the vault copy and asks the media scanner to index the new file. It always returns
     * null, so onPostExecute only refreshes the grid.
     */
    private class UnhideFileTask extends
            AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {

            String target = params[0];
            String targetFolder = StoragePaths.getDownloadPath(getApplicationContext()) + File.separator + getResources().getString(R.string.audio_dir)
                    + File.separator
                    + typeFolder + File.separator;
            // Example: "/d/files/A/audio/Song.mp3" gives fileName "Song.mp3" and sourcePath
            // "/d/files/A/audio/", used to rebuild the source path below.
            String fileName = target.substring(target.lastIndexOf("/") + 1);
            String sourcePath = target.substring(0, target.lastIndexOf("/") + 1);
            String targetName;
            try {
                File targetDirectoy = new File(targetFolder);
                if (!targetDirectoy.exists()) {
                    targetDirectoy.mkdirs();
                }

                File sourceFile = new File(target);
                // Base and extension come from the lowercased name, so "Song.MP3" clashing with an
                // existing file is copied as "song_<suffix>.mp3", while a name without a clash
                // keeps its case. A name with no dot throws here and the task returns null before
                // copying.
                String fileTitle = sourceFile.getName().toLowerCase();
                String baseFileName = fileTitle.substring(0, fileTitle.lastIndexOf("."));
                String extension = fileTitle.substring(fileTitle.lastIndexOf(".") + 1, fileTitle.length());

                if (new File(targetFolder + fileName).exists()) {
                    targetName = baseFileName + "_" + AppUtils.uniqueSuffix() + "." + extension;
                } else {
                    targetName = fileName;
                }
                // For an empty file the loop below never runs, so the percent division never sees
                // a zero size.
                long fileSize = new File(params[0]).length();
                byte[] buffer = new byte[1024];
                int size;
                long sizeInBytes = 0;

                InputStream input = new FileInputStream(sourcePath + fileName);
                OutputStream output = new FileOutputStream(targetFolder + targetName);

                while ((size = input.read(buffer)) != -1) {
                    sizeInBytes += size;
                    publishProgress(""
                            + (int) ((sizeInBytes * 100) / fileSize));
                    output.write(buffer, 0, size);
                }

                output.flush();
                output.close();
                input.close();
                // The vault copy is removed only after the output is closed; if File.delete fails,
                // deleteQuietly tries again and never throws.
                if (!new File(sourcePath + fileName).delete()) {
                    FileUtils.deleteQuietly(new File(sourcePath + fileName));
                }
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
                return null;
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                return null;
            }
            try {
                // Asks the media scanner to index the new file by its file URI; any failure here
                // is ignored and does not affect the result.
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(new File(targetFolder
                                + targetName))));
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // With the ad preference on, the grid refresh waits for the ad callback; otherwise it
            // runs at once.
            if (prefs.getBoolean("isAccessibilityServicePermission", false)) {
                adManager.showFullOnOtherScreen(TimerVaultActivity.this, "VaultFull", new AdCallback() {
                    @Override
                    public void onResult(boolean isClicked) {
                        vaultDir = new File(getFilesDir().getAbsolutePath()
                                + File.separator
                                + getResources().getString(R.string.audio_dir) + File.separator + folderName);
                        files = vaultDir.listFiles();
                        gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                        gridView.setAdapter(gridAdapter);
                        if (files.length > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);

                        }
                    }
                });
            } else {
                vaultDir = new File(getFilesDir().getAbsolutePath()
                        + File.separator
                        + getResources().getString(R.string.audio_dir) + File.separator + folderName);
                files = vaultDir.listFiles();
                gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                gridView.setAdapter(gridAdapter);
                if (files.length > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same dialog setup as the hide task, titled with the unhide string followed by the
            // current type name.
            progressDialog = new ProgressDialog(TimerVaultActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getResources().getString(R.string.menu_unhide) + typeName);
            progressDialog.setMessage(getResources().getString(R.string.unhiding) + typeName + getResources().getString(R.string.please_wait));
            progressDialog.show();
        }
    }


    /**
     * Unhides every selected cell in turn with the same copy, rename-on-clash and delete steps as
     * UnhideFileTask; a failure on one file is logged and the loop moves on to the next.
     */
    private class UnhideSelectedTask extends AsyncTask<String, String, String> {
        SparseBooleanArray selectedItems;

        public UnhideSelectedTask(SparseBooleanArray items) {
            // Keys are grid positions into files as it stands when doInBackground runs.
            selectedItems = items;
        }

        @Override
        protected String doInBackground(String... params) {
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                // The target folder is rebuilt for every file, so it is created on the first pass
                // if missing.
                String target = files[selectedItems.keyAt(i)].getAbsolutePath();
                String targetFolder = StoragePaths.getDownloadPath(getApplicationContext()) + File.separator + getResources().getString(R.string.audio_dir)
                        + File.separator
                        + typeFolder + File.separator;
                String fileName = target.substring(target.lastIndexOf("/") + 1);
                String sourcePath = target.substring(0, target.lastIndexOf("/") + 1);

                try {
                    File targetDirectoy = new File(targetFolder);
                    if (!targetDirectoy.exists()) {
                        targetDirectoy.mkdirs();
                    }

                    String targetName = fileName;
                    String fileTitle = files[selectedItems.keyAt(i)].getName().toLowerCase();
                    String baseFileName = fileTitle.substring(0, fileTitle.lastIndexOf("."));
                    String extension = fileTitle.substring(fileTitle.lastIndexOf(".") + 1, fileTitle.length());
                    // Same clash rule as UnhideFileTask: the lowercased base plus an underscore, a
                    // unique suffix and the lowercased extension.
                    if (new File(targetFolder + fileName).exists()) {
                        targetName = baseFileName + "_" + AppUtils.uniqueSuffix() + "." + extension;
                    }
                    long fileSize = files[selectedItems.keyAt(i)].length();
                    InputStream input = new FileInputStream(sourcePath + fileName);
                    OutputStream output = new FileOutputStream(targetFolder + targetName);
                    byte[] buffer = new byte[1024];
                    int size;
                    long sizeInBytes = 0;
                    while ((size = input.read(buffer)) != -1) {
                        sizeInBytes += size;
                        // Progress restarts at 0 for each file, so the bar shows the percent of
                        // the current file rather than of the whole batch.
                        publishProgress(""
                                + (int) ((sizeInBytes * 100) / fileSize));
                        output.write(buffer, 0, size);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // The content URI for the new file is taken before the vault copy is deleted
                    // and is then sent to the media scanner.
                    Uri uri = FileProvider.getUriForFile(TimerVaultActivity.this, getPackageName() + ".provider", new File(targetFolder + targetName));

                    if (!new File(sourcePath + fileName).delete()) {
                        FileUtils.deleteQuietly(new File(sourcePath + fileName));
                    }
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (FileNotFoundException e) {
                    Log.e("tag", e.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // With the ad preference on, the grid refresh waits for the ad callback; otherwise it
            // runs at once.
            if (prefs.getBoolean("isAccessibilityServicePermission", false)) {
                adManager.showFullOnOtherScreen(TimerVaultActivity.this, "VaultFull", new AdCallback() {
                    @Override
                    public void onResult(boolean isClicked) {
                        vaultDir = new File(getFilesDir().getAbsolutePath()
                                + File.separator
                                + getResources().getString(R.string.audio_dir) + File.separator + folderName);
                        files = vaultDir.listFiles();
                        gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                        gridView.setAdapter(gridAdapter);
                        if (files.length > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                vaultDir = new File(getFilesDir().getAbsolutePath()
                        + File.separator
                        + getResources().getString(R.string.audio_dir) + File.separator + folderName);
                files = vaultDir.listFiles();
                gridAdapter = new FileGridAdapter(TimerVaultActivity.this, files, mimeFilter);
                gridView.setAdapter(gridAdapter);
                if (files.length > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TimerVaultActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getResources().getString(R.string.menu_unhide) + typeName);
            progressDialog.setMessage(getResources().getString(R.string.unhiding) + typeName + getResources().getString(R.string.please_wait));
            progressDialog.show();
        }
    }

    /**
     * Returns the _id of the last MediaStore row whose _data equals path. It returns 0 when nothing
     * matches or the query returns no cursor.
     */
    public long findMediaId(String path, Context context) {
        long id = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Files.getContentUri("external"), new String[]{"_id"}, "_data" + "=?", new String[]{path}, null);
        if (cursor != null) {
            // Every row is read and each overwrites id, so when several rows share the path the
            // last one wins.
            while (cursor.moveToNext()) {
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
            }
        }
        return id;
    }

    /**
     * Removes MediaStore rows for a file by path: the canonical path is tried first and, only if
     * nothing was deleted and the absolute path differs, the absolute path as well. Any exception
     * is ignored.
     */
    public static void removeMediaEntry(ContentResolver contentResolver, File file) {
        try {
            String path;
            try {
                // Falls back to the absolute path when canonical resolution fails.
                path = file.getCanonicalPath();
            } catch (IOException ignored) {
                path = file.getAbsolutePath();
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            int deleted = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
            if (deleted == 0) {
                String absPath = file.getAbsolutePath();
                if (!absPath.equals(path)) {
                    contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absPath});
                }
            }
        } catch (Exception ignored) {
        }
    }

    String pendingPath = null;
    String lastKey = null;
    String lastPath = null;

    /**
     * On API 30 and later, builds a system delete-confirmation request for the given URIs and
     * launches it with request code 101, storing requestId in pendingIndex; below API 30 it only
     * stores requestId. A failure to send the intent is ignored.
     */
    public void requestDeletePermission(List<Uri> uriList, int requestId) {
        pendingIndex = requestId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent deleteRequest =
                    MediaStore.createDeleteRequest(getContentResolver(), uriList);
            try {
                startIntentSenderForResult(deleteRequest.getIntentSender(),
                        101, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    int selectedPosition = 0;
    boolean fakeMode = false;
    String defaultCode = "2";
    int pendingIndex = 0;
    /**
     * Only drops the reference; it does not finish the mode, so callers that close the bar call
     * mode.finish() themselves.
     */
    public void clearActionMode() {
        if (actionMode != null) {
            actionMode = null;
        }
    }

    /**
     * Offers to delete the original of a file just hidden; fileName is the full path that
     * HideFileTask returned. "Not now" only dismisses the sheet.
     */
    public void showDeleteDialog(String fileName) {
        new BottomSheetDialog.BottomSheetBuilder(this)
                .setStyle(BottomSheetDialog.DialogStyle.ALERT)
                .setTitle(getResources().getString(R.string.Delete_theme))
                .setMessage(getResources().getString(R.string.Delete_theme_confirmation))
                .addButton(getResources().getString(R.string.delete), -1, Color.RED, BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                List<Uri> uris_to_delete = new ArrayList<Uri>();
                                // The media id is looked up by path; if no row matches,
                                // findMediaId returns 0 and the delete request names id 0.
                                long id = findMediaId(fileName, getApplicationContext());
                                uris_to_delete.add(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)));
                                // On API 30 and later the app cannot delete another app's media
                                // directly, so it asks the system to confirm the delete.
                                requestDeletePermission(uris_to_delete, 0);

                            } else {
                                // Below API 30, the path is parsed as a Uri and resolved to a
                                // file. The media row is removed only if that file was really
                                // deleted, and every exception is ignored.
                                if (FileHelper.getFileFromUri(TimerVaultActivity.this, Uri.parse(fileName)).exists()) {
                                    if (FileHelper.getFileFromUri(TimerVaultActivity.this, Uri.parse(fileName)).delete()) {
                                        removeMediaEntry(getContentResolver(), FileHelper.getFileFromUri(TimerVaultActivity.this, Uri.parse(fileName)));
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                })
                .addButton(getResources().getString(R.string.not_now), -1, getResources().getColor(R.color.green), BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .show();
    }
}
