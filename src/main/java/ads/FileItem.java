/*
 * A plain mutable holder with no logic; lists read and set its public fields directly.
 */
package ads;

/**
 * One row of a vault file list: a folder or a file, with its display name, its type code and its
 * selection state. Pictures and videos are drawn highlighted (with a border) in the grid.
 */
public class FileItem {
    public String path;
    public String name;
    public boolean isFile;
    public boolean highlighted;
    public int type;
    /**
     * Every item starts unselected; isSelected and setSelected read and write this same public
     * field, so either route gives the same state.
     */
    public boolean selected = false;

    public FileItem(String path, boolean isFile, String name, boolean highlighted, int type) {
        this.path = path;
        this.isFile = isFile;
        this.name = name;
        this.highlighted = highlighted;
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
