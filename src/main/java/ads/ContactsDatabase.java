/*
 * SQLite store for contacts and their phone numbers, kept as two parallel pairs of tables with
 * identical columns: contacts with contactsnumber, and fakecontacts with fakecontactsnumber.
 * Number rows link to a contact only through a contactid column holding that contact's id, with no
 * foreign key, so deleting a contact row leaves its number rows until the matching delete-numbers
 * method is called with the same contact. Each write method opens the writable database, runs one
 * statement and closes it, while the read methods close only their cursor.
 */
package ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactsDatabase extends SQLiteOpenHelper {

    public ContactsDatabase(Context context) {
        // Database "contactsManager" at schema version 1; raising the version runs onUpgrade,
        // which discards all stored data.
        super(context, "contactsManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit id get the next row
        // id, which insert then returns.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE contacts(id INTEGER PRIMARY KEY,name TEXT)";
        db.execSQL(CREATE_CONTACTS_TABLE);
        // contactid is a plain integer column; nothing ties it to contacts.id.
        db.execSQL("CREATE TABLE contactsnumber(id INTEGER PRIMARY KEY,contactid INTEGER,number TEXT)");
        db.execSQL("CREATE TABLE fakecontacts(id INTEGER PRIMARY KEY,name TEXT)");
        db.execSQL("CREATE TABLE fakecontactsnumber(id INTEGER PRIMARY KEY,contactid INTEGER,number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all four tables and rebuilds them through onCreate, so every stored contact and
        // number is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS contactsnumber");
        db.execSQL("DROP TABLE IF EXISTS fakecontacts");
        db.execSQL("DROP TABLE IF EXISTS fakecontactsnumber");
        onCreate(db);
    }

    public long insertContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the name is written; the Contact's own id is ignored and SQLite assigns one.
        values.put("name", contact.getName());
        // insert returns the new row id, or -1 on failure; the Contact object is not updated, so
        // callers need this value to link numbers to the contact.
        long id = db.insert("contacts", null, values);
        db.close();
        return id;
    }

    /**
     * Same as insertContact but into fakecontacts, whose ids are numbered independently of
     * contacts, so the same id can exist in both tables.
     */
    public long insertFakeContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        long id = db.insert("fakecontacts", null, values);
        db.close();
        return id;
    }

    public void insertContactNumber(ContactNumber contactNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("contactid", contactNumber.getContactId());
        values.put("number", contactNumber.getNumber());
        // The id column is left out, so SQLite assigns it.
        db.insert("contactsnumber", null, values);

        db.close();
    }

    public void insertFakeContactNumber(ContactNumber contactNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("contactid", contactNumber.getContactId());
        values.put("number", contactNumber.getNumber());
        db.insert("fakecontactsnumber", null, values);

        db.close();
    }

    /**
     * Returns a raw List of Contact objects, one per row of contacts.
     */
    public List getContacts() {
        List contactList = new ArrayList();
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * depends on the column order from onCreate: index 0 is id, index 1 is name.
        Cursor cursor = db.rawQuery("SELECT  * FROM contacts", null);
        // moveToFirst returns false on an empty table, so the do-while body runs only when at
        // least one row exists and an empty list is returned otherwise.
        if (cursor.moveToFirst()) {
            do {
                Contact contact = new Contact("");
                // The id is read as a string and parsed back to int; as the primary key it is
                // never null, so the parse sees a numeric string.
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setName(cursor.getString(1));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here; the database handle is left open.
        cursor.close();

        return contactList;
    }

    public List getFakeContacts() {
        List contactList = new ArrayList();
        SQLiteDatabase db = this.getWritableDatabase();
        // Same row mapping as getContacts, reading the fakecontacts table instead.
        Cursor cursor = db.rawQuery("SELECT  * FROM fakecontacts", null);
        if (cursor.moveToFirst()) {
            do {
                Contact contact = new Contact("");
                contact.setId(Integer.parseInt(cursor.getString(0)));
                contact.setName(cursor.getString(1));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactList;
    }

    /**
     * Returns every number row whose contactid equals the given id; an id with no numbers gives an
     * empty list.
     */
    public List getContactNumbers(int contactId) {
        List contactnoList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is bound as a ? argument rather than concatenated into the SQL.
        Cursor cursor = db.query("contactsnumber",
                new String[]{"id", "contactid", "number"}, "contactid" + "=?",
                new String[]{String.valueOf(contactId)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // The placeholder values are all overwritten from columns 0, 1 and 2 below, which
                // follow the projection order id, contactid, number.
                ContactNumber contactNumber = new ContactNumber(0, 0, "");
                contactNumber.setId(Integer.parseInt(cursor.getString(0)));
                contactNumber.setContactId(Integer.parseInt(cursor.getString(1)));
                contactNumber.setNumber(cursor.getString(2));
                contactnoList.add(contactNumber);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactnoList;
    }

    public List getFakeContactNumbers(int contactId) {
        List contactnoList = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        // Same query as getContactNumbers, run against fakecontactsnumber.
        Cursor cursor = db.query("fakecontactsnumber",
                new String[]{"id", "contactid", "number"}, "contactid" + "=?",
                new String[]{String.valueOf(contactId)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                ContactNumber contactNumber = new ContactNumber(0, 0, "");
                contactNumber.setId(Integer.parseInt(cursor.getString(0)));
                contactNumber.setContactId(Integer.parseInt(cursor.getString(1)));
                contactNumber.setNumber(cursor.getString(2));
                contactnoList.add(contactNumber);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactnoList;
    }

    /**
     * Removes all number rows owned by the given contact, matched on contact.getId(); the contact
     * row itself is untouched.
     */
    public void deleteContactNumbers(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contactsnumber", "contactid" + " = ?",
                new String[]{String.valueOf(contact.getId())});
        db.close();
    }

    public void deleteFakeContactNumbers(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("fakecontactsnumber", "contactid" + " = ?",
                new String[]{String.valueOf(contact.getId())});
        db.close();
    }

    /**
     * Deletes only the contacts row with this id; its numbers stay in contactsnumber until
     * deleteContactNumbers is called with the same contact.
     */
    public void deleteContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("contacts", "id" + " = ?",
                new String[]{String.valueOf(contact.getId())});
        db.close();
    }

    /**
     * Deletes only the fakecontacts row; its numbers stay until deleteFakeContactNumbers is
     * called.
     */
    public void deleteFakeContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("fakecontacts", "id" + " = ?",
                new String[]{String.valueOf(contact.getId())});
        db.close();
    }
}
