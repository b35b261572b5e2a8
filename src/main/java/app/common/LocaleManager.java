package app.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleManager {
    /** Selected language index **/
    public int selectedIndex = 0;
    private boolean initialized = false;

    /** Common display **/
    public String displayName = null;

    /** Common instance **/
    private static LocaleManager instance;

    /** Locale at initialization **/
    public Locale currentLocale;

    /** Private constructor **/
    private LocaleManager() { }

    /**
     Get singleton instance
     **/
    public static LocaleManager getInstance() {
        // Lazily created on first use and shared afterwards.
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    /**
     Cache info, call before use
     **/
    void init(final AppBase app) {
        /** Get saved language index **/
        selectedIndex = app.getSharedPreferences("MeobuLanguage", Context.MODE_PRIVATE).getInt("languageIndex", 0);
        /** Get default locale **/
        currentLocale =  app.getApplicationContext().getResources().getConfiguration().locale;
        /** Set common field **/
        displayName = currentLocale.getDisplayName();

        // Set last, so setLanguage and reapplyLocale do nothing until init has read both the saved
        // index and the startup locale.
        initialized = true;
    }

    /**
     Set language according to index
     **/
    public void setLanguage(final AppBase app, final int languageIndex) {
        if (!initialized) { return; }
        // commit writes the index synchronously before the locale is changed.
        selectedIndex = languageIndex;
        /** Save language index **/
        app.getSharedPreferences("MeobuLanguage", Context.MODE_PRIVATE).edit().putInt("languageIndex", selectedIndex).commit();
        /** Get locale **/
        Locale newLocale = app.getLocaleForIndex(languageIndex); /** Update if app locale isn't current **/
        Locale appLocale = app.getApplicationContext().getResources().getConfiguration().locale; /** Check for app locale **/
        // A null locale for the index means revert to the locale captured at init; either way it
        // is applied only when it differs from the current app locale.
        if (newLocale == null) { if (!appLocale.equals(currentLocale)) { applyLocale(app, currentLocale); } } else if (!appLocale.equals(newLocale)) { applyLocale(app, newLocale); }
    }

    /**
     Assuming in initialized state, reapply locale
     **/
    public void reapplyLocale(final AppBase app) {
        if (!initialized) { return; }
        // Reuses setLanguage, which also saves the same index again.
        setLanguage(app, selectedIndex);
    }

    /**
     Helper common updater
     **/
    private void applyLocale(final AppBase app, final Locale locale) {
        // Default locale and display name change before the resources are updated, so both match
        // the new configuration.
        Locale.setDefault(locale);
        displayName = locale.getDisplayName();
        Configuration config = app.getApplicationContext().getResources().getConfiguration();
        config.locale = locale;
        app.getApplicationContext().getResources().updateConfiguration(config,
                app.getApplicationContext().getResources().getDisplayMetrics());
    }
}
