/*
 * Wraps alarms.db, whose table holds an id and an integer alarm_time. The database handle is null
 * until open() runs, so calling clear() first throws NullPointerException. close() is the one
 * inherited from SQLiteOpenHelper.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of alarm times. open() before use, close() after.
 */
public class AlarmStore extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    public AlarmStore(Context context) {
        super(context, "alarms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alarms(_id INTEGER PRIMARY KEY,alarm_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // On first use, getWritableDatabase creates the table through onCreate.
        database = getWritableDatabase();
    }

    /** Deletes every alarm. */
    public void clear() {
        database.delete("alarms", null, null);
    }
}
