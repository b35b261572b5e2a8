/*
 * Wraps cleaner.db, which has one table of paths. open() must run before reset(), since the handle
 * is set only there; otherwise reset() throws NullPointerException.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of content paths waiting to be cleaned. open() before use, close() after.
 */
public class ContentsCleaner extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    public ContentsCleaner(Context context) {
        super(context, "cleaner.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cleaner(_id INTEGER PRIMARY KEY,path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    /** Empties the store. */
    public void reset() {
        // A null where clause deletes every row.
        database.delete("cleaner", null, null);
    }
}
