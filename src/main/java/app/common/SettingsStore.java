/*
 * Reads every stored setting row into a table keyed by name; start does nothing and close closes
 * the database helper, so as a CaptureSource it is used as start, readAll, then close.
 */
package app.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Hashtable;

/**
 Settings store backed by SQLite
 **/
public abstract class SettingsStore implements CaptureSource {
    SQLiteOpenHelper dbHelper;
    public SettingsStore(Context context) { this.dbHelper = new SettingsDbHelper(context); }
    @Override
    public void start() { }

    /** Read all settings **/
    public Hashtable readAll() {
        Hashtable cache = new Hashtable();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(SQLiteQueryBuilder.buildQueryString(false, "settings", SettingsDbHelper.columns, null, null, null, null, null), null);
        // On an empty table the cursor is already after the last row, so the loop never runs and
        // an empty Hashtable is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SettingEntry entry = new SettingEntry();
            entry.id = cursor.getInt(0); entry.name = cursor.getString(1); entry.value =  cursor.getString(2);
            // Rows sharing a name overwrite earlier ones, so the last row read wins.
            cache.put(entry.name, entry); cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return cache;
    }

    @Override
    public void close() { this.dbHelper.close(); }

    /** Entry class **/
    public static class SettingEntry { public int id = -1; public String name = null; public String value = null; }
}
