/*
 * Receives single or multiple items shared from other apps and hides them in app-private storage.
 * Images and videos are resolved to file paths and moved by MoveFilesTask into the folder held in
 * AppConfig.vaultPath. Audio and application types are streamed through the ContentResolver by
 * CopyFilesTask into a per-mediaType folder under the files directory. When a task succeeds it
 * shows a count and then, once an interstitial ad callback fires, a bottom sheet offering to
 * delete the originals. On Android R and later that deletion goes through a MediaStore delete
 * request whose result (request code 101) closes the activity; older versions delete the file
 * directly and purge its MediaStore row.
 */
package krk.timerlock.timervault;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdCallback;
import ads.AdFlags;
import ads.AdManager;
import ads.FileHelper;
import ads.MediaFileDeleter;
import ads.UiHelper;

import gallery.MediaListHelper;
import utils.UriPathResolver;
import media.MediaItem;
import utils.AppUtils;
import utils.MessageUtils;
import dialogs.BottomSheetDialog;
import config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;

public class HideActivity extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Subfolder name for CopyFilesTask output; onCreate sets it to "audio" or "file" before
     * starting that task, which reads it on the background thread.
     */
    String mediaType;
    int position=0;
    private FirebaseAnalytics analytics;
    /**
     * Status line that both tasks overwrite with "N Files Successfully Added to Vault" on success.
     */
    TextView countView;
    AdManager adManager;
    public HideActivity() {
    }

    /**
     * Deletes MediaStore Files rows whose DATA column equals the file's canonical path, falling
     * back to the absolute path when canonicalisation throws. Every exception is swallowed, so a
     * failing resolver leaves the row in place without stopping the caller.
     */
    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        try {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {

                canonicalPath = file.getAbsolutePath();
            }
            Uri uri         = MediaStore.Files.getContentUri("external");
            int count       = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
            if (count == 0) {
                // retry with the non-canonical path in case the media store indexed that one
                     if(!file.getAbsolutePath().equals(canonicalPath)) {
                    resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                }
            }
        } catch (Exception ignored) {


        }
    }

    /**
     * Compares canonical paths against the app's dataDir plus a trailing separator, so a sibling
     * directory whose name merely starts with the dataDir name does not match. A null path gives
     * false; an IOException gives true, so MoveFilesTask drops any path it cannot resolve.
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(dataDir);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Logs a select_content analytics event whose name and content_type are built from the class
     * name; any failure is ignored so analytics never blocks the hide flow.
     */
    private void logSelectEvent(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "" + getClass().getName() + "");
            analytics.logEvent(("select_content" + getClass().getName() + ""), bundle);
        } catch (Exception e){

        }
    }




    // Copies source into target byte by byte, then removes the source.
    private void moveFile(File source, File target) throws IOException {

        try {

            InputStream in = new FileInputStream(
                    source);
            OutputStream out = new FileOutputStream(
                    target);


            // Data is streamed in 1024-byte chunks, and the source is deleted only after both
            // streams are closed. If File.delete fails, deleteQuietly makes a second attempt whose
            // outcome is ignored, so the source can remain while the copy exists.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {

                out.write(buf, 0, len);
            }


            out.flush();
            out.close();


            in.close();

            if(!source.delete()){
                FileUtils.deleteQuietly(source);
            }

        } catch (Exception e ) {
            throw e;
        }


    }

    /**
     * Request code 101 is the one requestDeletePermission uses, so the activity finishes whether
     * the user approved or denied the system delete dialog; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while a copy or move runs, since both tasks can take a while on
        // large files.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_hide);
        UiHelper.applyStatusBarStyle(this, getWindow());
        countView = findViewById(R.id.textCount);
        AppUtils.init(this.getApplicationContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        logSelectEvent(this.getApplicationContext());
        // Static vault path read by MoveFilesTask on its worker thread, so it has to be assigned
        // before any task is started below.
        AppConfig.vaultPath = getFilesDir() + "/locker1762";

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();


        // Types other than image, video, audio and application, or a missing type, start no task
        // and leave the activity showing its empty layout.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {

                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // The shared Uri is converted to a file path and listed through MediaListHelper;
                // only the first returned entry is moved.
                List<MediaItem> mediaItems = MediaListHelper.listFromPath(UriPathResolver.getPathFromUri(getApplicationContext(), uri));

                ArrayList<MediaItem> media = new ArrayList<>();
                media.add(mediaItems.get(0));
                // An empty subFolder places the file directly inside vaultPath.
                new MoveFilesTask(media, "").execute();

            } else if (type.startsWith("video/")) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                List<MediaItem> mediaItems = MediaListHelper.listFromPath(UriPathResolver.getPathFromUri(getApplicationContext(), uri));
                ArrayList<MediaItem> media = new ArrayList<>();
                media.add(mediaItems.get(0));
                new MoveFilesTask(media, "").execute();

            } else if (type.startsWith("audio/")) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                mediaType ="audio";
                // Audio is copied from the Uri's stream instead of being moved by path; mediaType
                // decides the destination subfolder.
                new CopyFilesTask(new Uri[]{uri}).execute();
            } else if (type.startsWith("application/")) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                mediaType ="file";
                new CopyFilesTask(new Uri[]{uri}).execute();
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                ArrayList<MediaItem> media = new ArrayList<>();

                for (Uri uri : uris) {
                    String path = UriPathResolver.getPathFromUri(getApplicationContext(), uri);
                    // Each Uri is resolved separately into a MediaItem with id 0. A null path
                    // survives MoveFilesTask's filter, because isInAppDataDir returns false for
                    // null, and then makes doInBackground stop with false.
                    media.add(new MediaItem(0l, MediaListHelper.mediaTypeOf(path), path));
                }



                new MoveFilesTask(media, "").execute();
            } else if (type.startsWith("video/")) {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                ArrayList<MediaItem> media = new ArrayList<>();

                for (Uri uri : uris) {
                    String path = UriPathResolver.getPathFromUri(getApplicationContext(), uri);
                    media.add(new MediaItem(0l, MediaListHelper.mediaTypeOf(path), path));

                }

                new MoveFilesTask(media, "").execute();
            } else if (type.startsWith("audio/")) {


                mediaType ="audio";
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                new CopyFilesTask(uris).execute();
            } else if (type.startsWith("application/")) {

                mediaType ="file";
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                new CopyFilesTask(uris).execute();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While this screen is visible adsLoaded is held false (see onStart); on destroy it is
        // restored from the isLoadOnResume preference, defaulting to true.
        AdFlags.adsLoaded = prefs.getBoolean("isLoadOnResume", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdFlags.adsLoaded = false;
    }


    /**
     * Queries the MediaStore Files table for rows whose DATA equals the path and returns the _ID
     * of the last matching row. It returns 0 when nothing matches or the cursor is null.
     */
    public long getMediaIdByPath(String path, Context context) {
        long id = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] whereArgs = new String[]{path};
        String where = MediaStore.MediaColumns.DATA + "=?";
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns._ID}, where, whereArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
            }
        }
        return id;
    }

    /**
     * Only on Android R and later: the system shows its own confirmation for the listed content
     * Uris, and the answer arrives in onActivityResult with code 101. Below R, and when sending
     * the intent fails, nothing happens and the activity stays open.
     */
    public void requestDeletePermission(List uriList, int position) {
        this.position=position;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent deleteRequest = MediaStore.createDeleteRequest(getContentResolver(), uriList);
            try {
                startIntentSenderForResult(deleteRequest.getIntentSender(), 101,
                        null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {

            }
        }
    }

    /**
     * Builds the delete-or-keep sheet for one source path, but shows it only after the ad callback
     * returns, whether or not the ad succeeded.
     */
    public void confirmDeleteSingle(final String uriString){
        final BottomSheetDialog.BottomSheetBuilder actionBuilder= new BottomSheetDialog.BottomSheetBuilder(this)
                .setStyle(BottomSheetDialog.DialogStyle.BOTTOM_SHEET)
                .setTitle(getResources().getString(R.string.Delete_theme))
                .setMessage(getResources().getString(R.string.Delete_theme_confirmation))
                .addButton(getResources().getString(R.string.delete), -1, Color.RED, BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                List uris = new ArrayList();
                                // The id is looked up by file path and appended to the Audio
                                // external content Uri; an unmatched path yields id 0, producing a
                                // Uri ending in "/0".
                                long id =getMediaIdByPath(uriString, getApplicationContext());
                                uris.add(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)));
                                requestDeletePermission(uris,0);
                            } else {
                                // Below R the path string is parsed as a Uri and resolved to a
                                // File by FileHelper. After a successful delete, its MediaStore
                                // row is removed as well; the activity finishes either way.
                                if(FileHelper.getFileFromUri(HideActivity.this,(Uri.parse(uriString))).exists()) {
                                    boolean deleted;
                                    deleted= FileHelper.getFileFromUri(HideActivity.this,(Uri.parse(uriString))).delete();
                                    if (deleted) {
                                        removeFromMediaStore(getContentResolver(), FileHelper.getFileFromUri(HideActivity.this, (Uri.parse(uriString))));
                                    }
                                }
                                finish();
                            }
                        } catch (Exception e) {

                        }
                    }
                }).addButton(getString(R.string.not_now), -1, getResources().getColor(R.color.green), BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Choosing not to delete keeps the originals and just closes the screen.
                        finish();
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
        adManager.showFullOnOtherScreen(HideActivity.this, "HideFull", new AdCallback() {
            @Override
            public void onResult(boolean success) {
                actionBuilder.show();
            }
        });

    }

    /**
     * Same flow as confirmDeleteSingle over every moved item. On R and later, every id is
     * collected into one system delete request, so the user confirms all of them at once.
     */
    public void confirmDeleteMultiple(final ArrayList<MediaItem> items){
        final BottomSheetDialog.BottomSheetBuilder actionBuilder= new BottomSheetDialog.BottomSheetBuilder(this)
                .setStyle(BottomSheetDialog.DialogStyle.BOTTOM_SHEET)
                .setTitle(getResources().getString(R.string.Delete_theme))
                .setMessage(getResources().getString(R.string.Delete_theme_confirmation))
                .addButton(getResources().getString(R.string.delete), -1, Color.RED, BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                List uris = new ArrayList();
                                for (MediaItem item:items) {
                                    long id = getMediaIdByPath(item.getPath(), getApplicationContext());
                                    // The intent's type is non-null here because onCreate only
                                    // starts a task when it is. Video shares use the Video table;
                                    // everything else uses the Images table.
                                    uris.add(Uri.withAppendedPath(getIntent().getType().startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)));
                                }
                                requestDeletePermission(uris, 0);
                            } else {
                                // An exception on any item stops the remaining deletions but still
                                // reaches finish; the outer catch also finishes.
                                try {
                                    for (MediaItem item:items) {
                                        if(FileHelper.getFileFromUri(HideActivity.this,(Uri.parse(item.getPath()))).exists()){
                                            boolean deleted=FileHelper.getFileFromUri(HideActivity.this,(Uri.parse(item.getPath()))).delete();
                                            if(deleted) {
                                                removeFromMediaStore(getContentResolver(),FileHelper.getFileFromUri(HideActivity.this,(Uri.parse(item.getPath()))));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                finish();
                            }
                        } catch (Exception e) {
                            finish();
                        }

                    }
                }).addButton(getString(R.string.not_now), -1, getResources().getColor(R.color.green), BottomSheetDialog.ButtonPosition.POSITIVE, BottomSheetDialog.TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
        // Uses a different ad placement name from confirmDeleteSingle.
        adManager.showFullOnOtherScreen(HideActivity.this, "ClockFull", new AdCallback() {
            @Override
            public void onResult(boolean success) {
                actionBuilder.show();
            }
        });

    }

    @SuppressLint("StaticFieldLeak")
      class MoveFilesTask extends AsyncTask<Void, Integer, Boolean> {
        ArrayList items;
        String subFolder;
        NumberProgressBar progressBar;
        TextView countLabel;
        ProgressDialog progressDialog;
        int processedCount;
        boolean renamed;

           public MoveFilesTask(ArrayList media, String subFolder) {
            items = new ArrayList();
            for (Object obj : media) {
                if (!isInAppDataDir(((MediaItem) obj).getPath())) {
                    items.add(obj);
                }
            }
            this.subFolder = subFolder;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HideActivity.this);
            View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            countLabel = (TextView) view.findViewById(R.id.tvCount);
            progressBar = (NumberProgressBar) view.findViewById(R.id.progressBar1);
            // Maximum is the filtered item count, matching the values processedCount reaches.
            progressBar.setMax(items.size());
            progressDialog.show();
            // ProgressDialog installs its own layout when first shown, so the custom view is set
            // after show() to replace it.
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Label shows progress out of the filtered total, for example "2/3"; the bar reads the
            // same processedCount that was published.
            countLabel.setText(values[0] + "/" + items.size());
            progressBar.setProgress(processedCount);
            super.onProgressUpdate(values);
        }

        protected Boolean doInBackground(Void... params) {
            publishProgress(0);
            for (Object obj : items) {
                MediaItem item = (MediaItem) obj;
                String filePath = item.getPath();
                // a shared Uri that names no file cannot be moved
                if (filePath == null) {
                    return false;
                }

                // Counted before the move starts, so with 3 items the label reads 1/3, 2/3 and 3/3
                // as each file begins.
                publishProgress(++processedCount);

                File from = new File(filePath);
                // Destination is vaultPath + subFolder + "/" + original name; the folder is
                // created on demand before the first move.
                File to = new File(AppConfig.vaultPath + subFolder + "/" + from.getName());
                File folder = new File(AppConfig.vaultPath + subFolder);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                try {
                    FileUtils.moveFile(from, to);
                } catch (FileExistsException ex) {
                    // a file with that name is already in the vault: add a suffix before the extension
                    String[] parts = to.getName().split("\\.(?=[^\\.]+$)");
                    // The split happens at the last dot only, so "IMG.1.jpg" becomes ["IMG.1",
                    // "jpg"] and the target becomes "IMG.1_<suffix>.jpg".
                    String newName = parts[0] + "_" + AppUtils.uniqueSuffix();
                    to = new File(to.getParent() + "/" + newName + "." + parts[1]);
                    renamed = true;
                    try {
                        FileUtils.moveFile(from, to);
                    } catch (IOException e) {

                        try {

                            // If the renamed move also fails, a plain stream copy followed by
                            // source deletion is tried; a failure there ends the whole task with
                            // false.
                            moveFile(from,to);
                        } catch (IOException copyException) {

                            return false;
                        }
                    }
                } catch (IOException ex) {
                    // Any other move failure falls back to the same manual copy. Files moved
                    // before a failure stay in the vault, because the task stops without rolling
                    // them back.
                    try {

                        moveFile(from,to);
                    } catch (IOException copyException) {

                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * On success the dialog is dismissed, the count is shown and the originals are offered for
         * deletion. On failure the result is RESULT_CANCELED, a toast is shown and the activity
         * closes.
         */
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            if (done) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                countView.setText(items.size()+" Files Successfully Added to Vault");
                confirmDeleteMultiple(items);
            }else {
                setResult(RESULT_CANCELED);
                MessageUtils.showToast(HideActivity.this, "Error getting files.try again");
                finish();
            }
        }
    }

    /**
     * Copies each shared Uri's bytes into filesDir/<audio_dir>/<mediaType>/, reporting percent
     * progress, and asks MediaFileDeleter to delete each source after its copy. fileName and
     * sourcePath are overwritten per item, so after the loop they describe the last Uri processed,
     * which is the one offered for deletion.
     */
    private class CopyFilesTask extends AsyncTask<Void, String, Boolean> {
        String fileName = null;
        String sourcePath = null;
        ProgressDialog progressDialog;

        ArrayList uris;

        public CopyFilesTask(Uri[] uris) {
            // The array is copied into a mutable list; the other constructor keeps the caller's
            // list.
            this.uris = new ArrayList(Arrays.asList(uris));
        }

        public CopyFilesTask(ArrayList uris) {

            this.uris = uris;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(HideActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Hide File");
            progressDialog.setMessage("Hiding Please wait...");
            progressDialog.show();
        }

        protected void onProgressUpdate(String... progresses) {
            super.onProgressUpdate(progresses);
            // Progress travels as a percent string and is parsed back to an int for the dialog.
            progressDialog.setProgress(Integer.parseInt(progresses[0]));
        }

        protected Boolean doInBackground(Void... args) {
            for (Object item : uris) {
                InputStream inStream = null;
                Uri uri = (Uri) item;

                try {
                    // When the stream cannot be opened inStream stays null; the later read then
                    // throws inside the inner try and the task returns false.
                    inStream = HideActivity.this.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException ex) {

                }

                // For example, with mediaType "audio" the output folder is
                // filesDir/<audio_dir>/audio/, with a trailing separator so fileName can be
                // appended.
                String outPath = HideActivity.this.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + getResources().getString(R.string.audio_dir) + File.separator+mediaType+File.separator;
                OutputStream outStream = null;
                Cursor returnCursor =
                        HideActivity.this.getContentResolver().query(uri, null, null, null, null, null);
                long totalBytes = 0;
                try {
                    if (returnCursor.moveToFirst()) {
                        // The name comes from the resolved file path; failing that, from the Uri
                        // path with "root" removed. Only the part after the last "/" is kept, so
                        // "/storage/Music/a.mp3" gives "a.mp3". sourcePath stays null when
                        // resolution fails.
                        fileName = sourcePath = UriPathResolver.getPathFromUri(getApplicationContext(), uri);
                        if (fileName == null) {
                            fileName = uri.getPath().replace("root", "");
                        }
                        if (fileName != null) {
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        }


                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                        if (!returnCursor.isNull(sizeIndex)) {
                            // Size stays 0 when the provider leaves the column null, and then no
                            // progress is published.
                            totalBytes = Long.parseLong(returnCursor.getString(sizeIndex));
                        }
                        // The cursor is closed here on the normal path; the outer catch closes it
                        // when an exception occurs earlier.
                        returnCursor.close();
                        if (fileName == null) {
                            continue;
                        }

                        File folder = new File(outPath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        try {
                            File file = new File(outPath + fileName);

                            if (file.exists()) {
                                // Same last-dot rename used by MoveFilesTask when a file with that
                                // name already exists in the output folder.
                                String[] parts = fileName.split("\\.(?=[^\\.]+$)");
                                String newName = parts[0] + "_" + AppUtils.uniqueSuffix();
                                fileName = newName + "." + parts[1];

                            }

                            outStream = new FileOutputStream(outPath + fileName);


                            byte[] buffer = new byte[1024];
                            long read = 0;
                            int length;
                            while ((length = inStream.read(buffer)) != -1) {
                                try {
                                    outStream.write(buffer, 0, length);
                                } catch (IOException e) {throw e;}
                                read += length;

                                // the provider may not report a size
                                if (totalBytes > 0) {
                                    // Percent of bytes copied, computed in long arithmetic: 512 of
                                    // 2048 bytes gives 25.
                                    publishProgress("" + (int) ((read * 100) / totalBytes));
                                }


                            }

                            outStream.flush();
                            outStream.close();

                            inStream.close();
                            try {
                                // The source is removed only after the copy is fully written and
                                // closed; a deletion failure is ignored, so the item still counts
                                // as hidden.
                                MediaFileDeleter.deleteMediaFile(HideActivity.this.getApplicationContext(), uri);
                            } catch (Exception ignored){}

                        } catch (FileNotFoundException ex) {
                            Log.e("tag", "" + ex.getMessage());
                            // Any copy failure ends the loop with false; items copied earlier
                            // remain in the output folder.
                            return false;
                        } catch (Exception ex) {
                            Log.e("tag", "" + ex.getMessage());
                            return false;
                        }
                    }
                } catch (Throwable th) {
                    // Catches everything, including errors from the cursor or path resolution, and
                    // fails the whole task.
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                    return false;
                }
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                // The count is the number of Uris received, including any skipped because no name
                // could be derived.
                countView.setText(uris.size()+" Files Successfully Added to Vault");
                // Only the last item's source path is offered for deletion, and it may be null
                // when that path could not be resolved.
                confirmDeleteSingle(sourcePath);
            } else {
                HideActivity.this.finish();
            }
        }
    }
}
