/*
 * Wraps voices.db, a table of recording paths and temporary paths that getItems reads in pages and
 * deleteAll empties. open() must run first, since only it sets the handle.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite store of voice recordings (file and temporary paths). open() before use, close() after.
 */
public class TimeStore extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    public TimeStore(Context context) {
        super(context, "voices.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE voices(_id INTEGER PRIMARY KEY,file_path TEXT,temp_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    /** Up to count items from position offset, oldest first. */
    public ArrayList<VoiceItem> getItems(int offset, int count) {
        ArrayList<VoiceItem> items = new ArrayList<>();
        // "offset,count" skips offset rows in _id order and returns up to count rows. For example,
        // offset 0 and count 5 give the five oldest recordings.
        Cursor cursor = database.query("voices", new String[]{"file_path", "temp_path"}, null, null, null, null, "_id", offset + "," + count);
        while (cursor.moveToNext()) {
            items.add(new VoiceItem(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return items;
    }

    /** Deletes every row and returns how many there were. */
    public int deleteAll() {
        // Passing "1" as the where clause makes delete return the number of rows removed.
        return database.delete("voices", "1", null);
    }
}
