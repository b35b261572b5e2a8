/*
 * A small row model whose only logic is isToggleable: section titles carry a null package.
 */
package bravitor.applock;

/**
 * A row of the app-lock list: an app (or the Wi-Fi / Bluetooth row) that can be locked, or a section
 * title, which has no package.
 */
public class AppItem {
    public final String packageName;
    public final String label;
    /**
     * Not final, unlike the other fields, so the lock state can change after the row is built.
     */
    public boolean locked;

    public AppItem(String packageName, String label, boolean locked) {
        this.packageName = packageName;
        this.label = label;
        this.locked = locked;
    }

    public boolean isToggleable() {
        return packageName != null;
    }
}
