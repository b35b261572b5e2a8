/*
 * Single-method callback reporting a boolean outcome.
 */
package ads;

public interface ResultCallback {
    void onResult(boolean granted);
}
