/*
 * One static helper returning the default SharedPreferences. Values written through it are the
 * same ones code using PreferenceManager directly reads.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Access to the app's default shared preferences.
 */
public class PreferenceHelper {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
