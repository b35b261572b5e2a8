/*
 * Tests how HideActivity handles media shared to it from other apps with ACTION_SEND or
 * ACTION_SEND_MULTIPLE. Each test registers files in FakeMediaStore and shares their content uris.
 * It then builds the activity from that intent, waits for its background work, and checks three
 * things: the vault directory's contents, whether the original file remains, and which uris reach
 * the store's delete-request list once the user taps Delete. The vault and pictures paths are set
 * again before every test, and the fake store is installed fresh each time, so no test sees
 * another's files.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HideActivityTest {
    FakeMediaStore media;
    File vault, pictures;

    @Before
    public void setUp() {
        // The fake store is installed before any activity is built, so that every content-resolver
        // lookup made by HideActivity goes to it.
        media = FakeMediaStore.install();
        vault = new File(RuntimeEnvironment.getApplication().getFilesDir(), "locker1762");
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void aPhotoSharedFromAnotherAppIsHiddenAndItsGalleryCopyAskedToBeDeleted() throws Exception {
        File photo = new File(pictures, "party.jpg");
        // The returned uri is what the share carries, and it is also what the test expects to see
        // among the delete requests.
        Uri uri = media.add(photo, "image/jpeg", 1);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        // Setting the package lets resolveActivity prove that the manifest's share filter routes
        // an image/jpeg send to HideActivity itself.
        share.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HideActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        HideActivity hide = Robolectric.buildActivity(HideActivity.class, share).setup().get();
        // The move runs off the main thread, so the test polls for the vault copy before checking
        // that the gallery file has left.
        Waits.until(() -> new File(vault, "party.jpg").exists());
        assertFalse(photo.exists());
        Waits.clickInDialog(hide.getString(R.string.delete));
        assertEquals(Arrays.asList(uri), media.deleteRequested);
        // Deleting a store entry the app does not own goes through a system confirmation, which
        // shows up here as an intent-sender request that carries this code.
        assertEquals(101, shadowOf(hide).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void aSharedSongIsCopiedIntoTheAudioVault() throws Exception {
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tune.mp3");
        Uri uri = media.add(song, "audio/mpeg", 1);
        // Audio is copied by reading the content stream rather than by moving a path, so the
        // resolver is given bytes to return for this uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new java.io.ByteArrayInputStream("la la".getBytes()));
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HideActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        HideActivity hide = Robolectric.buildActivity(HideActivity.class, share).setup().get();
        File hidden = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                RuntimeEnvironment.getApplication().getString(R.string.audio_dir) + "/audio/tune.mp3");
        // The count view only gets text once the copy has finished, so its first text marks the
        // end of the background work.
        Waits.until(() -> hide.countView.getText().length() > 0);
        assertEquals("la la", new String(java.nio.file.Files.readAllBytes(hidden.toPath())));
        // From API 30 the app may not delete another app's file itself, so the original stays on the device
        Uri original = media.add(song, "audio/mpeg", 1);
        Waits.clickInDialog(hide.getString(R.string.delete));
        assertEquals(Arrays.asList(original), media.deleteRequested);
    }

    @Test
    public void aPhotoThatCannotBeMovedIntoTheVaultIsNotReportedAsHidden() throws Exception {
        // A plain file created where the vault directory should be makes every move into it fail,
        // so the activity must report an error and leave the photo where it was.
        vault.getParentFile().mkdirs();
        vault.createNewFile();
        File photo = new File(pictures, "party.jpg");
        Uri uri = media.add(photo, "image/jpeg", 1);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        HideActivity hide = Robolectric.buildActivity(HideActivity.class, share).setup().get();
        Waits.until(hide::isFinishing);
        assertEquals("Error getting files.try again", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
    }

    @Test
    public void aSharedPhotoWithNoFilePathIsReportedAsAnError() throws Exception {
        // This uri belongs to no store entry the fake knows, so no file path can be found for it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other.app.files/party.jpg"));
        HideActivity hide = Robolectric.buildActivity(HideActivity.class, share).setup().get();
        Waits.until(hide::isFinishing);
        assertEquals("Error getting files.try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSharedVideosGalleryCopyIsAskedToBeDeletedAsAVideo() throws Exception {
        File clip = new File(pictures, "clip.mp4");
        Uri uri = media.add(clip, "video/mp4", 1);
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);
        HideActivity hide = Robolectric.buildActivity(HideActivity.class, share).setup().get();
        Waits.until(() -> new File(vault, "clip.mp4").exists());
        Waits.clickInDialog(hide.getString(R.string.delete));
        assertEquals(Arrays.asList(uri), media.deleteRequested);
    }

    @Test
    public void aSharedNameAlreadyInTheVaultGetsASuffix() throws Exception {
        vault.mkdirs();
        new File(vault, "a.jpg").createNewFile();
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(media.add(new File(pictures, "a.jpg"), "image/jpeg", 1),
                media.add(new File(pictures, "b.jpg"), "image/jpeg", 2)));
        // The shared a.jpg clashes with the existing vault file, while b.jpg does not.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Robolectric.buildActivity(HideActivity.class, share).setup();
        // b.jpg is second in the share, so its arrival is taken as the point where both moves are
        // done.
        Waits.until(() -> new File(vault, "b.jpg").exists());
        String[] names = vault.list();
        Arrays.sort(names);
        assertEquals(3, names.length);
        // After sorting, the names are "a.jpg", "a_<digits>.jpg" and "b.jpg", because '.' sorts
        // before '_'. The renamed copy is therefore always at index 1.
        assertTrue(names[1], names[1].matches("a_\\d+\\.jpg"));
    }
}
