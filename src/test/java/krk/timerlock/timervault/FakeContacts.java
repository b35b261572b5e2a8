/*
 * Serves an in-memory list of contacts through the ContentProvider interface so the app's contact
 * reads and deletes can be checked under Robolectric. A test calls install, adds people with add,
 * and reads what is left with names. query and delete both resolve one person through find, which
 * accepts either the numeric id or the lookup key "key" plus id. query then answers with one row
 * per phone number or a single contact row, depending on the Uri path.
 */
package krk.timerlock.timervault;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test stand-in for the device's address book (authority "com.android.contacts"): the contacts the test adds, read
 * by contact Uri and by lookup key as the contact vault does, and deleted by lookup Uri.
 */
public class FakeContacts extends ContentProvider {
    static class Person {
        long id;
        String name;
        List<String> numbers;
    }

    final List<Person> people = new ArrayList<>();

    static FakeContacts install() {
        // Registering under ContactsContract.AUTHORITY makes the app's ContentResolver calls on
        // contact Uris land on this instance.
        return Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact; returns the Uri the contact picker would hand back. */
    Uri add(String name, String... numbers) {
        Person p = new Person();
        // The id is the list size plus one at the time of adding, so the first contact gets id 1
        // and lookup key "key1", and the third gets 3 and "key3".
        p.id = people.size() + 1;
        p.name = name;
        // With no numbers this is an empty list, which query reports as HAS_PHONE_NUMBER "0".
        p.numbers = Arrays.asList(numbers);
        people.add(p);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, p.id);
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (Person p : people) names.add(p.name);
        return names;
    }

    private Person find(Uri uri, String[] args) {
        for (Person p : people) {
            // Selection args win when present, and their first element is the key. Otherwise the
            // key is the Uri's last segment: the numeric id for a contact Uri, or the lookup key
            // for a lookup Uri.
            String key = args != null ? args[0] : uri.getLastPathSegment();
            // Both forms find the same person, so "key2" and "2" both resolve to the contact with
            // id 2.
            if (key.equals("key" + p.id) || key.equals(String.valueOf(p.id))) return p;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        Person p = find(uri, args);
        // A miss still returns an empty cursor, never null.
        if (uri.getPath().startsWith("/data/phones")) {
            MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone.LOOKUP_KEY});
            if (p != null) for (String n : p.numbers) phones.addRow(new Object[]{n, p.name, "key" + p.id});
            return phones;
        }
        MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        if (p != null) contact.addRow(new Object[]{p.id, "key" + p.id, p.name, p.numbers.isEmpty() ? "0" : "1"});
        return contact;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // find gets null args, so the key always comes from the Uri. An unknown key gives null,
        // remove(null) is false, and the result is 0.
        return people.remove(find(uri, null)) ? 1 : 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
