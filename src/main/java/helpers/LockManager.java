/*
 * Keeps one int per package name in the "lockedApps" SharedPreferences. addApp registers a package
 * without overwriting, setAppLockState and updatePackageLock overwrite, and getLockedPackages
 * collects the names whose value is 1. Writes use commit(), so they are on disk when the call
 * returns.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * The app lock's store of packages: each known package with 1 when it is
 * locked and 0 when it is not. "com.wifi" and "com.bt" stand for the Wi-Fi and Bluetooth rows.
 */
public class LockManager {
    private final SharedPreferences store;

    public LockManager(Context context) {
        store = context.getSharedPreferences("lockedApps", Context.MODE_PRIVATE);
    }

    /** Registers a package with the given state, unless it is known already. */
    public void addApp(String packageName, int state) {
        // An existing state, locked or not, is left as it is, so registering a package again never
        // resets its state.
        if (!store.contains(packageName)) {
            store.edit().putInt(packageName, state).commit();
        }
    }

    public void setAppLockState(Context context, String packageName, int state) {
        store.edit().putInt(packageName, state).commit();
    }

    public void updatePackageLock(Context context, String packageName, int state) {
        setAppLockState(context, packageName, state);
    }

    public ArrayList<String> getLockedPackages() {
        ArrayList<String> locked = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            // Only an Integer equal to 1 counts; 0, other numbers and non-int values are skipped.
            // The result follows the map's iteration order, which is unspecified.
            if (Integer.valueOf(1).equals(entry.getValue())) {
                locked.add(entry.getKey());
            }
        }
        return locked;
    }

    public ArrayList<String> getLockedApps() {
        return getLockedPackages();
    }
}
