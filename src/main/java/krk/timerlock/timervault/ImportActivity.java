/*
 * Imports media into the vault folder held in AppConfig.currentPath, and opens the app's other
 * vault screens. Taps on the tiles start the camera, the recorder, the image picker or a dialog,
 * most of them only after an interstitial from adManager has finished. onActivityResult then
 * routes each result by its request code. A photo is fixed upright and moved inline. Videos and
 * picked images are moved by AsyncTasks, which set isMoving so that back navigation is refused
 * meanwhile. After a move, the source's MediaStore rows are removed. A delete dialog can then ask
 * the system to delete the originals: on Android R and later through a request with code 101,
 * whose confirmed result finishes the screen.
 */
package krk.timerlock.timervault;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import ads.AdCallback;
import ads.AdFlags;
import ads.AdManager;
import ads.FileHelper;
import ads.UiHelper;
import ads.StoragePaths;

import dialogs.BottomSheetDialog.BottomSheetBuilder;
import dialogs.BottomSheetDialog.ButtonPosition;
import dialogs.BottomSheetDialog.DialogStyle;
import dialogs.BottomSheetDialog.TextAlignment;
import config.AppConfig;
import imaging.ImageSampling;
import media.MediaItem;
import picker.ImagePicker;
import utils.AppUtils;
import utils.MessageUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;

/**
 * Registers itself as the click listener for every import tile, so onClick dispatches on the view
 * id. The static instance field is used as a Context by a toast and an animation load.
 */
public class ImportActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate, so it refers to the most recently created ImportActivity.
     */
    public static ImportActivity instance;
    /**
     * Set to true by both import tasks in onPreExecute and back to false when they finish;
     * onBackPressed shows a toast instead of leaving while it is true.
     */
    boolean isMoving;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    SharedPreferences.Editor prefsEditor;
    AdManager adManager;
    private SharedPreferences prefs;
    /**
     * Holds the type that the last requestMediaDelete call received.
     */
    int deleteResultCode = 0;
    /**
     * The four capture and picker codes, together with 101 and textNoteRequestCode, must stay
     * distinct, because onActivityResult tells results apart only by these values.
     */
    int imageCaptureRequestCode = 111;
    int videoCaptureRequestCode = 222;
    int imageGalleryRequestCode = 333;
    int videoGalleryRequestCode = 444;
    /**
     * When the last image capture was started; only a gallery image taken since then can be the
     * camera's own copy.
     */
    long captureStartTime;
    /**
     * Used when the note editor is started and again when its result arrives; an OK result closes
     * this screen.
     */
    public final int textNoteRequestCode = 147;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy clears the keep-screen-on flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UiHelper.applyStatusBarStyle(this, getWindow());
        setContentView(R.layout.activity_import);
        // onDestroy reads the isLoadOnResume flag from these preferences.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        this.adManager = new AdManager(getApplicationContext());
        AppUtils.init(getApplicationContext());
        // Try to make the storage root readable through a root shell; failures are ignored
        DataOutputStream os = null;
        Process process = null;
        try {
            // Where no su binary exists, exec throws IOException; the first catch then calls close
            // on a still-null os, and that NullPointerException is swallowed by the inner catch.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            // The command runs once the newline is sent; the following exit ends the shell, which
            // lets waitFor return.
            os.writeBytes("chmod 644 " + StoragePaths.getDownloadPath(getApplicationContext()) + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // Blocks the main thread until the root shell exits.
            process.waitFor();
            try {
                os.close();
                process.destroy();
            } catch (Exception e) {
            }
        } catch (Exception e2) {
            try {
                os.close();
                process.destroy();
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                os.close();
                process.destroy();
            } catch (Exception e4) {
            }
            throw th;
        }
        // Set only after the root step, so the static reference is never available before the
        // window and content view exist.
        instance = this;
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // All nine tiles share this activity as listener; the back button in the header uses its
        // own listener.
        findViewById(R.id.ll_camera).setOnClickListener(this);
        findViewById(R.id.ll_gallery).setOnClickListener(this);
        findViewById(R.id.ll_create_folder).setOnClickListener(this);
        findViewById(R.id.ll_create_text).setOnClickListener(this);
        findViewById(R.id.ll_record_video).setOnClickListener(this);
        findViewById(R.id.ll_vide_gallery).setOnClickListener(this);
        findViewById(R.id.ll_audio).setOnClickListener(this);
        findViewById(R.id.ll_contact).setOnClickListener(this);
        findViewById(R.id.ll_file).setOnClickListener(this);
        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        // Removes tmp_image.jpg and tmp_video.mp4 that an earlier capture may have left behind.
        deleteTempFiles();
        try {
            // Makes sure a folder named after the app's name exists under the download path. Any
            // error here is only logged, so the screen still opens.
            File temp = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/" + getResources().getString(R.string.app_name));
            if (!temp.exists()) {
                temp.mkdirs();
            }
            deleteMediaEntry(temp, "*/*");
        } catch (Exception e5) {
            Log.d("main", "Exception Moving file: " + e5);
        }

    }

    /**
     * Sends the header's back button through onBackPressed, so the isMoving guard and the
     * interstitial apply to it too.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View view) {
            ImportActivity.this.onBackPressed();
        }
    }

    /**
     * Builds a Matrix from the EXIF orientation code and returns a transformed copy. Codes outside
     * the seven handled cases, including undefined and normal, return the same bitmap untouched.
     * For example, ORIENTATION_ROTATE_90 on a 4000x3000 bitmap gives a 3000x4000 result. On
     * OutOfMemoryError it shows a toast and returns null, and the caller then keeps the camera's
     * file as it is.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180.0f);
                break;
            // A 180-degree turn followed by a horizontal mirror gives a vertical flip.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            // Transpose is a 90-degree turn followed by a horizontal mirror; transverse below uses
            // -90 degrees instead.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90.0f);
                break;
            default:
                return bitmap;
        }
        try {
            // The last argument turns on bilinear filtering while the rotated or mirrored pixels
            // are resampled.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            showToast(getResources().getString(R.string.tryAgain));
            return null;
        }
    }

    private void deleteMediaEntry(File file, String mimeType) {
        if (mimeType.equals("video/*")) {
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{file.getAbsolutePath()});
        } else {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{file.getAbsolutePath()});
        }
    }

    /**
     * Shows a themed dialog with a name field, a create button and a cancel button. The create
     * listener either closes the screen or leaves the dialog open after showing a toast.
     */
    private void showCreateFolderDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        View alertDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog, null);
        EditText editfield = (EditText) alertDialogView.findViewById(R.id.editText1);
        editfield.setTypeface(AppUtils.typeface);
        // Asks for the soft keyboard to be shown as soon as the dialog appears, so the user can
        // start typing the name right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialogView.findViewById(R.id.rlCreate).setOnClickListener(new CreateFolderClickListener(editfield, dialog));
        alertDialogView.findViewById(R.id.rlCancel).setOnClickListener(new CancelClickListener(dialog));
        dialog.setContentView(alertDialogView);
        dialog.show();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    class CancelClickListener implements View.OnClickListener {
        private final Dialog dialog;

        CancelClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            this.dialog.dismiss();
        }
    }

    /**
     * Creates a folder inside AppConfig.currentPath from the typed name, with the first character
     * upper-cased; "photos" becomes "Photos". Trimming is used only for the emptiness test, so a
     * name made of spaces alone is rejected, while leading or trailing spaces in a real name are
     * kept.
     */
    class CreateFolderClickListener implements View.OnClickListener {
        private final Dialog dialog;
        private final EditText nameInput;

        CreateFolderClickListener(EditText nameInput, Dialog dialog) {
            this.nameInput = nameInput;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            String folderName = this.nameInput.getText().toString();
            if (folderName.trim().length() > 0) {
                File file = new File(AppConfig.currentPath + "/" + (Character.toString(folderName.charAt(0)).toUpperCase() + folderName.substring(1)));
                // If a file or folder of that name already exists, only a toast is shown and the
                // dialog stays open for another name.
                if (file.exists()) {
                    ImportActivity.this.showToast(ImportActivity.this.getString(R.string.error_directory));
                    return;
                }
                // After the folder is made, the result is OK and this screen closes, so the caller
                // can reload its listing.
                file.mkdirs();
                this.dialog.dismiss();
                ImportActivity.this.setResult(RESULT_OK);
                ImportActivity.this.finish();
                return;
            }
            ImportActivity.this.showToast(ImportActivity.this.getString(R.string.please_enter_folder_name));
        }
    }

    /**
     * Removes a file's row from the MediaStore Files table, which covers both images and videos.
     * The canonical path is tried first; only when that deletes nothing and the absolute path
     * differs, for example through a symlinked storage root, is the absolute path tried too. Every
     * exception is swallowed.
     */
    public static void deleteMediaForFile(ContentResolver contentResolver, File file) {
        try {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] selection = new String[]{canonicalPath};
            if (contentResolver.delete(uri, "_data=?", selection) == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri, "_data=?", new String[]{absolutePath});
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Each temp file is deleted in its own try block, so a failure on the image never stops the
     * video from being removed.
     */
    private void deleteTempFiles() {
        File tmp;
        try {
            tmp = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/" + getPackageName() + "/tmp_image.jpg");
            if (tmp.exists()) {
                tmp.delete();
            }
        } catch (Exception e) {
        }
        try {
            tmp = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/" + getPackageName() + "/tmp_video.mp4");
            if (tmp.exists()) {
                tmp.delete();
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Streams src into dst in 1 KB chunks and then deletes src, falling back to
     * FileUtils.deleteQuietly when File.delete fails. Callers use it after moveFile has failed,
     * and treat any IOException thrown here as a failure to move that item.
     */
    private void copyThenDelete(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        while (true) {
            int len = in.read(buf);
            if (len == -1) {
                break;
            }
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        in.close();
        if (!src.delete()) {
            FileUtils.deleteQuietly(src);
        }
    }

    /**
     * Passes no output location, so the recorder chooses where to save and returns a content Uri,
     * which onActivityResult copies into tmp_video.mp4. The directory is created now for that
     * later copy.
     */
    private void startVideoCapture() {
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        File directoryFile = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/" + getPackageName());
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        startActivityForResult(intent, this.videoCaptureRequestCode);
    }

    /**
     * Creates tmp_image.jpg ahead of time and hands the camera a FileProvider Uri for it under the
     * "output" extra, with the authority set to the package name plus ".provider".
     * captureStartTime is stamped just before launch; onActivityResult later uses it to look for
     * the gallery copy.
     */
    private void startImageCapture() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File output = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/" + getPackageName() + "/tmp_image.jpg");
        File directoryFile = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/" + getPackageName());
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        if (!output.exists()) {
            try {
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("output", FileProvider.getUriForFile(this, getPackageName() + ".provider", output));
        captureStartTime = System.currentTimeMillis();
        startActivityForResult(intent, this.imageCaptureRequestCode);
    }

    /**
     * Only on Android R (API 30) and later does this show the system confirmation for deleting the
     * given content Uris. The answer comes back to onActivityResult with request code 101. On
     * older versions, and when the IntentSender fails, nothing happens.
     */
    public void requestMediaDelete(List list, int type) {
        this.deleteResultCode = type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                startIntentSenderForResult(MediaStore.createDeleteRequest(getContentResolver(), list).getIntentSender(), 101, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
            }
        }
    }

    /**
     * Offered after picked images were moved. Delete on Android R and later turns each item's path
     * into an Images content Uri and asks the system to delete them. On older versions it deletes
     * each file that still exists and drops its Files row. Not now finishes the screen with an OK
     * result.
     */
    public void showDeleteImagesDialog(final ArrayList items) {
        new BottomSheetBuilder(this).setDialogStyle(DialogStyle.ALERT).setTitle(getResources().getString(R.string.Delete_theme)).setMessage(getResources().getString(R.string.Delete_theme_confirmation)).addButton(getResources().getString(R.string.delete), -1, Color.RED, ButtonPosition.POSITIVE, TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mdialog, int id) {
                mdialog.dismiss();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        List listUris = new ArrayList<>();
                        for (MediaItem item : (ArrayList<MediaItem>) items) {
                            // getMediaIdForPath returns 0 when no row matches, so such an item
                            // becomes a Uri ending in "/0".
                            long mediaId = ImportActivity.this.getMediaIdForPath(item.getPath(), ImportActivity.this.getApplicationContext());
                            listUris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId)));
                        }
                        // The OK result is set before the system dialog opens, so the finish that
                        // follows code 101 reports success. If the user declines, onActivityResult
                        // sees a non-OK code and only clears the temp files, and the screen stays
                        // open.
                        ImportActivity.this.setResult(RESULT_OK);
                        ImportActivity.this.requestMediaDelete(listUris, 0);
                        return;
                    }
                    try {
                        for (MediaItem item : (ArrayList<MediaItem>) items) {
                            // Each call resolves the same path afresh. The MediaStore row is
                            // removed only when the file delete succeeds.
                            if (FileHelper.getFileFromUri(ImportActivity.this, Uri.parse(item.getPath())).exists()) {
                                if (FileHelper.getFileFromUri(ImportActivity.this, Uri.parse(item.getPath())).delete()) {
                                    File file=FileHelper.getFileFromUri(ImportActivity.this, Uri.parse(item.getPath()));
                                    deleteMediaForFile(ImportActivity.this.getContentResolver(),file );
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Reached even when some deletions failed, because the inner catch swallows
                    // them.
                    ImportActivity.this.setResult(RESULT_OK);
                    ImportActivity.this.finish();
                } catch (Exception e2) {
                    ImportActivity.this.setResult(RESULT_CANCELED);
                    ImportActivity.this.isMoving = false;
                    ImportActivity.this.finish();
                }
            }
        }).addButton(getResources().getString(R.string.not_now), -1, getResources().getColor(R.color.green), ButtonPosition.POSITIVE, TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ImportActivity.this.setResult(RESULT_OK);
                ImportActivity.this.finish();
                dialogInterface.dismiss();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        }).show();
    }

    /**
     * Same flow as showDeleteImagesDialog, except that the content Uris are built on the Video
     * table.
     */
    public void showDeleteVideosDialog(final ArrayList items) {
        new BottomSheetBuilder(this).setDialogStyle(DialogStyle.ALERT).setTitle(getResources().getString(R.string.Delete_theme)).setMessage(getResources().getString(R.string.Delete_theme_confirmation)).addButton(getResources().getString(R.string.delete), -1, Color.RED, ButtonPosition.POSITIVE, TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mdialog, int id) {
                mdialog.dismiss();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        List listUris = new ArrayList<>();
                        for (MediaItem item : (ArrayList<MediaItem>) items) {
                            long mediaId = ImportActivity.this.getMediaIdForPath(item.getPath(), ImportActivity.this.getApplicationContext());
                            listUris.add(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId)));
                        }
                        ImportActivity.this.setResult(RESULT_OK);
                        ImportActivity.this.requestMediaDelete(listUris, 0);
                        return;
                    }
                    try {
                        for (MediaItem item : (ArrayList<MediaItem>) items) {
                            if (FileHelper.getFileFromUri(ImportActivity.this, Uri.parse(item.getPath())).exists()) {
                                if (FileHelper.getFileFromUri(ImportActivity.this, Uri.parse(item.getPath())).delete()) {
                                    File file=FileHelper.getFileFromUri(ImportActivity.this, Uri.parse(item.getPath()));
                                    deleteMediaForFile(ImportActivity.this.getContentResolver(),file );
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    ImportActivity.this.setResult(RESULT_OK);
                    ImportActivity.this.finish();
                } catch (Exception e2) {
                    ImportActivity.this.setResult(RESULT_CANCELED);
                    ImportActivity.this.isMoving = false;
                    ImportActivity.this.finish();
                }
            }
        }).addButton(getString(R.string.not_now), -1, getResources().getColor(R.color.green), ButtonPosition.POSITIVE, TextAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ImportActivity.this.setResult(RESULT_OK);
                ImportActivity.this.finish();
                dialogInterface.dismiss();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        }).show();
    }

    /**
     * Wraps the base context with the language code that FileHelper supplies, so every resource
     * this activity loads uses that language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, FileHelper.getLanguageCode(newBase)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String file;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            deleteTempFiles();
            return;
        }
        // The system delete request from requestMediaDelete was confirmed.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == this.imageCaptureRequestCode) {
            ExifInterface exif;
            file = StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/" + getPackageName() + "/tmp_image.jpg";
            File temp = new File(file);

            try {
                exif = new ExifInterface(file);
            } catch (IOException e1) {
                e1.printStackTrace();
                exif = null;
            }
            // A missing tag, or EXIF that could not be read, gives 0, which rotateBitmap leaves
            // unrotated.
            int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions. The sample size is chosen against the
            // screen width and the screen height minus 100. The decoder treats inSampleSize as a
            // power of two and rounds other values down.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            options.inSampleSize = ImageSampling.calculateInSampleSize(options, AppConfig.screenWidth, AppConfig.screenHeight - 100);
            options.inJustDecodeBounds = false;
            try {
                // The upright, downsampled bitmap overwrites the temp file at JPEG quality 100.
                // Bitmap.compress writes no EXIF tag, so the saved photo no longer depends on one.
                // When decoding or the rotation fails, the camera's file is kept as it is.
                Bitmap decoded = BitmapFactory.decodeFile(file, options);
                Bitmap upright = decoded != null ? rotateBitmap(decoded, orientation) : null;
                if (upright != null) {
                    upright.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(temp));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The name is "Image-" followed by the current time in milliseconds plus ".jpg", so
            // two captures in the same millisecond are the only way to get the same name.
            String name = "Image-" + System.currentTimeMillis() + ".jpg";
            Log.d("sure", AppConfig.currentPath);
            // File accepts a null parent and then uses the child name alone, so building vaultFile
            // before the null check does not throw.
            File vaultFile = new File(AppConfig.currentPath, name);
            if (AppConfig.currentPath != null) {
                try {
                    // Commons IO moveFile renames the file or copies and deletes it, and throws if
                    // the target already exists. Only an IOException is caught here, and it is
                    // only logged.
                    FileUtils.moveFile(temp, vaultFile);
                    deleteMediaEntry(temp, "image/*");
                } catch (IOException e2) {
                    Log.d("main", "Exception Moving file: " + e2);
                }
            } else {
                Toast.makeText(instance, getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
            }
            // The result is OK whether or not the move succeeded.
            setResult(RESULT_OK);
            // Once the photo is in the vault, remove a gallery copy the camera app saved during this
            // capture, within the last few minutes
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "bucket_display_name", "datetaken", "mime_type"}, "datetaken >= ?", new String[]{String.valueOf(captureStartTime)}, "datetaken DESC");
            // The gallery copy is touched only when the vault copy exists, so a failed move never
            // loses the photo.
            if (cursor != null && vaultFile.exists()) {
                try {
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    long fileLifeMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toMinutes(new File(imagePath).lastModified());
                    if (((int) fileLifeMinutes) < 3) {
                        new File(imagePath).delete();
                        deleteMediaEntry(new File(imagePath), "image/*");
                    }
                } catch (Exception e3) {
                }
            }
            finish();
        } else if (requestCode == this.imageGalleryRequestCode) {
            // The picker returns its selection as a parcelable list under "ImagePickerImages";
            // ImportImagesTask moves each entry into the current folder.
            new ImportImagesTask(data.getParcelableArrayListExtra("ImagePickerImages")).execute(new Void[0]);
        } else if (requestCode == this.videoCaptureRequestCode) {
            // Copies the recording from the returned content Uri into tmp_video.mp4. A failure
            // here is only printed, and the task below then reports the failed copy.
            try {
                InputStream inputStream = getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
                File directory = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/" + getPackageName());
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                FileOutputStream tempOutput = new FileOutputStream(new File(directory, "tmp_video.mp4"));
                byte[] buf = new byte[1024];
                while (true) {
                    int len = inputStream.read(buf);
                    // read returns -1 at the end of the stream; the len <= 0 test ends the loop
                    // there as well.
                    if (len <= 0) {
                        break;
                    }
                    tempOutput.write(buf, 0, len);
                }
                inputStream.close();
                tempOutput.close();
            } catch (FileNotFoundException e4) {
                e4.printStackTrace();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            // The copy goes to "Video-" plus the current time in milliseconds plus ".mp4". With
            // fromCapture true, the task also removes the recorder's gallery copy. When
            // currentPath is null, no task starts and the screen stays open.
            File video = new File(StoragePaths.getDownloadPath(getApplicationContext()) + "/Android/data/" + getPackageName() + "/tmp_video.mp4");
            String name = "Video-" + System.currentTimeMillis() + ".mp4";
            File vaultFile = new File(AppConfig.currentPath, name);
            if (AppConfig.currentPath != null) {
                new ImportVideosTask(video, vaultFile, name, true).execute(new Void[0]);
            }
        } else if (requestCode == this.videoGalleryRequestCode) {
            // Picked videos are moved one by one; those that moved are then offered in the delete
            // dialog.
            new ImportVideosTask(data.getParcelableArrayListExtra("ImagePickerImages")).execute(new Void[0]);
        } else if (requestCode==textNoteRequestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.isMoving) {
            showToast(getResources().getString(R.string.file_are_moving));
        } else {
            this.adManager.showFullOnBack(this, "BackFull", new AdCallback() {
                @Override
                public void onResult(boolean adShown) {
                    finish();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_audio:
                adManager.showFullOnOtherScreen(ImportActivity.this, "importFull", new AdCallback() {
                    @Override
                    public void onResult(boolean adShown) {
                        Intent intent = new Intent(ImportActivity.this, TimerVaultActivity.class);
                        intent.putExtra("Type", "Audio");
                        intent.putExtra("FakePasscode", false);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ll_camera:
                // AdFlags.adsLoaded is cleared before handing off to the camera; onDestroy sets it
                // back from the isLoadOnResume preference, which defaults to true.
                AdFlags.adsLoaded = false;
                startImageCapture();
                break;
            case R.id.ll_contact:
                Intent contactVaultIntent = new Intent(this, TimerContactVaultActivity.class);
                contactVaultIntent.putExtra("FakePasscode", false);
                adManager.showFullOnOtherScreen(ImportActivity.this, "importFull", new AdCallback() {
                    @Override
                    public void onResult(boolean adShown) {
                        startActivity(contactVaultIntent);
                    }
                });

                break;
            case R.id.ll_create_folder:
                showCreateFolderDialog();
                break;
            case R.id.ll_create_text:
                Intent intent = new Intent(getApplicationContext(), ViewNoteActivity.class);
                // The note is given a path in the current folder, named with the month
                // abbreviation in the default locale, the day and a 12-hour clock time, and ends
                // in ".txt"; the "isnew" flag tells the editor the note is new.
                intent.putExtra("filePath",AppConfig.currentPath + "/" + new SimpleDateFormat("MMM_d_hh_mm_ss").format(Calendar.getInstance().getTime()) + ".txt");
                intent.putExtra("isnew",true);
                adManager.showFullOnOtherScreen(ImportActivity.this, "importFull", new AdCallback() {
                    @Override
                    public void onResult(boolean adShown) {
                        // Started for a result so that a returned note closes this screen through
                        // textNoteRequestCode.
                        startActivityForResult(intent,textNoteRequestCode);
                    }
                });

                break;
            case R.id.ll_file:
                final Intent fileVaultIntent = new Intent(this, TimerVaultActivity.class);
                fileVaultIntent.putExtra("Type", "File");
                fileVaultIntent.putExtra("FakePasscode", false);
                adManager.showFullOnOtherScreen(ImportActivity.this, "importFull", new AdCallback() {
                    @Override
                    public void onResult(boolean adShown) {
                        startActivity(fileVaultIntent);
                    }
                });
                break;
            case R.id.ll_gallery:
                adManager.showFullOnOtherScreen(ImportActivity.this, "importFull", new AdCallback() {
                    @Override
                    public void onResult(boolean adShown) {
                        // Images only, in folder mode, with up to 15 picks; the result arrives
                        // under imageGalleryRequestCode.
                        ImagePicker.with(ImportActivity.this)
                                .setFolderMode(true).setCameraOnly(false)
                                .setShowCamera(false).setFolderTitle(getResources().getString(R.string.image_album))
                                .setMultipleMode(true).setMaxSize(15).setAlwaysShowDoneButton(true)
                                .setRequestCode(imageGalleryRequestCode).setKeepScreenOn(true).setImageMode(true).setImagesOnly(true)
                                .start();
                    }
                });
                break;
            case R.id.ll_record_video:
                AdFlags.adsLoaded = false;
                startVideoCapture();
                break;
            case R.id.ll_vide_gallery:
                adManager.showFullOnOtherScreen(ImportActivity.this, "importFull", new AdCallback() {
                    @Override
                    public void onResult(boolean adShown) {
                        // Videos with up to 5 picks; the result arrives under
                        // videoGalleryRequestCode and is moved by ImportVideosTask.
                        ImagePicker.with(ImportActivity.this)
                                .setFolderMode(true).setCameraOnly(false)
                                .setShowCamera(false).setFolderTitle(getResources().getString(R.string.video_album))
                                .setMultipleMode(true).setMaxSize(5).setAlwaysShowDoneButton(true)
                                .setRequestCode(videoGalleryRequestCode).setKeepScreenOn(true).setImageMode(false).setImagesOnly(false)
                                .start();
                    }
                });
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clears the flag that onCreate set and restores AdFlags.adsLoaded from the isLoadOnResume
        // preference.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        AdFlags.adsLoaded = this.prefs.getBoolean("isLoadOnResume", true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Moves videos into AppConfig.currentPath in one of two modes. Single mode copies one captured
     * temp file. List mode moves picked MediaItems and drops those that fail from the list, so
     * afterwards the list holds only moved items. A progress dialog shows the count, plus a
     * percentage for a manual copy.
     */
    private class ImportVideosTask extends AsyncTask<Void, Integer, Void> {
        NumberProgressBar progressBar;
        ProgressDialog progressDialog;
        int totalCount;
        TextView tvCountText;
        ArrayList files;
        /**
         * Starts at 1 because it is shown as the number of the item in progress, as in "1/3".
         */
        int currentIndex = 1;
        /**
         * Starts at -1 so that the first published 0 passes the increase test in onProgressUpdate.
         */
        int lastPercent = -1;
        private boolean isSingle;
        private File tmpFile,newfile;
        boolean fromCapture;


        public ImportVideosTask(ArrayList files) {
            this.files = files;
        }

        /**
         * Single mode. The caller passes fromCapture true so that onPostExecute removes the
         * recorder's gallery copy.
         */
        public ImportVideosTask(File tmpFile, File newfile, String pathName, boolean fromCapture) {
            isSingle=true;
            this.tmpFile = tmpFile;
            this.newfile = newfile;
            this.fromCapture=fromCapture;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ImportActivity.this);
            View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            // The custom layout is set after show, so it replaces the layout the ProgressDialog
            // builds while it is being shown.
            progressDialog.show();
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
            progressBar = (NumberProgressBar) view.findViewById(R.id.progressBar1);
            TextView secondaryText = (TextView) view.findViewById(R.id.textView2);
            tvCountText = (TextView) view.findViewById(R.id.tvCount);
            if (isSingle) {
                tvCountText.setText("1/1");
            }else{
                totalCount = files.size();
                tvCountText.setText("1/" + totalCount);

            }
            secondaryText.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.textslidedown));
            // Set on the main thread before doInBackground starts, so back presses are refused for
            // the whole import.
            isMoving = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            int i = 0;
            // Lets the worker thread build toasts: showToast is called from doInBackground on
            // failures, and creating a Toast needs a Looper on the calling thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            if(isSingle){
                // Single mode is started only when currentPath is non-null, so this File can be
                // built.
                File file = new File(AppConfig.currentPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvCountText.setText("1/1");
                    }
                });

                try {
                    // copyFile leaves tmpFile in place; deleteTempFiles in onPostExecute removes
                    // it later.
                    FileUtils.copyFile(tmpFile,newfile );
                } catch (IOException exOne) {

                    // Fall back to a manual copy that reports progress
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        File srFile=tmpFile;
                        File dtFile=newfile;
                        inputStream = new FileInputStream(srFile);
                        outputStream = new FileOutputStream(dtFile);
                        byte[] buffer = new byte[1024];
                        int length;
                        lastPercent = -1;
                        // For a file stream, available gives the bytes left to read, which here is
                        // the whole file. The percentage is 100 times the bytes copied divided by
                        // that size: 5,120,000 of 10,240,000 bytes gives 50. size is a long, so
                        // the product does not overflow.
                        int bytesIn = inputStream.available();
                        long size = 0;
                        this.publishProgress(0);
                        while ((length = inputStream.read(buffer)) != -1) {
                            size += length;
                            if (bytesIn > 0) {
                                this.publishProgress((int) ((100 * size) / bytesIn));
                            }
                            outputStream.write(buffer, 0, length);
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        if (!srFile.delete()) {
                            FileUtils.deleteQuietly(srFile);
                        }
                        deleteMediaEntry(srFile, "video/*");
                    } catch (IOException e) {
                        // The recording was not copied, so its gallery copy must stay.
                        fromCapture = false;
                        showToast(getResources().getString(R.string.error_moving_file));
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e2) {
                        }
                        e.printStackTrace();
                    }
                }

            }
            else {

                // i walks the list while currentIndex feeds the "k/N" label. A failed item is
                // removed, and i is stepped back so the next item is not skipped.
                while (i < files.size()) {
                    String path = ((MediaItem) files.get(i)).getPath();
                    // name is the text after the last slash. A path
                    // with no slash yields the whole path.
                    String name = path.substring(path.lastIndexOf('/') + 1, path.length());
                    File source = new File(path);
                    File target = new File(AppConfig.currentPath + "/" + name);
                    File folder = new File(AppConfig.currentPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvCountText.setText(currentIndex + "/" + totalCount);
                        }
                    });
                    try {
                        // moveFile throws FileExistsException when the folder already holds that
                        // name; the item is then moved under a suffixed name. Other IO errors fall
                        // back to copyThenDelete. If that also fails, a message is shown, the item
                        // is dropped from the list the delete dialog offers, and the loop continues.
                        FileUtils.moveFile(source, target);
                        deleteMediaEntry(source, "video/*");
                    } catch (FileExistsException existsException) {
                        // Append a unique suffix before the extension
                        File renamed;
                        // The regex splits on the last dot only, because the dot must be followed
                        // by non-dot characters up to the end. "clip.v1.mp4" gives "clip.v1" and
                        // "mp4", and the move goes to "clip.v1_" plus the suffix plus ".mp4".
                        String baseName = target.getName().split("\\.(?=[^\\.]+$)")[0];
                        renamed = new File(target.getParent() + "/" + baseName + "_" + AppUtils.getUniqueSuffix() + "." + target.getName().split("\\.(?=[^\\.]+$)")[1]);

                        try {
                            FileUtils.moveFile(source, renamed);
                            deleteMediaEntry(source, "video/*");
                        } catch (IOException exOne) {
                            try {
                                copyThenDelete(source, renamed);
                                deleteMediaEntry(source, "video/*");
                            } catch (IOException copyException) {
                                showToast(getResources().getString(R.string.error_moving_file));
                                // With [a, b, c], a failure on b at i = 1 leaves [a, c]; i drops
                                // to 0 and the i++ below makes it 1, so c is moved next.
                                files.remove(i--);
                            }
                        }

                    } catch (IOException exOne) {
                        try {
                            copyThenDelete(source, target);
                            deleteMediaEntry(source, "video/*");
                        } catch (IOException copyException) {
                            showToast(getResources().getString(R.string.error_moving_file));
                            files.remove(i--);
                        }
                    }

                    currentIndex++;

                    i++;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The bar only moves forward. A drop in the value, which cannot come from one copy
            // because lastPercent is reset to -1 before it, would be ignored.
            if (progress[0] - lastPercent > 0) {
                progressBar.setProgress(progress[0]);
                lastPercent = progress[0];
            }
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            setResult(RESULT_OK);
            isMoving = false;
            if (fromCapture){
                // Remove a gallery copy the camera app saved within the last few minutes
                String imagePath = null;
                // No filter is applied: the newest video by datetaken is taken, and it is deleted
                // only when its last-modified minute is under 5 whole minutes back; a difference
                // of 4 deletes it, 5 keeps it.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "bucket_display_name", "datetaken", "mime_type"}, null, null, "datetaken DESC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    long fileLifeMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toMinutes(new File(imagePath).lastModified());
                    if (((int) fileLifeMinutes) < 5) {
                        new File(imagePath).delete();
                        deleteMediaEntry(new File(imagePath), "video/*");
                    }
                }
            }

            // Picked videos that were moved lead to the delete dialog. A captured video, or a pick
            // of which none could be moved, only clears the temp files and finishes.
            if(!isSingle && !files.isEmpty()){
                showDeleteVideosDialog(files);
            }else{
                deleteTempFiles();
                finish();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Moves picked images into AppConfig.currentPath in order and stops at the first item that can
     * be neither moved nor copied. Items moved before that point stay in the vault. True leads to
     * the delete dialog with the whole list; false closes the screen with a cancelled result and a
     * message.
     */
    private class ImportImagesTask extends AsyncTask<Void, Integer, Boolean> {
        private TextView tvCoutText;
        private int intCount;
        private NumberProgressBar progressBar;
        private ProgressDialog progressDialog;
        private ArrayList<MediaItem> files;
        boolean isDuplicate;

        public ImportImagesTask(ArrayList<MediaItem> items) {
            this.files = items;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ImportActivity.this);
            View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            this.tvCoutText = (TextView) view.findViewById(R.id.tvCount);
            this.progressBar = (NumberProgressBar) view.findViewById(R.id.progressBar1);
            // The bar's maximum is the item count, and its progress is the number of items
            // started.
            this.progressBar.setMax(this.files.size());
            progressDialog.show();
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
            isMoving = true;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            publishProgress(new Integer[]{0});
            for (MediaItem mediaItem : this.files) {
                // The count goes up before each move, so with 3 items the label reads 0/3 and then
                // 1/3, 2/3 and 3/3 as each item starts.
                publishProgress(new Integer[]{++intCount});
                File file = new File(mediaItem.getPath());
                File target = new File(AppConfig.currentPath + "/" + file.getName());
                File folder = new File(AppConfig.currentPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                try {
                    FileUtils.moveFile(file, target);
                    deleteMediaEntry(file, "image/*");
                } catch (FileExistsException e) {
                    isDuplicate = true;

                    // Append a unique suffix before the extension
                    File renamed = new File(target.getParent()+"/"+target.getName().split("\\.(?=[^\\.]+$)")[0]+"_"+AppUtils.getUniqueSuffix()+"." + target.getName().split("\\.(?=[^\\.]+$)")[1]);

                    try {

                        FileUtils.moveFile(file, renamed);
                        deleteMediaEntry(file, "image/*");
                    }catch (IOException exOne){
                        try {
                            copyThenDelete(file, renamed);
                            deleteMediaEntry(file, "image/*");
                        } catch (IOException e2) {
                            // Any item that fails both ways ends the whole task at once; the items
                            // after it are not attempted.
                            return false;
                        }
                    }

                } catch (IOException moveException) {
                    try {
                        copyThenDelete(file, target);
                        deleteMediaEntry(file, "image/*");
                    } catch (IOException e2) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed only on success. On failure the screen finishes, which closes
            // its windows.
            if (result.booleanValue()) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isMoving = false;
                showDeleteImagesDialog(files);
            } else {
                setResult(RESULT_CANCELED);
                isMoving = false;
                MessageUtils.showMessage(ImportActivity.this, getResources().getString(R.string.clock_password_fail));
                finish();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The label uses the published value while the bar reads intCount directly; both count
            // the items started.
            this.tvCoutText.setText(values[0] + "/" + files.size());
            this.progressBar.setProgress(this.intCount);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Looks up a Files row whose _data equals the path exactly and returns its _id parsed as a
     * long. When several rows match, the last one read wins. No match, or a null cursor, returns
     * 0.
     */
    public long getMediaIdForPath(String path, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] selectionArgs = new String[]{path};
        Cursor query = contentResolver.query(contentUri, new String[]{"_id"}, "_data" + "=?", selectionArgs, null);
        long id = 0;
        if (query != null) {
            while (query.moveToNext()) {
                id = Long.parseLong(query.getString(query.getColumnIndex("_id")));
            }
        }
        return id;
    }
}
