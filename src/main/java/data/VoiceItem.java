/*
 * Immutable holder of one voices row, filled by TimeStore.getItems from file_path and temp_path in
 * that order. Either value may be null.
 */
package data;

/**
 * One row of the voices store: the stored recording and its temporary copy.
 */
public class VoiceItem {
    private final String filePath;
    private final String tempPath;

    public VoiceItem(String filePath, String tempPath) {
        this.filePath = filePath;
        this.tempPath = tempPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTempPath() {
        return tempPath;
    }
}
