/*
 * A plain holder with public, writable fields and no logic; BackgroundAdapter shows thumb when it
 * is set and path otherwise.
 */
package bravitor.applock;

/**
 * A lock-screen background in the picker: a bundled asset ("file:///android_asset/..."), a saved
 * file, or a remote image (isLocal false, path its address). thumb is the address of a smaller
 * image to show in the grid, null to show the image itself.
 */
public class BackgroundItem {
    public String path;
    public String thumb;
    public boolean isLocal;

    public BackgroundItem(String path, String thumb, boolean isLocal) {
        this.path = path;
        this.thumb = thumb;
        this.isLocal = isLocal;
    }
}
