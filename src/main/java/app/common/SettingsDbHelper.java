/*
 * Opens or creates the SQLite file holding a single settings table of id, name and value rows, at
 * schema version 1.
 */
package app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDbHelper extends SQLiteOpenHelper {
    /**
     * Column order fixes the cursor indices SettingsStore reads: 0 id, 1 name, 2 value.
     */
    public static final String[] columns = {"_id", "name", "value"};
    public SettingsDbHelper(Context context) {
        super(context, "mbs.db", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table settings"
                + "(_id integer primary key autoincrement, "
                + "name text not null,"
                + "value text not null);"
        );
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
