/*
 * Drives ImportActivity the way a user reaches it: MainActivity's add button starts it for a
 * result, and the activity's own buttons then start the gallery pickers, the camera, video
 * recording or the folder dialog. Every setUp builds a fresh MainActivity and ImportActivity from
 * the real request intent, and the pickers reuse the same chain. The album screen starts the grid
 * screen, the grid's result goes back to the album screen, and the album's result goes to
 * ImportActivity. The tests then watch files move between the camera directory, the fake media
 * store and the vault, and finally pass ImportActivity's result back to MainActivity to check the
 * vault list.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import config.AppConfig;
import krk.multiImage.NewImageAlbumActivity;
import krk.multiImage.NewImagePhotoActivity;
import krk.multiVideo.NewVidePhotoActivity;
import krk.multiVideo.NewVideoAlbumActivity;
import media.MediaItem;
import picker.ImagePicker;

/** ImportActivity opened from the vault's add button, as the user does. */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {
    FakeMediaStore media;
    File vault, camera;
    MainActivity main;
    ShadowActivity.IntentForResult importRequest;
    ImportActivity importer;

    @Before
    public void setUp() throws Exception {
        media = FakeMediaStore.install();
        vault = new File(RuntimeEnvironment.getApplication().getFilesDir(), "locker1762");
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // AppConfig.currentPath is static, so a value left by an earlier test would otherwise
        // change which folder MainActivity opens.
        AppConfig.currentPath = null;
        // The preference is committed before MainActivity is built, so the activity already sees
        // it when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("showHinttNew", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_btn).performClick();
        // The intent MainActivity really sent is kept for two uses: building ImportActivity with
        // the same extras, and routing ImportActivity's result back to the matching request in
        // backToVault.
        importRequest = shadowOf(main).getNextStartedActivityForResult();
        importer = Robolectric.buildActivity(ImportActivity.class, importRequest.intent).setup().get();
    }

    /** Hands ImportActivity's result back to the vault list. */
    void backToVault() {
        shadowOf(main).receiveResult(importRequest.intent, shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
    }

    /** Opens a gallery picker, taps the first album and "select all", and returns what the picker hands back. */
    Intent pickAll(int button, Class<? extends Activity> albumScreen, Class<? extends Activity> gridScreen) throws Exception {
        importer.findViewById(button).performClick();
        // The click's effect is posted rather than run at once, so the looper is given time before
        // the started activity is read.
        Waits.idle(100);
        ShadowActivity.IntentForResult albumRequest = shadowOf(importer).getNextStartedActivityForResult();
        assertEquals(albumScreen.getName(), albumRequest.intent.getComponent().getClassName());
        Activity albums = Robolectric.buildActivity(albumScreen, albumRequest.intent).setup().get();
        ListView list = albums.findViewById(R.id.listView);
        // The album list fills its adapter asynchronously, so the test waits for an adapter before
        // tapping the first row.
        Waits.until(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult gridRequest = shadowOf(albums).getNextStartedActivityForResult();
        Activity grid = Robolectric.buildActivity(gridScreen, gridRequest.intent).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        Waits.until(() -> cells.getAdapter() != null);
        grid.findViewById(R.id.rlSelectAll).performClick();
        grid.findViewById(R.id.rlGetSelected).performClick();
        // Results travel back in the same order as on a device: grid to albums, then albums to the
        // importer. The album screen must finish once it has forwarded the grid's choice.
        shadowOf(albums).receiveResult(gridRequest.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertTrue(albums.isFinishing());
        shadowOf(importer).receiveResult(albumRequest.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        // The picked items sit in this intent under ImagePicker.EXTRA_IMAGES, and the caller
        // counts them.
        return shadowOf(albums).getResultIntent();
    }

    Intent pickAllImages() throws Exception {
        return pickAll(R.id.ll_gallery, NewImageAlbumActivity.class, NewImagePhotoActivity.class);
    }

    @Test
    public void picksImagesFromAnAlbumMovesThemIntoTheVaultAndOutOfTheGallery() throws Exception {
        File a = new File(camera, "a.jpg"), b = new File(camera, "b.jpg");
        media.add(a, "image/jpeg", 1);
        media.add(b, "image/jpeg", 2);
        pickAllImages();
        // isMoving must be false as well as both files being present, because the activity is
        // still working until it clears that flag.
        Waits.until(() -> new File(vault, "a.jpg").exists() && new File(vault, "b.jpg").exists() && !importer.isMoving);
        assertFalse(a.exists() || b.exists());
        assertFalse(media.has(a) || media.has(b));
        // Once the move ends, a dialog is shown, and it must be dismissed before the result goes
        // back to the vault list.
        Waits.clickInDialog(importer.getString(R.string.not_now));
        backToVault();
        // MainActivity.items is static, and it reaches two entries once the vault list reloads
        // after receiving the result.
        Waits.until(() -> MainActivity.items.size() == 2);
    }

    @Test
    public void theImagePickerHandsBackAtMostFifteen() throws Exception {
        // Sixteen images are offered so that the cap shows: 16 are selectable, but only 15 come
        // back.
        for (int i = 0; i < 16; i++) media.add(new File(camera, i + ".jpg"), "image/jpeg", i);
        ArrayList<MediaItem> picked = pickAllImages().getParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES);
        assertEquals(15, picked.size());
    }

    @Test
    public void atMostFivePickedVideosAreMovedIntoTheVault() throws Exception {
        // Six videos against a cap of five: five are picked and moved, and 6 − 5 = 1 file stays in
        // the camera directory.
        for (int i = 0; i < 6; i++) media.add(new File(camera, i + ".mp4"), "video/mp4", i);
        ArrayList<MediaItem> picked = pickAll(R.id.ll_vide_gallery, NewVideoAlbumActivity.class, NewVidePhotoActivity.class)
                .getParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES);
        assertEquals(5, picked.size());
        Waits.until(() -> vault.list().length == 5 && !importer.isMoving);
        assertEquals(1, camera.list().length);
    }

    @Test
    public void aPhotoTakenWithTheCameraLandsInTheVaultAndItsGalleryCopyGoes() throws Exception {
        File galleryCopy = new File(camera, "IMG_1.jpg");
        importer.findViewById(R.id.ll_camera).performClick();
        // The gallery copy is added after the camera button is pressed, with the current time,
        // just as a camera app would save its own copy during the capture.
        media.add(galleryCopy, "image/jpeg", System.currentTimeMillis());
        ShadowActivity.IntentForResult capture = shadowOf(importer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo goes to this fixed temporary file, shared with the camera app through the
        // package's FileProvider authority.
        File tmp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Android/data/" + importer.getPackageName() + "/tmp_image.jpg");
        assertEquals(FileProvider.getUriForFile(importer, importer.getPackageName() + ".provider", tmp),
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = new FileOutputStream(tmp)) {
            // A small real JPEG lets the activity decode the photo as it would a camera shot.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A capture with EXTRA_OUTPUT returns no data intent, so the result carries null. The
        // import runs within this call, which is why the checks that follow need no waiting.
        shadowOf(importer).receiveResult(capture.intent, Activity.RESULT_OK, null);
        String[] names = vault.list();
        assertEquals(1, names.length);
        // A camera photo is stored as "Image-<digits>.jpg" rather than under the temporary file's
        // name.
        assertTrue(names[0], names[0].matches("Image-\\d+\\.jpg"));
        assertFalse(tmp.exists());
        assertFalse(galleryCopy.exists() || media.has(galleryCopy));
        assertTrue(importer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
    }

    /** Starts a camera capture and returns the file the camera app is to write the photo to. */
    File startCapture() {
        importer.findViewById(R.id.ll_camera).performClick();
        // This must match the EXTRA_OUTPUT file checked in the first camera test, since the tests
        // write the photo straight to it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Android/data/" + importer.getPackageName() + "/tmp_image.jpg");
    }

    @Test
    public void anImageTakenJustBeforeACaptureStaysInTheGallery() throws Exception {
        File screenshot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots/s.png");
        // Added a minute before the capture starts, so it is older than the capture and must not
        // be treated as the camera's copy.
        media.add(screenshot, "image/png", System.currentTimeMillis() - 60000);
        File tmp = startCapture();
        try (OutputStream out = new FileOutputStream(tmp)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(importer).receiveResult(shadowOf(importer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, vault.list().length);
        assertTrue(screenshot.exists() && media.has(screenshot));
    }

    @Test
    public void aPhotoThatCannotBeMovedIntoTheVaultKeepsItsGalleryCopy() throws Exception {
        // The vault directory is swapped for a plain file, so the photo has nowhere to go and its
        // gallery copy must be kept.
        vault.delete();
        vault.createNewFile();
        File tmp = startCapture();
        File galleryCopy = new File(camera, "IMG_1.jpg");
        media.add(galleryCopy, "image/jpeg", System.currentTimeMillis());
        java.nio.file.Files.write(tmp.toPath(), "photo".getBytes());
        shadowOf(importer).receiveResult(shadowOf(importer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(galleryCopy.exists() && media.has(galleryCopy));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: nothing for a file that is no image
    public void aCapturedPhotoThatCannotBeDecodedIsKeptAsItIs() throws Exception {
        File tmp = startCapture();
        java.nio.file.Files.write(tmp.toPath(), "not a jpeg".getBytes());
        shadowOf(importer).receiveResult(shadowOf(importer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        String[] names = vault.list();
        assertEquals(1, names.length);
        // A file that does not decode as an image is still stored, and its bytes are left exactly
        // as the camera wrote them.
        assertEquals("not a jpeg", new String(java.nio.file.Files.readAllBytes(new File(vault, names[0]).toPath())));
    }

    @Test
    public void aCaptureWhosePhotoIsGoneEndsWithoutACrash() throws Exception {
        File tmp = startCapture();
        // Removing the output file makes the camera report success with no photo behind it.
        tmp.delete();
        shadowOf(importer).receiveResult(shadowOf(importer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(importer.isFinishing());
    }

    @Test
    public void aVideoRecordedWithTheCameraLandsInTheVault() throws Exception {
        File recording = new File(camera, "VID_1.mp4");
        Uri uri = media.add(recording, "video/mp4", System.currentTimeMillis());
        java.nio.file.Files.write(recording.toPath(), "frames".getBytes());
        importer.findViewById(R.id.ll_record_video).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(importer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // Unlike the photo capture, a recording's result carries the recording's store uri as its
        // data.
        shadowOf(importer).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The copy runs in the background, and vault.list() returns null until the vault is a
        // directory, hence the null check.
        Waits.until(() -> vault.list() != null && vault.list().length == 1);
        String name = vault.list()[0];
        // A recording is stored as "Video-<digits>.mp4", and its bytes are copied unchanged.
        assertTrue(name, name.matches("Video-\\d+\\.mp4"));
        assertEquals("frames", new String(java.nio.file.Files.readAllBytes(new File(vault, name).toPath())));
    }

    @Test
    public void aRecordingThatCannotBeCopiedIntoTheVaultStaysInTheGallery() throws Exception {
        vault.delete();
        vault.createNewFile();
        File recording = new File(camera, "VID_1.mp4");
        Uri uri = media.add(recording, "video/mp4", System.currentTimeMillis());
        importer.findViewById(R.id.ll_record_video).performClick();
        shadowOf(importer).receiveResult(shadowOf(importer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        Waits.until(importer::isFinishing);
        assertTrue(recording.exists() && media.has(recording));
    }

    @Test
    public void pickedVideosThatCannotBeMovedAreNotOfferedForDeletion() throws Exception {
        vault.delete();
        vault.createNewFile();
        File clip = new File(camera, "0.mp4");
        media.add(clip, "video/mp4", 1);
        pickAll(R.id.ll_vide_gallery, NewVideoAlbumActivity.class, NewVidePhotoActivity.class);
        Waits.until(importer::isFinishing);
        assertEquals(importer.getString(R.string.error_moving_file), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists() && media.has(clip));
    }

    @Test
    public void anEmptyVideoAlbumIgnoresTheSelectionButtons() throws Exception {
        // An album name with no store entries gives an empty grid. The selection buttons must then
        // do nothing, and in particular must not finish with an empty result.
        Activity grid = Robolectric.buildActivity(NewVidePhotoActivity.class, new Intent().putExtra("albumName", "Empty")).setup().get();
        Waits.until(() -> "0 Video(s)".contentEquals(((android.widget.TextView) grid.findViewById(R.id.tv_count)).getText()));
        grid.findViewById(R.id.rlSelectAll).performClick();
        grid.findViewById(R.id.rlDeselectAll).performClick();
        grid.findViewById(R.id.rlGetSelected).performClick();
        assertFalse(grid.isFinishing());
    }

    @Test
    public void aNewFolderIsNamedWithACapitalAndAnEmptyOrTakenNameIsRefused() throws Exception {
        new File(vault, "Old").mkdirs();
        importer.findViewById(R.id.ll_create_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText1);
        // Whitespace counts as empty, so a name of only spaces gets the "enter a name" message.
        name.setText("  ");
        dialog.findViewById(R.id.rlCreate).performClick();
        assertEquals(importer.getString(R.string.please_enter_folder_name), ShadowToast.getTextOfLatestToast());
        // "old" is refused because "Old" exists, which shows the name check ignores case, and the
        // dialog stays open after the refusal.
        name.setText("old");
        dialog.findViewById(R.id.rlCreate).performClick();
        assertEquals(importer.getString(R.string.error_directory), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("holiday");
        dialog.findViewById(R.id.rlCreate).performClick();
        // The accepted name is stored with a capital first letter: "holiday" becomes "Holiday".
        assertTrue(new File(vault, "Holiday").isDirectory());
        backToVault();
        Waits.until(() -> VaultBrowseTest.names().contains("Holiday"));
    }
}
