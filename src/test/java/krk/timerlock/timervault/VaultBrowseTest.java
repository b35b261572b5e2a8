/*
 * Exercises the vault's file list on MainActivity against a real directory tree under the app's
 * files dir. Each test starts from root, which holds the folder Trips (with beach.jpg) plus a.jpg
 * and b.mp4. AppConfig's static currentPath and vaultPath both point at root. Loading, restoring,
 * sharing and moving finish asynchronously, so every step waits through Waits until
 * MainActivity.items, the disk or the dialogs reach the expected state. The helpers open the list,
 * pick rows by name, open a row's popup menu, and drive the restore folder chooser and the
 * MoveFileActivity picker.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ads.FileItem;
import config.AppConfig;

/** The vault list (MainActivity) as the unlock leaves it: the vault root as current and base folder. */
@RunWith(RobolectricTestRunner.class)
public class VaultBrowseTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The vault root that every test populates; restored is the folder under the public Download
     * directory where restored items are expected to land.
     */
    File root = new File(app.getFilesDir(), "locker1762");
    File restored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Timer Vault");
    ActivityController<MainActivity> controller;
    MainActivity main;
    ListView list;

    @Before
    public void setUp() throws Exception {
        new File(root, "Trips").mkdirs();
        new File(root, "Trips/beach.jpg").createNewFile();
        new File(root, "a.jpg").createNewFile();
        new File(root, "b.mp4").createNewFile();
        // AppConfig holds static state that outlives one test, so both paths are reset here before
        // the activity reads them.
        AppConfig.currentPath = AppConfig.vaultPath = root.getPath();
        AppConfig.restorePath = null;
        // commit() rather than apply() writes the flag synchronously, before MainActivity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showHinttNew", false).commit();
    }

    void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.listView1);
        // Items load asynchronously; the list counts as ready once it holds one entry for every
        // name in root, three with the default setup.
        Waits.until(() -> MainActivity.items.size() == root.list().length);
    }

    /** Opens the named row's menu and taps one of its entries. */
    void menu(String name, int entry) {
        // Lets the rows lay out first; getChildAt(i) matches the item at position i only while the
        // list is not scrolled.
        Waits.idle(100);
        list.getChildAt(names().indexOf(name)).findViewById(R.id.iv_popup).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Picks the first folder the restore chooser offers and waits for the restore's progress to close. */
    static void restoreToFirstFolder() throws Exception {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(null, 0, 0);
        // The restore shows a progress dialog, which counts as finished once the latest dialog is
        // no longer showing.
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        // Every entry in MainActivity.items is expected to be a FileItem; the list keeps the
        // items' order.
        for (Object item : MainActivity.items) names.add(((FileItem) item).name);
        return names;
    }

    /** Long-presses the named entry, which starts selection mode with it selected. */
    void select(String name) {
        // Uses whichever of the list or the grid is visible, since the isGrid preference decides
        // which one the activity shows.
        AdapterView<?> view = list.getVisibility() == View.VISIBLE ? list : main.findViewById(R.id.gridView1);
        view.getOnItemLongClickListener().onItemLongClick(view, null, names().indexOf(name), 0);
    }

    @Test
    public void listsFoldersFirstOpensAFolderAndGoesBackUp() throws Exception {
        open();
        // With no preferences set, the folder is listed before the files.
        assertEquals("Trips", names().get(0));
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, 0, 0);
        Waits.until(() -> names().equals(List.of("beach.jpg")));
        main.onBackPressed();
        // Going back reloads the root's three entries and sets currentPath back to the root.
        Waits.until(() -> MainActivity.items.size() == 3);
        assertEquals(root.getPath(), AppConfig.currentPath);
    }

    @Test
    public void gridAndNewestFirstFilesFirstFollowThePrefs() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isGrid", true)
                .putBoolean("isNewFirst", true).putBoolean("foldersFirst", false).commit();
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridView1).getVisibility());
        List<String> files = new ArrayList<>();
        for (File f : root.listFiles()) if (f.isFile()) files.add(f.getName());
        Collections.reverse(files);
        files.add("Trips");
        // With newest-first and files-first, the files are expected in the reverse of
        // File.listFiles() order, followed by the folder; e.g. a listing of a.jpg, b.mp4 gives
        // b.mp4, a.jpg, Trips.
        assertEquals(files, names());
    }

    @Test
    public void restoringSelectedItemsMovesThemToDownloadAndKeepsAClashingName() throws Exception {
        restored.mkdirs();
        // An a.jpg already in the restore folder forces a name clash.
        new File(restored, "a.jpg").createNewFile();
        open();
        select("a.jpg");
        main.findViewById(R.id.rlRestore).performClick();
        ListView dirs = ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        dirs.performItemClick(null, 0, 0);
        // The wait ends only once the file has left both the disk and the list.
        Waits.until(() -> !new File(root, "a.jpg").exists() && !names().contains("a.jpg"));
        String[] out = restored.list();
        Arrays.sort(out);
        assertEquals(2, out.length);
        // Sorting puts "a.jpg" first because '.' sorts before '_', so out[1] must be the restored
        // copy under a new name such as a_ followed by digits.
        assertTrue(out[1], out[1].matches("a_\\d+\\.jpg"));
    }

    @Test
    public void restoringAFolderRecreatesItUnderDownload() throws Exception {
        open();
        select("Trips");
        main.findViewById(R.id.rlRestore).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(null, 0, 0);
        Waits.until(() -> new File(restored, "Trips/beach.jpg").exists());
        // The folder is moved rather than copied: it must exist in the restore folder and be gone
        // from the vault.
        assertFalse(new File(root, "Trips").exists());
    }

    @Test
    public void restoringOneItemFromItsMenu() throws Exception {
        open();
        Waits.idle(100);
        View row = list.getChildAt(names().indexOf("b.mp4"));
        row.findViewById(R.id.iv_popup).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_restore).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(null, 0, 0);
        // A single-item restore from the row menu must also update the list once the file has
        // left.
        Waits.until(() -> new File(restored, "b.mp4").exists() && !names().contains("b.mp4"));
        assertFalse(new File(root, "b.mp4").exists());
    }

    @Test
    public void sharingAPhotoFromItsMenuOpensTheChooserWithACopy() throws Exception {
        // Known bytes let the shared copy be compared with the vault file byte for byte.
        java.nio.file.Files.write(new File(root, "a.jpg").toPath(), new byte[]{1, 2, 3});
        // External storage is set to the parent of the Download directory, since restored sits one
        // level below Download.
        ShadowEnvironment.setExternalStorageDirectory(restored.getParentFile().getParentFile().toPath());
        open();
        Waits.idle(100);
        list.getChildAt(names().indexOf("a.jpg")).findViewById(R.id.iv_popup).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The started activity is a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Android/data/" + app.getPackageName() + "/.noMedia/a.jpg");
        // The stream URI must come from the FileProvider authority formed as the package name plus
        // ".provider", pointing at the copy in the .noMedia folder.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new byte[]{1, 2, 3}, java.nio.file.Files.readAllBytes(copy.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertEquals(ClearCacheService.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // A video goes out as a video.
        menu("b.mp4", R.id.item_share);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The MIME type follows the file: .jpg is sent as image/jpeg, and .mp4 as video/mp4.
        assertEquals("video/mp4", ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void renamingAFileWithoutADotGivesItNoExtension() throws Exception {
        new File(root, "notes").createNewFile();
        open();
        menu("notes", R.id.item_rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
        // A name without a dot is shown whole in the rename box, and the new name is saved with no
        // extension added.
        assertEquals("notes", name.getText().toString());
        name.setText("memo");
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRename).performClick();
        assertTrue(new File(root, "memo").exists());
    }

    @Test
    public void aRenamedFolderOpensEvenIfItsOldNameIsPartOfThePath() throws Exception {
        // The root path itself contains a /files/ segment, so the folder named files shares its
        // old name with an earlier part of its own full path.
        assertTrue(root.getPath().contains("/files/"));
        new File(root, "files").mkdirs();
        new File(root, "files/x.jpg").createNewFile();
        open();
        menu("files", R.id.item_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText("Docs");
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRename).performClick();
        list.performItemClick(null, names().indexOf("Docs"), 0);
        // After the rename, opening Docs must list the folder's contents, which means x.jpg alone.
        Waits.until(() -> names().equals(List.of("x.jpg")));
    }

    @Test
    public void restoringFilesWithoutADot() throws Exception {
        new File(root, "n1").createNewFile();
        new File(root, "n2").createNewFile();
        open();
        select("n1");
        main.findViewById(R.id.rlRestore).performClick();
        // Both restore routes are covered: the bulk button for n1 and the row menu for n2.
        restoreToFirstFolder();
        menu("n2", R.id.item_restore);
        restoreToFirstFolder();
        assertTrue(new File(restored, "n1").exists() && new File(restored, "n2").exists());
        assertFalse(names().contains("n1") || names().contains("n2"));
    }

    @Test
    public void aFailedRestoreKeepsTheEntriesListed() throws Exception {
        // A file where the restore folder should be: nothing can be written there.
        restored.getParentFile().mkdirs();
        // Makes restored a plain file, so both restores fail with the export-failed toast.
        restored.createNewFile();
        open();
        select("a.jpg");
        main.findViewById(R.id.rlRestore).performClick();
        restoreToFirstFolder();
        assertEquals(main.getString(R.string.exception_file_export_failed), ShadowToast.getTextOfLatestToast());
        menu("b.mp4", R.id.item_restore);
        restoreToFirstFolder();
        assertEquals(main.getString(R.string.exception_file_export_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(names().containsAll(List.of("a.jpg", "b.mp4")));
        // After a failed restore, the items stay both in the list and on disk.
        assertTrue(new File(root, "a.jpg").exists() && new File(root, "b.mp4").exists());
    }

    @Test
    public void deletingSelectedItemsRemovesThemFromDiskAndList() throws Exception {
        open();
        select("b.mp4");
        main.findViewById(R.id.rlDelete).performClick();
        // Deleting goes through a confirmation dialog, and only rlConfirm removes the item.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        Waits.until(() -> !names().contains("b.mp4"));
        assertFalse(new File(root, "b.mp4").exists());
    }

    @Test
    public void movingSelectedItemsIntoAFolder() throws Exception {
        open();
        select("a.jpg");
        main.findViewById(R.id.rlMove).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The bulk move passes absolute paths in the filePaths string list.
        assertEquals(Arrays.asList(new File(root, "a.jpg").getPath()), request.intent.getStringArrayListExtra("filePaths"));
        MoveFileActivity move = Robolectric.buildActivity(MoveFileActivity.class, request.intent).setup().get();
        ListView folders = move.findViewById(R.id.listView1);
        Waits.until(() -> folders.getAdapter() != null);
        // Position 0 is Trips, the root's only folder, so the click enters it.
        folders.performItemClick(null, 0, 0);
        Waits.until(() -> ((FileItem) MoveFileActivity.files.get(0)).name.equals("beach.jpg"));
        move.findViewById(R.id.rlMove).performClick();
        // The two activities are built separately, so the picker's result code is handed to main
        // by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(move).getResultCode(), null);
        // Once the move finishes, the root lists only the folder and the remaining file.
        Waits.until(() -> names().equals(List.of("Trips", "b.mp4")));
        assertTrue(new File(root, "Trips/a.jpg").exists());
    }

    /** Opens the folder picker for intent and goes into Trips. */
    MoveFileActivity moveIntoTrips(Intent intent) throws Exception {
        MoveFileActivity move = Robolectric.buildActivity(MoveFileActivity.class, intent).setup().get();
        ListView folders = move.findViewById(R.id.listView1);
        Waits.until(() -> folders.getAdapter() != null);
        folders.performItemClick(null, 0, 0);
        // The picker's list counts as loaded once it has one entry for every name in Trips.
        Waits.until(() -> MoveFileActivity.files.size() == new File(root, "Trips").list().length);
        return move;
    }

    @Test
    public void movingOntoASameNamedFileKeepsBoth() throws Exception {
        Files.write(new File(root, "Trips/a.jpg").toPath(), new byte[]{7});
        open();
        select("a.jpg");
        main.findViewById(R.id.rlMove).performClick();
        moveIntoTrips(shadowOf(main).getNextStartedActivityForResult().intent).findViewById(R.id.rlMove).performClick();
        // The bulk move left Trips/a.jpg holding its original byte 7, and a.jpg is still in root.
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(root, "Trips/a.jpg").toPath()));
        assertTrue(new File(root, "a.jpg").exists());
        // One file moved from its row's menu: the move is refused and the picker stays.
        MoveFileActivity move = moveIntoTrips(new Intent(app, MoveFileActivity.class).putExtra("filePath", new File(root, "a.jpg").getPath()));
        move.findViewById(R.id.rlMove).performClick();
        assertFalse(move.isFinishing());
        assertEquals(move.getString(R.string.name_already_exists_try), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(root, "Trips/a.jpg").toPath()));
        assertTrue(new File(root, "a.jpg").exists());
    }

    @Test
    public void screenOffShowsTheClockAndAnIncomingCallScreenClosesTheVault() throws Exception {
        open();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // With the screen non-interactive, stopping the activity must start ClockActivity6 and
        // finish the vault.
        controller.pause().stop();
        Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ClockActivity6.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        open();
        controller.pause().stop();
        // The second pass stays interactive and instead records the dialer moving to the
        // foreground, stamped with the current time, which must also finish the vault.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder
                .buildEvent().setPackage("com.android.dialer").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        Waits.until(main::isFinishing);
    }
}
