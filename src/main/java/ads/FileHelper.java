/*
 * Turns content, document and file URIs into java.io.File objects, and holds small helpers for
 * listing folders, reading language and icon preferences and applying a locale. getFileFromUri
 * picks a branch by URI authority or scheme and reads a file path from a provider's _data column
 * through getDataColumn. For the docs storage authority it copies the content instead through
 * copyUriToFile, which names the copy with getDisplayName and places it with getExternalFile. When
 * no path is found it throws FileNotFoundException rather than returning null.
 */
package ads;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import krk.timerlock.timervault.R;

public abstract class FileHelper {
    /**
     * These fields are public, non-final and filled in once by the static block below. The
     * comparator casts both arguments to File, so sorting anything else throws ClassCastException.
     */
    public static Comparator nameComparator;
    public static FileFilter directoryFilter;
    public static FileFilter fileFilter;

    static {
        nameComparator = new FileNameComparator();
        directoryFilter = new DirectoryFilter();
        fileFilter = new VisibleFileFilter();
    }

    public static ArrayList getLanguages(Context context) {
        ArrayList languages = new ArrayList();
        // The three arrays are read in parallel by index. The loop runs over arr_lang, so
        // arr_lang2 and arr_langcode need at least as many entries or get throws an
        // IndexOutOfBoundsException.
        List langs = Arrays.asList(context.getResources().getStringArray(R.array.arr_lang));
        List nativeNames = Arrays.asList(context.getResources().getStringArray(R.array.arr_lang2));
        List langcodes = Arrays.asList(context.getResources().getStringArray(R.array.arr_langcode));
        for (int i = 0; i < langs.size(); i++) {
            languages.add(new LanguageItem((String) langs.get(i), (String) nativeNames.get(i), (String) langcodes.get(i)));
        }
        return languages;
    }


    static class DirectoryFilter implements FileFilter {
        DirectoryFilter() {
        }

        public boolean accept(File file) {
            // Names starting with a dot, such as ".thumbnails", count as hidden and are left out.
            return file.isDirectory() && !file.getName().startsWith(".");
        }
    }

    static class FileNameComparator implements Comparator {
        FileNameComparator() {
        }

        /**
         * Compares lower-cased names, so "b.txt" sorts after "A.txt" because "a.txt" < "b.txt";
         * lower-casing uses the default locale.
         */
        public int compareFileNames(File first, File second) {
            return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
        }

        public int compare(Object first, Object second) {
            return compareFileNames((File) first, (File) second);
        }
    }

    static class VisibleFileFilter implements FileFilter {
        VisibleFileFilter() {
        }

        public boolean accept(File file) {
            // Accepts only regular files and again leaves out dot-prefixed names, so directories
            // are never accepted here and go through DirectoryFilter.
            return file.isFile() && !file.getName().startsWith(".");
        }
    }

    /**
     * Asks the provider for just the _data column and returns the first row's value. No cursor or
     * no rows gives null. Any Throwable, such as the IllegalArgumentException from
     * getColumnIndexOrThrow when the column is absent, is printed and also gives null. The cursor
     * is closed on each path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                cursor.close();
                return data;
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            t.printStackTrace();
            return null;
        }
    }

    public static boolean isGoogleDriveDocument(Uri uri) {
        // Matches ignoring case, whereas the authority checks below need an exact match.
        return uri.getAuthority().equalsIgnoreCase("com.google.android.apps.docs.storage");
    }

    public  static  String getLanguageCode(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "en" when no code is stored under the key from R.string.pref_key_langCode.
        return sharedPrefs.getString(context.getResources().getString(R.string.pref_key_langCode), "en");
    }

    public static boolean isAppIconHidden(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean("hideappicon", false);
    }

    public static boolean isDownloadsDocument(Uri uri) {
        // Constant-first equals returns false rather than throwing when the URI has no authority.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * For content URIs, returns the _display_name of the first row of a full query. When there is
     * no row or the value is null, or for other schemes, it falls back to the last path segment,
     * so a file URI for "/sdcard/x.png" gives "x.png". A failure while reading the cursor closes
     * it and is rethrown.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        String name;
        int lastSlash;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("_display_name"));
                } else {
                    name = null;
                }
                cursor.close();
                if (name != null) {
                    return name;
                }
                // name is null here, so displayName stays null and the path fallback below runs.
                displayName = name;
            } catch (Throwable t) {
                cursor.close();
                throw t;
            }
        }
        if (displayName == null) {
            name = uri.getPath();
            // The last segment of the path, so "/storage/a/b.jpg" gives "b.jpg". A path with no '/'
            // is returned whole.
            lastSlash = name.lastIndexOf('/');
            if (lastSlash != -1) {
                name = name.substring(lastSlash + 1);
            }
        } else {
            name = displayName;
        }
        return name;
    }

    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        String docId;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split;
            String id;
            Uri contentUri;
            if (isExternalStorageDocument(uri)) {
                split = DocumentsContract.getDocumentId(uri).split(":");
                docId = split[0];
                // An id like "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg" and
                // becomes the external storage directory plus "/DCIM/a.jpg". Ids of any other
                // volume give null.
                if ("primary".equalsIgnoreCase(docId)) {
                    docId = Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    docId = null;
                }
            } else if (isDownloadsDocument(uri)) {
                // Newer systems give "raw:<path>" or "msf:<MediaStore id>" ids; a plain id is a row
                // of the public downloads.
                docId = DocumentsContract.getDocumentId(uri);
                if (docId.startsWith("raw:")) {
                    docId = docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    // The part after "msf:" is looked up by _id in the external Files table.
                    docId = getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{docId.substring(4)});
                } else {
                    // A plain id must parse as a long, or NumberFormatException leaves this
                    // method. The id is appended to the public downloads URI before the _data
                    // lookup.
                    docId = getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue()), null, null);
                }
            } else {
                if (isMediaDocument(uri)) {
                    split = DocumentsContract.getDocumentId(uri).split(":");
                    docId = split[0];
                    id = split[1];
                    contentUri = null;
                    // The type before the colon picks the table, so an id like "image:42" queries
                    // the Images table for _id 42.
                    if ("image".equals(docId)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(docId)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(docId)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    docId = getDataColumn(context, contentUri, "_id=?", new String[]{id});
                } else if (isGoogleDriveDocument(uri)) {
                    split = DocumentsContract.getDocumentId(uri).split(";");
                    docId = split[0];
                    String documentPart = split[1];
                    // No path is looked up for this authority: the content is copied into external
                    // storage and that copy is returned.
                    return copyUriToFile(context, uri);
                } else {
                    docId = null;
                }
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Content URIs that are not documents are asked directly for their _data column.
                docId = getDataColumn(context, uri, null, null);
            } else {
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    docId = uri.getPath();
                } else {
                    docId = null;
                }
            }
        }
        // Nothing resolved the URI to a path (another volume, an unknown media type, no data column).
        if (docId == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return new File(docId);
    }

    public static File getExternalFile(String filename) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filename);
    }

    public static File copyUriToFile(Context context, Uri uri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        int size = inputStream.available();
        // getName keeps only the last segment, so a display name such as "a/b.txt" yields "b.txt"
        // and the copy lands directly in the storage root. The check below also rejects "", "."
        // and "..", which would name the root itself or its parent.
        String fileName = new File(getDisplayName(context,uri)).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            inputStream.close();
            throw new IOException("Invalid file name: " + fileName);
        }
        File outFile = getExternalFile(fileName);
        BufferedInputStream bin = new BufferedInputStream(inputStream);
        // append is false, so an existing file with the same name is overwritten.
        BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(outFile, false));
        // available() may be zero or smaller than the content, so copy in chunks
        byte[] buf = new byte[Math.max(size, 8192)];
        int count;
        // The loop ends only at end of stream, so the copy is complete whatever available()
        // reported. With 0 the buffer is 8192 bytes; with 20000 it is 20000.
        while ((count = bin.read(buf)) != -1) {
            bout.write(buf, 0, count);
        }
        bout.flush();
        bout.close();
        bin.close();
        return outFile;
    }

    /**
     * Returns a new Context whose resources use the given language, such as "fr". The passed
     * context is left as it was, so callers must use the returned one. Locale.setDefault also
     * changes the default locale for the whole process, which affects the lower-casing in
     * FileNameComparator among others.
     */
    public static Context wrapContextWithLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

}
