package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import krk.multiImage.NewImageAlbumActivity;
import krk.multiImage.NewImagePhotoActivity;
import media.MediaItem;
import picker.ImagePicker;

@RunWith(RobolectricTestRunner.class)
public class GalleryImportTest {
    FakeMediaStore media;
    File vault, camera;

    @Before
    public void setUp() {
        media = FakeMediaStore.install();
        vault = new File(RuntimeEnvironment.getApplication().getFilesDir(), "locker1762/Trips");
        vault.mkdirs();
        AppConfig.currentPath = vault.getPath();
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** Opens the image picker from ImportActivity, taps the album and "select all", and returns what the picker hands back. */
    Intent pickAllImages(ImportActivity importer) throws Exception {
        importer.findViewById(R.id.ll_gallery).performClick();
        Waits.idle(100);
        ShadowActivity.IntentForResult albumRequest = shadowOf(importer).getNextStartedActivityForResult();
        assertEquals(NewImageAlbumActivity.class.getName(), albumRequest.intent.getComponent().getClassName());
        NewImageAlbumActivity albums = Robolectric.buildActivity(NewImageAlbumActivity.class, albumRequest.intent).setup().get();
        ListView list = albums.findViewById(R.id.listView);
        Waits.until(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult photoRequest = shadowOf(albums).getNextStartedActivityForResult();
        NewImagePhotoActivity photos = Robolectric.buildActivity(NewImagePhotoActivity.class, photoRequest.intent).setup().get();
        GridView grid = photos.findViewById(R.id.gridview);
        Waits.until(() -> grid.getAdapter() != null);
        photos.findViewById(R.id.rlSelectAll).performClick();
        photos.findViewById(R.id.rlGetSelected).performClick();
        shadowOf(albums).receiveResult(photoRequest.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertTrue(albums.isFinishing());
        return shadowOf(albums).getResultIntent();
    }

    @Test
    public void picksImagesFromAnAlbumMovesThemIntoTheCurrentFolderAndOutOfTheGallery() throws Exception {
        File a = new File(camera, "a.jpg"), b = new File(camera, "b.jpg");
        media.add(a, "image/jpeg", 1);
        media.add(b, "image/jpeg", 2);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        Intent picked = pickAllImages(importer);
        shadowOf(importer).receiveResult(new Intent(importer, NewImageAlbumActivity.class), Activity.RESULT_OK, picked);
        Waits.until(() -> new File(vault, "a.jpg").exists() && new File(vault, "b.jpg").exists() && !importer.isMoving);
        assertFalse(a.exists() || b.exists());
        assertFalse(media.has(a) || media.has(b));
    }

    @Test
    public void theImagePickerHandsBackAtMostFifteen() throws Exception {
        for (int i = 0; i < 16; i++) media.add(new File(camera, i + ".jpg"), "image/jpeg", i);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        ArrayList<MediaItem> picked = pickAllImages(importer).getParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES);
        assertEquals(15, picked.size());
    }
}
