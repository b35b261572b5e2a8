/*
 * Keeps gallery files in an in-memory SQLite table and answers the app's MediaStore queries,
 * deletes, delete-request calls and file opens from that table. install registers the provider,
 * which runs onCreate to build the table. Tests then create real empty files with add, which
 * returns the typed content Uri the app would see, and check with has whether a row survives.
 * query, delete and openFile all narrow the table through where, which turns the Uri's media kind
 * and trailing id into SQL ANDed with the caller's selection. call records the Uris a delete
 * request carried into deleteRequested.
 */
package krk.timerlock.timervault;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's MediaStore (authority "media"): one table of gallery files served under
 * external/images, external/audio, external/video and external/file, as the app queries and deletes them. Delete requests
 * (createDeleteRequest) are recorded and answered with a PendingIntent as the system would.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate, which setupContentProvider runs before install returns, so add and has
     * need install first.
     */
    SQLiteDatabase db;
    /** The Uris of the delete requests made (createDeleteRequest). */
    final List<Uri> deleteRequested = new ArrayList<>();

    /**
     * Also makes the storage root hold the public folders (Download, DCIM...), as on a device, and drops the
     * FileProvider roots an earlier test's storage left in FileProvider's static cache.
     */
    static FakeMediaStore install() {
        // The storage root becomes the parent of the public Downloads folder, so Download, DCIM
        // and the like sit directly under it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a gallery file and registers it; returns its content Uri. */
    Uri add(File file, String mime, long taken) throws Exception {
        // Parent folders are created first, so a path in a folder that does not exist yet still
        // works. The file is left empty.
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        // The bucket is keyed on the parent path's hashCode, so files in the same folder share a
        // bucket_id, while bucket_display_name is just the folder's name.
        v.put("bucket_id", file.getParent().hashCode());
        v.put("bucket_display_name", file.getParentFile().getName());
        v.put("datetaken", taken);
        v.put("mime_type", mime);
        // Image MIME types map to 1 and audio to 2. Everything else maps to 3, so
        // "application/pdf" is stored as 3 and returned under the Video Uri.
        int type = mime.startsWith("image") ? 1 : mime.startsWith("audio") ? 2 : 3;
        v.put("media_type", type);
        // The returned row id is the autoincremented _id, which becomes the Uri's last segment.
        long id = db.insert("files", null, v);
        return ContentUris.withAppendedId(type == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type == 2 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    boolean has(File file) {
        // Matches only on the exact absolute path.
        try (Cursor c = db.query("files", null, "_data=?", new String[]{file.getAbsolutePath()}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so its rows exist only while this provider
        // instance does.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER, mime_type TEXT, media_type INTEGER, _size INTEGER)");
        return true;
    }

    private String where(Uri uri, String selection) {
        List<String> parts = new ArrayList<>();
        // The checks test for "/images/", "/audio/" and "/video/" with slashes around the kind.
        // external/images/media matches, while external/file adds no kind condition and so covers
        // every type.
        if (uri.getPath().contains("/images/")) parts.add("media_type=1");
        if (uri.getPath().contains("/audio/")) parts.add("media_type=2");
        if (uri.getPath().contains("/video/")) parts.add("media_type=3");
        // A numeric last segment narrows to one row. For example, external/images/media/5 gives
        // "media_type=1 AND _id=5".
        if (uri.getLastPathSegment().matches("\\d+")) parts.add("_id=" + uri.getLastPathSegment());
        // The parentheses keep an OR inside the caller's selection from escaping the AND. Its ?
        // placeholders are bound from args by query or delete.
        if (selection != null) parts.add("(" + selection + ")");
        // No condition gives null, which SQLite treats as every row.
        return parts.isEmpty() ? null : String.join(" AND ", parts);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("files", projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The extras must carry a ClipData under "clip_data". Each item's Uri is recorded in clip
        // order.
        android.content.ClipData clip = extras.getParcelable("clip_data");
        for (int i = 0; i < clip.getItemCount(); i++) deleteRequested.add(clip.getItemAt(i).getUri());
        Bundle result = new Bundle();
        // The reply is an immutable PendingIntent for a fixed action that a test can recognise.
        result.putParcelable("result", android.app.PendingIntent.getActivity(getContext(), 0,
                new android.content.Intent("fake.DELETE_REQUEST"), android.app.PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The file behind a media Uri, as the camera app's recording is read. */
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The lookup goes through query, so the Uri's kind and id pick the row, and only _data is
        // read.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            // No matching row gives FileNotFoundException carrying the Uri.
            if (!c.moveToFirst()) throw new java.io.FileNotFoundException(uri.toString());
            // The file is opened read-only whatever mode was asked for.
            return android.os.ParcelFileDescriptor.open(new File(c.getString(0)), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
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
