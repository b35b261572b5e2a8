/*
 * Immutable holder of one contents row, filled by ContentsDataSource.getItems in the table's
 * column order: file_path, thumb_path, original_path. A field is null when its column is null.
 */
package data;

/**
 * One row of the contents store: the stored file, its thumbnail and the original it came from.
 */
public class ContentItem {
    private final String filePath;
    private final String thumbPath;
    private final String originalPath;

    public ContentItem(String filePath, String thumbPath, String originalPath) {
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.originalPath = originalPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
