/*
 * Stores one row per intruder photo in the intruderPhotos database, version 1. Each method opens
 * the database, does one insert, delete or query, and closes it again, so no connection stays open
 * between calls. Rows come back as Photo values holding the three text columns.
 */
package ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite records of the intruder selfies: the photo's path, the date and time it was taken and
 * the source it was taken for (Wifi, Bluetooth, an app's name).
 */
public class PhotoSaver extends SQLiteOpenHelper {

    public PhotoSaver(Context context) {
        super(context, "intruderPhotos", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id as INTEGER PRIMARY KEY is the rowid, assigned on insert; that is what makes "id DESC"
        // newest first.
        db.execSQL("CREATE TABLE photos(id INTEGER PRIMARY KEY,path TEXT,date TEXT,source TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(String path, String date, String source) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("date", date);
        values.put("source", source);
        // insert reports failure by returning -1, not by throwing.
        db.insert("photos", null, values);
        db.close();
    }

    public void addPhoto(String path, String date, String source) {
        // Same as save; both names write the same kind of row.
        save(path, date, source);
    }

    public void deleteRecord(String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with that path, so duplicates go together; the image file itself is
        // not touched here.
        db.delete("photos", "path = ?", new String[]{path});
        db.close();
    }

    /** All records, newest first. */
    public ArrayList<Photo> getPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("photos", new String[]{"path", "date", "source"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            // Indexes 0 to 2 follow the column order of the query above.
            photos.add(new Photo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return photos;
    }

    public static class Photo {
        private final String path;
        private final String date;
        private final String source;

        Photo(String path, String date, String source) {
            this.path = path;
            this.date = date;
            this.source = source;
        }

        public String getPath() {
            return path;
        }

        public String getDate() {
            return date;
        }

        public String getSource() {
            return source;
        }
    }
}
