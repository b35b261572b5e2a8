/*
 * Wraps a single path in a one-item list with id 0. The MediaStore media type is chosen by
 * matching the lowercased name against image and video extension patterns. Anything else,
 * including null, gets MEDIA_TYPE_NONE.
 */
package gallery;

import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

/**
 * Turns a shared file's path into the media items the share target hides, typed as MediaStore
 * does (image, video or other) by the file's extension.
 */
public class MediaListHelper {

    public static List<MediaItem> listFromPath(String path) {
        List<MediaItem> items = new ArrayList<>();
        // The path is kept as given; only the copy used for matching is lowercased.
        items.add(new MediaItem(0L, mediaTypeOf(path), path));
        return items;
    }

    public static int mediaTypeOf(String path) {
        String name = path == null ? "" : path.toLowerCase();
        // Example: "IMG_1.JPG" lowercases to "img_1.jpg" and matches, so it is an image.
        // "clip.mp4.txt" matches neither pattern, because the extension must end the name.
        if (name.matches(".*\\.(jpe?g|png|gif|webp|bmp|heic)$")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (name.matches(".*\\.(mp4|3gp|avi|wmv|mkv|webm|mov)$")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }
}
