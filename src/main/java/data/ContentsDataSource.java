/*
 * Wraps contents.db, a table of file, thumbnail and original paths that getItems reads in pages
 * and deleteAll empties. Only open() sets the handle, so both methods fail with
 * NullPointerException if called before it.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite store of content files (file, thumbnail and original paths). open() before use,
 * close() after.
 */
public class ContentsDataSource extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    public ContentsDataSource(Context context) {
        super(context, "contents.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contents(_id INTEGER PRIMARY KEY,file_path TEXT,thumb_path TEXT,original_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    /** Up to count items from position offset, oldest first. */
    public ArrayList<ContentItem> getItems(int offset, int count) {
        ArrayList<ContentItem> items = new ArrayList<>();
        // The limit "offset,count" skips offset rows in _id order and returns up to count rows.
        // For example, offset 20 and count 10 give rows 21 to 30, or fewer near the end of the
        // table.
        Cursor cursor = database.query("contents", new String[]{"file_path", "thumb_path", "original_path"}, null, null, null, null, "_id", offset + "," + count);
        while (cursor.moveToNext()) {
            items.add(new ContentItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return items;
    }

    /** Deletes every row and returns how many there were. */
    public int deleteAll() {
        // The where clause "1" makes SQLite report how many rows were deleted.
        return database.delete("contents", "1", null);
    }
}
