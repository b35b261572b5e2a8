/*
 * Another name for the same array object, so its indices match SETTING_KEYS.
 */
package data;

/**
 * The boolean setting names, the same array as AppConfig.SETTING_KEYS.
 */
public class FeatureFlags {
    public static final String[] keys = AppConfig.SETTING_KEYS;
}
