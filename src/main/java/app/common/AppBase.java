package app.common;

import android.app.Application;
import android.os.AsyncTask;

import java.util.Hashtable;
import java.util.Locale;

import logging.Logger;
import tracking.Config;
import tracking.Options;
import tracking.Tracker;

/**
 * Base wrapper for application class, for common functionality
 **/
public abstract class AppBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Settings load last and on a worker thread, so getBooleanSetting returns false until the
        // loaded settings reach the cache.
        initMessaging(); initSounds(); initTracker(); loadSettings();
    }

    /**
     Reapply locale if locale manager is enabled
     **/
    public void reapplyLocale() { if (!isLocaleEnabled()) { return; } getLocaleManager().reapplyLocale(this); }

    /**
     Specify whether the locale manager is enabled
     **/
    protected abstract boolean isLocaleEnabled();

    /**
     Initialize the locale manager if enabled
     **/
    private void initMessaging() { if (!isLocaleEnabled()) { return; } getLocaleManager().init(this); }

    /**
     Specify whether tracker is enabled
     **/
    public abstract boolean isConfigEnabled();

    /**
     Create config builder if enabled
     **/
    private void initTracker() {
        // No config means no tracker at all; logger and options are each added only when their own
        // flag is set.
        if (!isConfigEnabled()) { return; }
        Config.Builder builder = new Config.Builder(this.getApplicationContext());
        if (isTrackingEnabled()) { builder.setLogger(createLogger()); }
        if (isOptionsEnabled()) { builder.setOptions(new Options.Builder().setEnabled(true).build()); }
        // The tracker is a shared instance, initialised once here per application start.
        Tracker.getInstance().init(builder.build());
    }

    /**
     Specify whether settings are enabled
     **/
    protected abstract boolean isSettingsEnabled();

    /**
     Specify whether default options are enabled
     **/
    protected abstract boolean isOptionsEnabled();

    /**
     Specify whether activity tracking is enabled
     **/
    protected abstract boolean isTrackingEnabled();

    /**
     Specify whether sounds are enabled
     **/
    public abstract boolean isSoundEnabled();

    /**
     Read a boolean setting
     **/
    public boolean getBooleanSetting(String settingId) {
        // Missing key, wrong entry type or null value all end in false; parseBoolean is true only
        // for "true", ignoring case.
        if (!isSettingsEnabled()) { return false; }
        try { return Boolean.parseBoolean(((SettingsStore.SettingEntry) getSettingsCache().get(settingId)).value); } catch (Exception ex) { return false; }
    }

    /**
     * Override this for settings use
     **/
    protected abstract Hashtable getSettingsCache();

    /**
     Store a setting value in the cache
     **/
    public void putSetting(String settingId, Object settingObject) {
        if (!isSettingsEnabled()) { return; }
        // Existing entries are changed in place; null clears the value, and types other than
        // String, Boolean or Integer leave it as it was.
        if (getSettingsCache().containsKey(settingId)) {
            if (settingObject == null) { try { ((SettingsStore.SettingEntry) getSettingsCache().get(settingId)).value = null; } catch (Exception ex) { } } else {
                if (settingObject instanceof String) { ((SettingsStore.SettingEntry) getSettingsCache().get(settingId)).value = (String) settingObject; }
                else if (settingObject instanceof Boolean) { ((SettingsStore.SettingEntry) getSettingsCache().get(settingId)).value = Boolean.toString((Boolean) settingObject); }
                else if (settingObject instanceof Integer) { ((SettingsStore.SettingEntry) getSettingsCache().get(settingId)).value = Integer.toString((Integer) settingObject); }
            }
        } else {
            // A null value for a new key creates no entry.
            if (settingObject == null) { return; }
            try {
                // A new entry keeps id -1, as it has no store row.
                SettingsStore.SettingEntry entry = new SettingsStore.SettingEntry(); entry.name = settingId;
                if (settingObject instanceof String) { entry.value = (String) settingObject; }
                else if (settingObject instanceof Boolean) { entry.value = Boolean.toString((Boolean) settingObject); }
                else if (settingObject instanceof Integer) { entry.value = Integer.toString((Integer) settingObject); }
                // Only the in-memory cache changes; nothing here writes to the settings store.
                getSettingsCache().put(settingId, entry);
            } catch (Exception ex) { }
        }
    }

    /**
     Override to return settings store
     **/
    protected abstract SettingsStore createSettingsStore();

    /**
     Load settings in the background if enabled
     **/
    private void loadSettings() { if (!isSettingsEnabled()) { return; } runTask(new LoadSettingsTask()); }

    /**
     Called with the settings read from the store
     **/
    protected abstract void saveSettings(Hashtable cache);

    /**
     * Shared singleton, so locale state is common to every activity.
     */
    private LocaleManager getLocaleManager() { return LocaleManager.getInstance(); }

    /**
     Sound resource ids to load
     **/
    public abstract int[] getSoundIds();

    /**
     Load sounds if enabled
     **/
    private void initSounds() { if (!isSoundEnabled()) { return; } getSoundManager().load(this); }

    private SoundManager getSoundManager() { return SoundManager.getInstance(); }

    /**
     Locale for the given language index, or null for the default
     **/
    public abstract Locale getLocaleForIndex(int index);

    /**
     Create activity logger implementation
     **/
    protected abstract Logger createLogger();

    /**
     Run task via executeTask
     */
    protected static void runTask(AsyncTask task) { executeTask(task); }

    /**
     Execute task in a thread pool
     **/
    protected static void executeTask(AsyncTask task) { task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]); }

    /**
     Play sound by index
     **/
    public void playSound(int soundIndex) { if (!isSoundEnabled()) { return; } getSoundManager().playSound(this, soundIndex); }

    /**
     Task sub-class
     */
    //region sub-classes
    class LoadSettingsTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... args) {
            // The store is opened, read and closed in this order on the worker thread, so
            // saveSettings also runs off the main thread.
            SettingsStore store = createSettingsStore(); store.start();
            Hashtable cache = store.readAll(); saveSettings(cache);
            store.close(); return 0;
        }
    }
    //endregion sub-classes
}
