/*
 * Callback through which a selection grid reports its new count of selected items.
 */
package listeners;

/**
 * Told by the picker grids (adapters.SelectionAdapter) how many items are selected after each
 * change.
 */
public interface SelectionListener {
    void onSelectionChanged(int count);
}
