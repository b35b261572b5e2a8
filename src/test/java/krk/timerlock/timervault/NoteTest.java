package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

import config.AppConfig;

/** Notes: made from ImportActivity's note button, opened from the vault list. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    /**
     * JUnit builds a new instance for each test, so these fields are set again before every test.
     */
    Context app = RuntimeEnvironment.getApplication();
    File root = new File(app.getFilesDir(), "locker1762");
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Both static paths point at the root, so MainActivity opens it rather than a folder left
        // behind by another test.
        AppConfig.currentPath = AppConfig.vaultPath = root.getPath();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showHinttNew", false).commit();
        root.mkdirs();
        Files.write(new File(root, "todo.txt").toPath(), "milk\n".getBytes());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> VaultBrowseTest.names().contains("todo.txt"));
    }

    /** Opens a new note through the add button and ImportActivity's note button. */
    ViewNoteActivity newNote(ShadowActivity.IntentForResult[] requests) {
        main.findViewById(R.id.add_btn).performClick();
        requests[0] = shadowOf(main).getNextStartedActivityForResult();
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, requests[0].intent).setup().get();
        importer.findViewById(R.id.ll_create_text).performClick();
        Waits.idle(100);
        requests[1] = shadowOf(importer).getNextStartedActivityForResult();
        assertTrue(requests[1].intent.getBooleanExtra("isnew", false));
        return Robolectric.buildActivity(ViewNoteActivity.class, requests[1].intent).setup().get();
    }

    @Test
    public void aNewNoteIsSavedUnderItsFirstCharactersAndListed() throws Exception {
        ShadowActivity.IntentForResult[] requests = new ShadowActivity.IntentForResult[2];
        ViewNoteActivity note = newNote(requests);
        ((EditText) note.findViewById(R.id.etText)).setText("Shopping list");
        note.findViewById(R.id.rlBtnSave).performClick();
        // The file name is the first eight characters of the text: "Shopping list" becomes
        // "Shopping.txt".
        assertEquals("Shopping list", new String(Files.readAllBytes(new File(root, "Shopping.txt").toPath())));
        // The importer built inside newNote is not returned, so it is reached through
        // ImportActivity's static instance.
        ImportActivity importer = ImportActivity.instance;
        shadowOf(importer).receiveResult(requests[1].intent, shadowOf(note).getResultCode(), null);
        shadowOf(main).receiveResult(requests[0].intent, shadowOf(importer).getResultCode(), null);
        Waits.until(() -> VaultBrowseTest.names().contains("Shopping.txt"));
    }

    @Test
    public void anEmptyNoteIsRefusedAndBackingOutDeletesIt() throws Exception {
        ViewNoteActivity note = newNote(new ShadowActivity.IntentForResult[2]);
        // The new note's file already exists when the editor opens, which is why backing out must
        // remove it.
        File file = new File(note.getIntent().getStringExtra("filePath"));
        assertTrue(file.exists());
        note.findViewById(R.id.rlBtnSave).performClick();
        assertEquals(note.getString(R.string.can_not_create_empty_notes), ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());
        note.onBackPressed();
        assertFalse(file.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(note).getResultCode());
    }

    @Test
    public void anOpenedNoteIsEditedAndSaved() throws Exception {
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, VaultBrowseTest.names().indexOf("todo.txt"), 0);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        ViewNoteActivity note = Robolectric.buildActivity(ViewNoteActivity.class, open.intent).setup().get();
        EditText text = note.findViewById(R.id.etText);
        assertEquals("milk\n", text.getText().toString());
        text.setText("milk, eggs");
        note.findViewById(R.id.rlBtnSave).performClick();
        // The same eight-character rule applies to an edited note: "milk, eggs" becomes "milk,
        // eg.txt".
        assertEquals("milk, eggs", new String(Files.readAllBytes(new File(root, "milk, eg.txt").toPath())));
        shadowOf(main).receiveResult(open.intent, shadowOf(note).getResultCode(), null);
        Waits.until(() -> VaultBrowseTest.names().contains("milk, eg.txt"));
    }

    /** Opens the note at path as the list does, or as a new note. */
    ViewNoteActivity openNote(File file, boolean isNew) {
        Intent intent = new Intent(app, ViewNoteActivity.class).putExtra("filePath", file.getPath()).putExtra("isnew", isNew);
        return Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
    }

    @Test
    public void aNoteNamedAfterAnotherNoteKeepsThatNote() throws Exception {
        // The file passed here only sets where a new note starts, since saving renames it after
        // its text.
        ViewNoteActivity note = openNote(new File(root, "Mar_5_03_07_15.txt"), true);
        ((EditText) note.findViewById(R.id.etText)).setText("todo");
        note.findViewById(R.id.rlBtnSave).performClick();
        assertEquals("milk\n", new String(Files.readAllBytes(new File(root, "todo.txt").toPath())));
        String[] saved = root.list((dir, name) -> name.matches("todo_\\d+\\.txt"));
        assertEquals(1, saved.length);
        assertEquals("todo", new String(Files.readAllBytes(new File(root, saved[0]).toPath())));
    }

    @Test
    public void aNoteThatCannotBeWrittenStaysOpenWithItsText() throws Exception {
        File lists = new File(root, "Lists");
        lists.mkdirs();
        Files.write(new File(lists, "eggs.txt").toPath(), "eggs\n".getBytes());
        ViewNoteActivity note = openNote(new File(lists, "eggs.txt"), false);
        // The folder is removed after the note opens, so the save has nowhere to write. The note
        // must stay open with its text, and the user must see the try-again message.
        FileUtils.deleteDirectory(lists);
        ((EditText) note.findViewById(R.id.etText)).setText("eggs, bread");
        note.findViewById(R.id.rlBtnSave).performClick();
        assertFalse(note.isFinishing());
        assertEquals("eggs, bread", ((EditText) note.findViewById(R.id.etText)).getText().toString());
        assertEquals(note.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoteWhoseNameHoldsAVideoSpellingOpensAsANote() throws Exception {
        Files.write(new File(root, "Savings .txt").toPath(), "Savings plan".getBytes());
        // A fresh MainActivity is built because the one from setUp listed the root before this
        // file was written.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> VaultBrowseTest.names().contains("Savings .txt"));
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, VaultBrowseTest.names().indexOf("Savings .txt"), 0);
        // The list must start the note editor for this name and not another viewer.
        assertEquals(ViewNoteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
