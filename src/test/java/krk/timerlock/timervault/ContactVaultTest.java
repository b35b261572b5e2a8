/*
 * Robolectric tests of TimerContactVaultActivity. A contact picked from the FakeContacts address
 * book must move into ContactsDatabase, leave the book and show in the list, and can then be
 * called or deleted from a dialog. The FakePasscode extra sends every read and write to separate
 * fake tables instead. The vault is reached through ImportActivity's contact button, and
 * Waits.idle gives queued main-thread work time to finish after clicks.
 */
package krk.timerlock.timervault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ads.Contact;
import ads.ContactNumber;
import ads.ContactsDatabase;

/** The contacts vault, opened from ImportActivity's contact button. */
@RunWith(RobolectricTestRunner.class)
public class ContactVaultTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * A new instance per test means install runs and a new ContactsDatabase is made for every
     * test.
     */
    FakeContacts book = FakeContacts.install();
    ContactsDatabase db = new ContactsDatabase(app);

    @Before
    public void setUp() {
        // All three permissions are granted so the vault opens directly; the last test denies them
        // again to reach ContactPermissionActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    TimerContactVaultActivity openFromImport() {
        // Goes through the import screen's button as a user would, checks that it targets the
        // vault, and builds the vault from that very intent so its extras carry over.
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        importer.findViewById(R.id.ll_contact).performClick();
        Waits.idle(100);
        Intent intent = shadowOf(importer).getNextStartedActivity();
        assertEquals(TimerContactVaultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TimerContactVaultActivity.class, intent).setup().get();
    }

    /** The user taps the add button and picks the contact in the address book. */
    static void pick(TimerContactVaultActivity vault, Uri contact) {
        vault.findViewById(R.id.fab).performClick();
        // The add button must start ACTION_PICK for a result. The result is fed back with the
        // contact's URI as its data, as a contact picker returns it.
        ShadowActivity.IntentForResult request = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(vault).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(contact));
    }

    static List<String> names(List contacts) {
        List<String> names = new ArrayList<>();
        // The raw List holds what the database returns; each element is cast to Contact here and
        // to ContactNumber below.
        for (Object c : contacts) names.add(((Contact) c).getName());
        return names;
    }

    static List<String> numbers(List rows) {
        List<String> numbers = new ArrayList<>();
        for (Object n : rows) numbers.add(((ContactNumber) n).getNumber());
        return numbers;
    }

    /** Taps the row at the position, which opens ContactActionDialog. */
    static AlertDialog tapRow(TimerContactVaultActivity vault, int position) {
        RecyclerView list = vault.findViewById(R.id.recycler_view);
        // The RecyclerView binds its rows in a layout pass, so the view holder is looked up only
        // after idling. For a row that is not laid out, findViewHolderForAdapterPosition returns
        // null and the click would throw.
        Waits.idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Waits.idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPickedContactIsStoredWithItsNumbersRemovedFromTheBookAndListed() throws Exception {
        // Ann's 111 is given twice; the stored list 111, 222 shows the duplicate dropped and the
        // order kept.
        Uri ann = book.add("Ann", "111", "222", "111");
        book.add("Bob", "333");
        TimerContactVaultActivity vault = openFromImport();
        pick(vault, ann);
        List contacts = db.getContacts();
        assertEquals(List.of("Ann"), names(contacts));
        assertEquals(List.of("111", "222"), numbers(db.getContactNumbers(((Contact) contacts.get(0)).getId())));
        // Only Bob is left in the book, and the empty-state view is hidden once a row exists.
        assertEquals(List.of("Bob"), book.names());
        assertEquals(1, ((RecyclerView) vault.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, vault.findViewById(R.id.lout_no_contacts).getVisibility());
    }

    @Test
    public void aContactWithoutNumbersIsNotHidden() throws Exception {
        // A contact with no numbers must be neither stored nor removed from the book.
        Uri carl = book.add("Carl");
        TimerContactVaultActivity vault = openFromImport();
        pick(vault, carl);
        assertTrue(db.getContacts().isEmpty());
        assertEquals(List.of("Carl"), book.names());
    }

    @Test
    public void aTappedContactCanBeCalledOrDeletedWithItsNumbers() throws Exception {
        TimerContactVaultActivity vault = openFromImport();
        pick(vault, book.add("Ann", "111"));
        int id = ((Contact) db.getContacts().get(0)).getId();
        AlertDialog dialog = tapRow(vault, 0);
        // Item 0 of the action dialog is the number, and clicking it starts ACTION_CALL to
        // tel:111.
        shadowOf(dialog.getListView()).performItemClick(0);
        Intent call = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:111", call.getDataString());
        dialog = tapRow(vault, 0);
        // The positive button deletes the contact and its number rows, empties the list, and shows
        // the empty-state view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.idle(100);
        assertTrue(db.getContacts().isEmpty() && db.getContactNumbers(id).isEmpty());
        assertEquals(0, ((RecyclerView) vault.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.lout_no_contacts).getVisibility());
    }

    @Test
    public void withTheFakePasscodeEveryReadAndWriteGoesToTheFakeTables() throws Exception {
        // Ann is written straight into the real tables first, so the fake vault's empty list shows
        // it does not read them.
        db.insertContactNumber(new ContactNumber((int) db.insertContact(new Contact("Ann")), "111"));
        Intent fake = new Intent(app, TimerContactVaultActivity.class).putExtra("FakePasscode", true);
        TimerContactVaultActivity vault = Robolectric.buildActivity(TimerContactVaultActivity.class, fake).setup().get();
        assertEquals(0, ((RecyclerView) vault.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        pick(vault, book.add("Bob", "333"));
        assertEquals(List.of("Bob"), names(db.getFakeContacts()));
        assertEquals(List.of("Ann"), names(db.getContacts()));
        AlertDialog dialog = tapRow(vault, 0);
        // The dialog's first item is Bob's number, read from the fake tables.
        assertEquals("333", dialog.getListView().getAdapter().getItem(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.idle(100);
        assertTrue(db.getFakeContacts().isEmpty());
        // Deleting in the fake vault leaves Ann and her 111 untouched.
        assertEquals(List.of("Ann"), names(db.getContacts()));
        assertEquals(List.of("111"), numbers(db.getContactNumbers(((Contact) db.getContacts().get(0)).getId())));
    }

    @Test
    public void withoutTheContactsPermissionItIsAskedForAndTheVaultOpensOnceGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        TimerContactVaultActivity vault = openFromImport();
        Intent ask = shadowOf(vault).getNextStartedActivity();
        assertEquals(ContactPermissionActivity.class.getName(), ask.getComponent().getClassName());
        ContactPermissionActivity permission = Robolectric.buildActivity(ContactPermissionActivity.class, ask).setup().get();
        // Pressing Finish before granting must leave the permission page open; after the grant the
        // same press finishes it.
        Waits.click(permission.getWindow().getDecorView(), "Finish");
        assertFalse(permission.isFinishing());
        permission.findViewById(R.id.btn_grant_permission_contact_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        Waits.click(permission.getWindow().getDecorView(), "Finish");
        assertTrue(permission.isFinishing());
        // The vault itself stays open while the permission page is shown.
        assertFalse(vault.isFinishing());
        // With the permissions now granted, opening the vault again starts nothing further, no
        // permission page in particular.
        shadowOf(permission).clearNextStartedActivities();
        assertEquals(null, shadowOf(openFromImport()).getNextStartedActivity());
    }
}
