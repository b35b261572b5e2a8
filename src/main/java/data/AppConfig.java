/*
 * Names the boolean settings kept by the SettingsStore base. Index 0 is "self_destruction", 1 is
 * "sound_safe" and 6 is "alarm".
 */
package data;

import android.content.Context;

import app.common.SettingsStore;

/**
 * The application's settings store (SQLite mbs.db) and the names of its boolean settings.
 * TimeLockApplication turns SETTING_KEYS[0], [1] and [6] on by default; SETTING_KEYS[0] lets the
 * clock screens self-destruct after five wrong times.
 */
public class AppConfig extends SettingsStore {
    public static final String[] SETTING_KEYS = {"self_destruction", "sound_safe", "sound_indicator", "spy_camera", "hacker_protection", "intruder_selfie", "alarm"};
    /**
     * This is the same array object, not a copy, so a change to an element shows under both names.
     */
    public static final String[] FEATURES = SETTING_KEYS;

    public AppConfig(Context context) {
        super(context);
    }
}
