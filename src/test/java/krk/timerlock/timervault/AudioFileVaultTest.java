/*
 * Covers the audio and file vaults end to end. A picked song is copied into app-private storage
 * and leaves shared storage and the media index. Files already in the vault are shared, or moved
 * back out to Downloads. FakeMediaStore supplies the media URIs and records delete requests, and
 * Waits is used to wait for the vault's results and to click in its dialog.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The audio and files vaults (TimerVaultActivity), opened from ImportActivity. */
@RunWith(RobolectricTestRunner.class)
public class AudioFileVaultTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field, so install runs once for every test method, since JUnit builds a new
     * instance each time.
     */
    FakeMediaStore media = FakeMediaStore.install();

    TimerVaultActivity open(int button) {
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        importer.findViewById(button).performClick();
        // Lets the click's work run before the started intent is read.
        Waits.idle(100);
        // The vault is built from the very intent ImportActivity started, so it gets whatever
        // extras pick the audio or the file vault.
        return Robolectric.buildActivity(TimerVaultActivity.class, shadowOf(importer).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aPickedSongIsHiddenInTheAudioVaultAndLeavesTheDevice() throws Exception {
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3");
        // Indexed as audio/mpeg; the returned URI is what the picker result hands back.
        Uri uri = media.add(song, "audio/mpeg", 1);
        TimerVaultActivity vault = open(R.id.ll_audio);
        vault.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        // The content behind the URI is two bytes, so the copy in the vault must be two bytes
        // long.
        shadowOf(vault.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{7, 7}));
        // Delivers the picker's RESULT_OK with the song's URI as its data, as the document picker
        // returns it.
        shadowOf(vault).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        GridView grid = vault.findViewById(R.id.gridview);
        // The grid is polled until it shows the one imported entry.
        Waits.until(() -> grid.getAdapter().getCount() == 1);
        // The vault path is the files dir, then TimerVaultAudio/audio, then the original file
        // name.
        assertEquals(2, new File(app.getFilesDir(), "TimerVaultAudio/audio/song.mp3").length());
        assertFalse(song.exists() || media.has(song));
        // From API 30 the app may not delete another app's file itself, so the original stays on the device
        Uri original = media.add(song, "audio/mpeg", 1);
        Waits.clickInDialog(vault.getString(R.string.delete));
        // The delete dialog must request deletion of exactly the re-indexed URI and nothing else.
        assertEquals(Arrays.asList(original), media.deleteRequested);
    }

    @Test
    public void selectedFilesAreSharedAndUnhiddenToDownload() throws Exception {
        // Two files placed straight into the file vault's folder appear without any import.
        File dir = new File(app.getFilesDir(), "TimerVaultAudio/file");
        dir.mkdirs();
        new File(dir, "a.pdf").createNewFile();
        new File(dir, "b.txt").createNewFile();
        TimerVaultActivity vault = open(R.id.ll_file);
        GridView grid = vault.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // A long click on item 0 starts selection mode and a click on item 1 adds it, so both
        // files are selected.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 1, 1);
        vault.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // There is one URI per selected file.
        assertEquals(2, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The selection is made again before unhiding.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 1, 1);
        vault.actionMode.getMenu().performIdentifierAction(R.id.menu_unhide, 0);
        Waits.until(() -> grid.getAdapter().getCount() == 0);
        // Unhidden files land in Downloads under the same TimerVaultAudio/file path they had in
        // the vault.
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TimerVaultAudio/file");
        assertTrue(new File(out, "a.pdf").exists() && new File(out, "b.txt").exists());
    }
}
