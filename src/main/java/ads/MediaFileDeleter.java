/*
 * Deletes a media file given by content URI: it maps the URI to a filesystem path through
 * UriPathResolver, removes the matching MediaStore row, deletes the file on disk, and falls back
 * to the DocumentFile API if the direct delete fails.
 */
package ads;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;

import utils.UriPathResolver;

public abstract class MediaFileDeleter {

    /**
     * Returns true if either the path-based or the URI-based delete removed the file.
     */
    public static boolean deleteMediaFile(Context context, Uri fileUri) {
        String filePath = UriPathResolver.getPath(context, fileUri);

        File file = new File(filePath);

        ContentResolver resolver = context.getContentResolver();
        // The MediaStore row is removed before the file, and its outcome does not affect the
        // return value.
        deleteFromMediaStore(resolver, file);

        boolean fileDeleted = file.delete();

        if (fileDeleted) {
            return true;
        } else {
            // Fallback that deletes through the content URI itself when File.delete returned
            // false.
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, fileUri);
            if (documentFile != null && documentFile.delete()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tries the canonical path first, then the absolute path if no row matched and the two differ;
     * every exception is ignored.
     */
    public static void deleteFromMediaStore(ContentResolver resolver, File file) {
        try {
            String path;

            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                path = file.getAbsolutePath();
            }

            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = MediaStore.MediaColumns.DATA + "=?";
            String[] selectionArgs = {path};
            int rowsDeleted = resolver.delete(uri, selection, selectionArgs);

            // The canonical and absolute paths differ when the path runs through a symbolic link,
            // so the row may be stored under the other form.
            if (rowsDeleted == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(path)) {
                    selectionArgs[0] = absolutePath;
                    resolver.delete(uri, selection, selectionArgs);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
