/*
 * Turns FileHelper's File result into a path string and converts any failure into null, so callers
 * check for null instead of catching.
 */
package utils;

import android.content.Context;
import android.net.Uri;

import ads.FileHelper;

/**
 * Resolves a content or file Uri to a file path through FileHelper.getFileFromUri (MediaStore
 * "_data" column, file:// paths, external-storage, downloads and media documents).
 */
public abstract class UriPathResolver {

    /** Returns the path, or null when the Uri cannot be mapped to a file. */
    public static String getPath(Context context, Uri uri) {
        try {
            // Any exception thrown here ends in null, including one raised while reading the
            // result, not only a missing path.
            return FileHelper.getFileFromUri(context, uri).getPath();
        } catch (Exception e) {
            // getFileFromUri throws FileNotFoundException when no path is found.
            return null;
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }
}
