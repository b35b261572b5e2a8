/*
 * An Android Application that wires up the app's shared services and state. onCreate sets the
 * static instance handles, configures the Mobile Ads SDK and starts it on a worker thread, starts
 * Crashlytics and OneSignal, creates the preference editor, AdManager and AppOpenManager, and on
 * API 26 and up registers runtime broadcast receivers. setLock and reset store a chosen hour and
 * minute and turn them into a hashed key held in static fields through setTime and timeKey.
 * fetchRemoteConfig posts the package name to a server, splits the reply on '@' into positional
 * fields, stores each one in the default SharedPreferences, then pushes the app id and preloads
 * full-screen ads. cleanAll wipes stored content, alarm and voice records with their files, and
 * notification taps are routed to a store page, a web link or the splash screen.
 */
package krk.timerlock.timervault;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import data.AlarmStore;
import data.AppConfig;
import data.AppLogger;
import data.ContentItem;
import data.ContentsCleaner;
import data.ContentsDataSource;
import data.VoiceItem;
import data.TimeStore;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import ads.AdManager;
import ads.ResultCallback;
import ads.AdsConsent;
import ads.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import krk.deviceadmin.MyAdmin;
import krk.projectstar.timelock.android.alarm.AlarmReceiver;

import org.json.JSONObject;

/**
 * Main application class.
 */
public class TimeLockApplication extends app.common.AppBase {
    /**
     * LiveData slot shared across the app for one native ad holder; clearNativeCache empties it by
     * setting null, so observers receive null.
     */
    public MutableLiveData<ads.NativeAdHolder> nativeCache = new MutableLiveData<>();
    /**
     * Set to this in onCreate alongside appInstance; both stay null until the Application has been
     * created.
     */
    static TimeLockApplication sInstance;

    /**
     * Static bridge so the anonymous HTTP handler in fetchRemoteConfig can reach the private
     * updateAdMobAppId of a given instance.
     */
    static void applyAppId(TimeLockApplication application, String appId) {
        application.updateAdMobAppId(appId);
    }
    /**
     * Last values passed to setLock; reset sets both to -1 as the "nothing selected" value.
     */
    int selectedMinute, selectedHour;
    String selectedLabel;
    /**
     * Builds a key from an hour and minute: formats them as zero-padded "HH:MM", hashes that
     * string with sha256Hex twice, and keeps the first 32 characters. For 7 and 5 the input is
     * "07:05"; for -1 and -1 the %02d format gives "-1:-1", since "-1" already fills two
     * characters. Any exception, including substring throwing on a hash shorter than 32
     * characters, is swallowed and null is returned.
     */
    public static String timeKey(int h, int m) {
        String generatedKey = null;
        try {
            String keyin = String.format("%02d:%02d", h, m);
            String key2 = app.common.Hashing.sha256Hex(app.common.Hashing.sha256Hex(keyin));
            generatedKey = key2.substring(0, 32);
        } catch (Exception e) {
        }
        return generatedKey;
    }

    /**
     * Recomputes lastKey only when the pair differs from the cached one, so repeated calls with
     * the same time skip the double hash. Because both cached values start at -2, the first call
     * always computes, even for reset's -1, -1.
     */
    public static void setTime(int hourOfDay, int minute) {
        if (lastHour != hourOfDay || lastMinute != minute) {
            lastHour = hourOfDay;
            lastMinute = minute;
            lastKey = TimeLockApplication.timeKey(lastHour,lastMinute);
        }
    }
    /**
     * -2 means "never set"; no caller shown passes -2, so the first setTime call always takes the
     * recompute path.
     */
    public static int lastHour = -2;
    private static int lastMinute = -2;
    /**
     * Holds timeKey(lastHour, lastMinute) from the most recent change; null until setTime first
     * runs or if timeKey failed.
     */
    private static String lastKey;
    /**
     * Created in onCreate; showAppOpenAd dereferences it, so calling that before the Application
     * is created throws a NullPointerException.
     */
    public static AppOpenManager appOpenManager;
    public static TimeLockApplication appInstance;
    boolean pendingFlag = false;
    /**
     * Returned unchanged by getSoundIds, so anything that indexes into the result depends on this
     * order.
     */
    private final int[] soundResIds = {R.raw.click,R.raw.wrongpass,R.raw.selfdestruction,R.raw.open,R.raw.delete,R.raw.close};
    @Override
    public boolean isSoundEnabled() {
        return true;
    }
    @Override
    protected boolean isOptionsEnabled() {
        return true;
    }
    @Override
    protected boolean isTrackingEnabled() {
        return true;
    }
    @Override
    protected boolean isLocaleEnabled() {
        return true;
    }
    @Override
    protected boolean isSettingsEnabled() {
        return true;
    }

    @Override
    public boolean isConfigEnabled() {
        return true;
    }

    @Override
    public int[] getSoundIds() {
        return soundResIds;
    }

    /**
     * Starts a remote config fetch for this app's own package name with a callback that does
     * nothing, so the only effects are what fetchRemoteConfig writes into preferences and the ad
     * preloads it triggers.
     */
    public void fetchConfigForPackage(boolean force) {
        fetchRemoteConfig(getPackageName() + "", new ResultCallback() {
            @Override
            public void onResult(final boolean result) {
            }
        });
    }

    /**
     * Routes a tapped push notification by the "customkey" string in its additional data: keys
     * starting "Url" or "url" open a store page, keys starting "Web" or "web" open a link, and
     * "none", "None", a missing key or anything else open SplashScreenActivity.
     */
    private class OneSignalActionHandler implements OneSignal.OSNotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
            OSNotificationAction.ActionType actionType = result.getAction().getType();
            // May be null when the notification carried no extra data; customKey then keeps the
            // default "none".
            JSONObject payload = result.getNotification().getAdditionalData();

            String customKey;
            String launchUrl;

            customKey = "none";

            if (payload != null) {
                // optString returns "none" when the key is absent, so customKey stays non-null and
                // the startsWith calls below cannot fail on null.
                customKey = payload.optString("customkey", "none");

                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);

            }


            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.getAction().getActionId());

            try {

                // The match is case-sensitive: "Url" and "url" match, while "URL" does not and
                // falls through to the final else, which opens the splash screen.
                if (customKey.startsWith("Url") || customKey.startsWith("url")) {

                    // The package id is whatever follows the last '-' in the key:
                    // "url-com.example.app" gives "com.example.app". With no '-', lastIndexOf
                    // returns -1, the +1 makes the start 0, and the whole key, prefix included, is
                    // appended.
                    launchUrl = ("http://play.google.com/store/apps/details?id=" + customKey.substring(customKey.lastIndexOf("-") + 1, customKey.length()));
                    Uri uri = Uri.parse(launchUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // NEW_TASK is needed because the activity is started from the Application
                    // context, outside any activity; REORDER_TO_FRONT brings an existing instance
                    // forward instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anf) {

                        // Runs when no installed app handles the store link; nothing else is
                        // opened in that case.
                        Toast.makeText(getApplicationContext(), "Please Install Google Play Store!", Toast.LENGTH_SHORT).show();

                    }
                } else if (customKey.equals("None") || customKey.equals("none")) {


                    Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (customKey.startsWith("Web") || customKey.startsWith("web")) {

                    // a failing web link is ignored without falling back to the splash screen
                    try {
                        launchUrl = customKey.substring(4, customKey.length()).trim();

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } catch (Exception e) {
                    }


                } else {

                    // Reached by any key that matches none of the cases above, so unknown keys
                    // behave like "none".
                    Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                }
            } catch (Exception e) {

                // Any exception not already caught inside a branch lands here and opens the splash
                // screen as a fallback.
                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }

        }
    }

    @Override
    public Locale getLocaleForIndex(int i) {
        Locale result = null;
        switch (i) {
            case 1:
                result = Locale.ENGLISH;
                break;
            case 2:
                result = new Locale("es");
                break;
            case 3:
                result = Locale.FRENCH;
                break;
            case 4:
                result = Locale.GERMAN;
                break;
            case 5:
                result = new Locale("pt", "BR");
                break;
            case 6:
                result = Locale.ITALIAN;
                break;
            case 7:
                result = Locale.SIMPLIFIED_CHINESE;
        }

        return result;
    }

    @Override
    protected app.common.SettingsStore createSettingsStore() {
        // Settings are backed by an AppConfig bound to this Application.
        return new AppConfig(this);
    }

    @Override
    protected Hashtable getSettingsCache() {
        // Returns the table stored by saveSettings, which is null until saveSettings has run.
        return configTable;
    }

    /**
     * These flags read the private "setting" preferences file, not the default preferences that
     * fetchRemoteConfig writes; both sound flags default to true when never stored.
     */
    public boolean isSoundSafeActive() {
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        return preferences.getBoolean("sound_safe_activate", true);

    }

    public boolean isSoundIndicatorActive() {
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        return preferences.getBoolean("sound_indicator_activate", true);

    }

    /**
     * Defaults to false, so the feature stays off until the key is stored as true.
     */
    public boolean isSelfDestructionActive() {
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        return preferences.getBoolean("self_destruction_activate", false);
    }
    /**
     * Reads through the base class's getBooleanSetting; hasConfigFlag below performs the same
     * lookup under another name.
     */
    public boolean isFeatureEnabled(String key) {
        return getBooleanSetting(key);
    }

    public boolean hasConfigFlag(String key) {
        return isFeatureEnabled(key);
    }
    /**
     * Also defaults to false and reads the same "setting" file.
     */
    public boolean isSpyCameraActive() {
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        return preferences.getBoolean("spy_camera_activated", false);

    }

    /**
     * Passed through showAppOpenAd to AppOpenManager.showAdThen.
     */
    public static interface DoneCallback {
        public void onDone();
    }

    /**
     * The startup order matters: the base setup runs first, then the static handles, then the ads
     * request configuration ahead of the SDK thread, then Crashlytics, then the OneSignal handler
     * before its init, then the preferences and managers that later calls rely on, and last the
     * runtime receiver registration.
     */
    @Override
    public void onCreate() {
        /*=== Ads ===*/
        super.onCreate();
        // From here on both static handles point at this instance; code that runs before onCreate
        // sees null.
        appInstance = this;
        sInstance = this;
        ArrayList<String> testDeviceIds = new ArrayList<>();
        String android_device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String device_id = AdsConsent.md5Hex(android_device_id).toUpperCase();
        // The PG content-rating cap is set globally here, before initAds starts the SDK on its
        // thread.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG).build();
        MobileAds.setRequestConfiguration(configuration);
        // SDK initialization runs on a separate thread so onCreate does not wait for it;
        // completion is reported to onAdInitialized.
        new Thread(
                () -> TimeLockApplication.this.initAds()
        ).start();

        /*===end ===*/
        /*==========Firebase Cloud  ==============*/
        startup.AppInitializer.initialize(this);
        // Crash collection is switched on explicitly on every launch, after
        // AppInitializer.initialize has run.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        /*===end =======Fire base */
        String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        // The opened handler is set before initWithContext, so taps delivered during
        // initialization already reach OneSignalActionHandler.
        OneSignal.setNotificationOpenedHandler(new OneSignalActionHandler());
        OneSignal.initWithContext(this);
        // The default preferences and one editor are created here and reused by every
        // fetchRemoteConfig call, so that method must not run before onCreate.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = prefs.edit();
        // adManager must exist before a remote config reply arrives, because the success path
        // preloads full-screen ads through it.
        adManager = new AdManager(this);
        appOpenManager = new AppOpenManager(this);
        // All runtime receiver registration happens only on API 26 (O) and above; on older
        // versions none of these receivers are registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter intentFilter = new IntentFilter();
            // Listens for the device-admin-enabled broadcast; the BIND_DEVICE_ADMIN permission
            // argument limits delivery to senders holding that permission.
            intentFilter.addAction(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                registerReceiver(new MyAdmin(), intentFilter, Manifest.permission.BIND_DEVICE_ADMIN, null, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(new MyAdmin(), intentFilter, Manifest.permission.BIND_DEVICE_ADMIN, null);
            // Registered with the filter that the receiver itself supplies through
            // getIntentFilter.
            NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                registerReceiver(networkReceiver, networkReceiver.getIntentFilter(), RECEIVER_EXPORTED);
            else
                registerReceiver(networkReceiver, networkReceiver.getIntentFilter());
            //alarm broadcast
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(new AlarmReceiver(), new IntentFilter(), RECEIVER_EXPORTED);
            } else {
                registerReceiver(new AlarmReceiver(), new IntentFilter());
            }
            // Filter for the outgoing-call broadcast, handed to a MySecretCodeReceiver instance.
            IntentFilter secretIntentFilter=new IntentFilter();
            secretIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                registerReceiver(new MySecretCodeReceiver(), secretIntentFilter,  RECEIVER_EXPORTED);
            else
                registerReceiver(new MySecretCodeReceiver(), secretIntentFilter);
        }

    }

    /**
     * Called on the worker thread started in onCreate; the listener fires once the SDK reports its
     * initialization status.
     */
    private void initAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> onAdInitialized(initializationStatus));
    }

    /**
     * Receives the SDK status and does nothing with it.
     */
    private static void onAdInitialized(InitializationStatus status) {
    }

    /**
     * Fetches this package's ApplicationInfo with meta-data, writes newValue under the ads
     * application id key in that meta-data bundle, and logs the key read back. bundle and
     * ai.metaData are the same object, so the log shows newValue. A null meta-data bundle or a
     * lookup failure raises an exception that is swallowed.
     */
    private void updateAdMobAppId(String newValue) {

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;


            ai.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", newValue);
            Log.d("AppId", "ReNamed Found: " + bundle.getString("com.google.android.gms.ads.APPLICATION_ID"));
        } catch (Exception e) {
        }
    }
    /**
     * Created in onCreate; fetchRemoteConfig uses it to preload full-screen ads.
     */
    ads.AdManager adManager;

    /**
     * LiveData.setValue throws when called off the main thread; the catch turns that into a no-op,
     * so the cache is only cleared by calls made on the main thread.
     */
    public void clearNativeCache() {
        try {
            nativeCache.setValue(null);
        } catch (Exception e) {
        }
    }

    /**
     * Wipes everything through the four stores passed in, each step in its own try so that a
     * failing step does not stop the rest. It resets the cleaner, deletes content rows and their
     * files, clears alarms, then deletes voice rows and their files. The item lists are read
     * before deleteAll so the file paths are still known afterwards.
     */
    public void cleanAll(ContentsDataSource contents, ContentsCleaner cleaner, AlarmStore alarms, TimeStore voices) {
        // Drops the receiver table; the next getElementCache starts again from an empty table.
        elementCache = null;
        try {
            cleaner.reset();
        } catch (Exception e) {
        }
        //contents
        try {
            // Reads every item (offset 0, Integer.MAX_VALUE as the count) before deleting, because
            // the file paths come only from these rows.
            ArrayList<ContentItem> items = contents.getItems(0, Integer.MAX_VALUE);
            int count = contents.deleteAll();
            // A mismatch between the rows read and the rows deleted is only logged; the files of
            // every row that was read are still deleted below.
            if (count != items.size()) {
                Log.e("meobuerror", "TimeLockApplication.cleanAll(TimeLockContentsDataSource)#Cleaned not clear! " + count + "/" + items.size());
            }

            for (int i = 0; i < items.size(); i++) {
                ContentItem item = items.get(i);
                // Each of the three paths is deleted in its own try, so a null path (new File
                // throws on null) or any other failure does not skip the rest; File.delete returns
                // false rather than throwing when the file is missing.
                try {
                    new File(item.getFilePath()).delete();
                } catch (Exception e) {
                }
                try {
                    new File(item.getThumbPath()).delete();
                } catch (Exception e) {
                }
                try {
                    new File(item.getOriginalPath()).delete();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        try {
            // Cleared between the two file sweeps; a failure here is swallowed and the voice sweep
            // still runs.
            alarms.clear();
        } catch (Exception e) {
        }
        //voices
        try {
            // Uses the same read-then-delete order as the contents step, for voice items, each of
            // which has a main file and a temp file.
            ArrayList<VoiceItem> items = voices.getItems(0, Integer.MAX_VALUE);
            int count = voices.deleteAll();
            if (count != items.size()) {
                Log.e("meobuerror", "TimeLockApplication.cleanAll(TimeLockVoicesDataSource)#Cleaned not clear! " + count + "/" + items.size());
            }

            for (int i = 0; i < items.size(); i++) {
                VoiceItem item = items.get(i);
                try {
                    new File(item.getFilePath()).delete();
                } catch (Exception e) {
                }
                try {
                    new File(item.getTempPath()).delete();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Clears the tracker, then unregisters every receiver held in elementCache and discards the
     * table. getElementCache creates an empty table when needed, so with nothing held the loop
     * simply ends. Every value must be a BroadcastReceiver, and unregisterReceiver throws
     * IllegalArgumentException for one that is not registered; that exception propagates and
     * leaves elementCache in place.
     */
    public void clearState() {
        tracking.Tracker.getInstance().clear();
        Enumeration els = getElementCache().elements();

        while (els.hasMoreElements()) {
            unregisterReceiver((BroadcastReceiver) els.nextElement());
        }

        elementCache = null;
    }

    private Hashtable elementCache;

    /**
     * Creates the table lazily so that callers never receive null.
     */
    private Hashtable getElementCache() {
        if (elementCache == null) {
            elementCache = new Hashtable();
        }
        return elementCache;
    }

    /**
     * Clears the selection to -1 and pushes the same -1, -1 into the static key through setTime,
     * so lastKey becomes timeKey(-1, -1), not null.
     */
    public void reset() {
        this.selectedMinute = this.selectedHour = -1;
        this.selectedLabel = null;
        TimeLockApplication.setTime(-1, -1);
    }

    /**
     * Stores the chosen lock time and label and refreshes the static hashed key; setTime skips
     * rehashing when the hour and minute are unchanged, for example when only the label differs.
     */
    public void setLock(int hour, int minute, String label) {
        this.selectedHour = hour;
        this.selectedMinute = minute;
        this.selectedLabel = label;
        TimeLockApplication.setTime(hour, minute);
    }

    /**
     * Forwards to appOpenManager, which exists only after onCreate has run.
     */
    public void showAppOpenAd(Activity activity, DoneCallback callback) {
        appOpenManager.showAdThen(activity, callback);
    }

    /**
     * Puts TRUE for SETTING_KEYS[1], [0] and [6] through putSetting; the array must hold at least
     * seven entries, or this throws ArrayIndexOutOfBoundsException.
     */
    protected void applyDefaults() {
        String[] keys = AppConfig.SETTING_KEYS;
        String key = keys[1];
        Boolean value = Boolean.TRUE;
        putSetting(key, value);
        putSetting(keys[0], value);
        putSetting(keys[6], value);
    }

    private boolean active = true;


    @Override
    protected logging.Logger createLogger() {
        return new AppLogger(this.getApplicationContext());
    }

    /**
     * Assigned only by saveSettings and is null before the first save.
     */
    Hashtable configTable;
    /**
     * Keeps the table passed in as configTable, which getSettingsCache returns, then calls
     * applyDefaults, so every save is followed by TRUE being put for those three keys.
     */
    @Override
    protected void saveSettings(Hashtable s) {
        configTable = s;
        this.applyDefaults();
    }

    /**
     * Both are assigned in onCreate; prefsEditor is one long-lived editor shared by every
     * fetchRemoteConfig call.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Fetches a '@'-separated reply and stores each field under a fixed preference key, with a
     * default for empty fields, then applies the stored app id, preloads full-screen ads and
     * reports the outcome to res. res is called with true only on a fully parsed reply, and with
     * false when there is no network, the request fails or the parse throws.
     */
    public void fetchRemoteConfig(String packageName, ResultCallback res) {
        // When the network check fails, res gets false immediately on the calling thread and no
        // request is made.
        if (UiHelper.getInstance(TimeLockApplication.this.getApplicationContext()).isNetworkAvailable(this.getApplicationContext())) {

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // The only parameter sent is the package name under "PName"; the + "" turns a null
            // into the text "null".
            params.put("PName", packageName + "");
            String configUrl = (getResources().getString(R.string.app_uri_id)) + "quickphotoeditingapps.php";
            client.post("https://" + configUrl, params, new AsyncHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // Decoded with the platform default charset.
                        String data = new String(response);
                        // The reply is positional: field i always maps to the same preference key,
                        // so the server and this code must agree on the order. Indexes 0 to 92 are
                        // read, so 93 fields are needed. Fewer makes an index throw, and
                        // String.split also drops trailing empty fields, so "a@b@@" gives only two
                        // entries. Either way the catch reports false.
                        String temp[] = data.split("@");
                        // Two checks are used below. length() > 0 accepts a blank field such as "
                        // ", which is then trimmed to "" and stored as-is, while trim().equals("")
                        // sends a blank field to the default. For example, temp[1] = "  " stores
                        // ABanner as "", but temp[25] = "  " stores AllBanner as "blank".
                        if (temp[0].length() > 0) {
                            prefsEditor.putString("isSplash", temp[0].trim());
                        } else {
                            prefsEditor.putString("isSplash", "none");
                        }

                        // Empty ad unit id fields in this group fall back to the string resource
                        // of the same name.
                        if (temp[1].length() > 0) {
                            prefsEditor.putString("ABanner", temp[1].trim());
                        } else {
                            prefsEditor.putString("ABanner", getResources().getString(R.string.ABanner));
                        }
                        if (temp[2].length() > 0) {
                            prefsEditor.putString("AFull", temp[2].trim());
                        } else {
                            prefsEditor.putString("AFull", getResources().getString(R.string.AFull));
                        }

                        if (temp[3].length() > 0) {
                            prefsEditor.putString("ANat", temp[3].trim());
                        } else {
                            prefsEditor.putString("ANat", getResources().getString(R.string.ANat));
                        }
                        if (temp[4].length() > 0) {
                            prefsEditor.putString("ARew", temp[4].trim());
                        } else {
                            prefsEditor.putString("ARew", getResources().getString(R.string.ARew));
                        }

                        if (temp[5].length() > 0) {
                            prefsEditor.putString("AOpen", temp[5].trim());
                        } else {
                            prefsEditor.putString("AOpen", getResources().getString(R.string.AOpen));
                        }

                        if (temp[6].length() > 0) {
                            // Boolean.parseBoolean returns true only for "true", in any letter
                            // case; values such as "1" or "yes" are stored as false.
                            prefsEditor.putBoolean("isABanShow", Boolean.parseBoolean(temp[6].trim()));
                        } else {
                            prefsEditor.putBoolean("isABanShow", false);
                        }
                        if (temp[7].length() > 0) {
                            prefsEditor.putBoolean("isAFullShow", Boolean.parseBoolean(temp[7].trim()));
                        } else {
                            prefsEditor.putBoolean("isAFullShow", false);
                        }

                        if (temp[8].length() > 0) {
                            prefsEditor.putBoolean("isANatShow", Boolean.parseBoolean(temp[8].trim()));
                        } else {
                            prefsEditor.putBoolean("isANatShow", false);
                        }
                        if (temp[9].length() > 0) {
                            prefsEditor.putBoolean("isARewShow", Boolean.parseBoolean(temp[9].trim()));
                        } else {
                            prefsEditor.putBoolean("isARewShow", false);
                        }
                        if (temp[10].length() > 0) {
                            prefsEditor.putBoolean("isAOpenShow", Boolean.parseBoolean(temp[10].trim()));
                        } else {
                            prefsEditor.putBoolean("isAOpenShow", false);
                        }

                        if (temp[11].length() > 0) {
                            prefsEditor.putString("FBanner", temp[11].trim());
                        } else {
                            prefsEditor.putString("FBanner", getResources().getString(R.string.FBanner));
                        }

                        if (temp[12].length() > 0) {
                            prefsEditor.putString("FFull", temp[12].trim());
                        } else {
                            prefsEditor.putString("FFull", getResources().getString(R.string.FFull));
                        }
                        if (temp[13].length() > 0) {
                            prefsEditor.putString("FNat", temp[13].trim());
                        } else {
                            prefsEditor.putString("FNat", getResources().getString(R.string.FNat));
                        }

                        if (temp[14].length() > 0) {
                            prefsEditor.putString("FNatBanner", temp[14].trim());
                        } else {
                            prefsEditor.putString("FNatBanner", getResources().getString(R.string.FNatBanner));
                        }

                        if (temp[15].length() > 0) {
                            prefsEditor.putBoolean("isFBannerShow", Boolean.parseBoolean(temp[15].trim()));
                        } else {
                            prefsEditor.putBoolean("isFBannerShow", false);
                        }
                        if (temp[16].length() > 0) {
                            prefsEditor.putBoolean("isFFullShow", Boolean.parseBoolean(temp[16].trim()));
                        } else {
                            prefsEditor.putBoolean("isFFullShow", false);
                        }
                        if (temp[17].length() > 0) {
                            prefsEditor.putBoolean("isFNatShow", Boolean.parseBoolean(temp[17].trim()));
                        } else {
                            prefsEditor.putBoolean("isFNatShow", false);
                        }
                        if (temp[18].length() > 0) {
                            prefsEditor.putBoolean("isFNatBannerShow", Boolean.parseBoolean(temp[18].trim()));
                        } else {
                            prefsEditor.putBoolean("isFNatBannerShow", false);
                        }

                        if (temp[19].length() > 0) {
                            prefsEditor.putString("AXBanner", temp[19].trim());
                        } else {
                            prefsEditor.putString("AXBanner", getResources().getString(R.string.AXBanner));
                        }

                        if (temp[20].length() > 0) {
                            prefsEditor.putString("AXFull", temp[20].trim());
                        } else {
                            prefsEditor.putString("AXFull", getResources().getString(R.string.AXFull));
                        }
                        if (temp[21].length() > 0) {
                            prefsEditor.putString("AXNat", temp[21].trim());
                        } else {
                            prefsEditor.putString("AXNat", getResources().getString(R.string.AXNat));
                        }

                        if (temp[22].length() > 0) {
                            prefsEditor.putBoolean("isAXBannerShow", Boolean.parseBoolean(temp[22].trim()));
                        } else {
                            prefsEditor.putBoolean("isAXBannerShow", false);
                        }
                        if (temp[23].length() > 0) {
                            prefsEditor.putBoolean("isAXFullShow", Boolean.parseBoolean(temp[23].trim()));
                        } else {
                            prefsEditor.putBoolean("isAXFullShow", false);
                        }
                        if (temp[24].length() > 0) {
                            prefsEditor.putBoolean("isAXNatShow", Boolean.parseBoolean(temp[24].trim()));
                        } else {
                            prefsEditor.putBoolean("isAXNatShow", false);
                        }

                        // From here on, many string fields default to the literal "blank" instead
                        // of a resource value.
                        if (!temp[25].trim().equals("")) {
                            prefsEditor.putString("AllBanner", temp[25].trim());
                        } else {
                            prefsEditor.putString("AllBanner", "blank");
                        }
                        if (!temp[26].trim().equals("")) {
                            prefsEditor.putString("AllFull", temp[26].trim());
                        } else {
                            prefsEditor.putString("AllFull", "blank");
                        }

                        if (!temp[27].trim().equals("")) {
                            prefsEditor.putString("AllNative", temp[27].trim());
                        } else {
                            prefsEditor.putString("AllNative", "blank");
                        }


                        if (temp[28].length() > 0) {
                            prefsEditor.putBoolean("isBackFull", Boolean.parseBoolean(temp[28].trim()));
                        } else {
                            prefsEditor.putBoolean("isBackFull", false);
                        }
                        if (temp[29].length() > 0) {
                            prefsEditor.putBoolean("isClickFull", Boolean.parseBoolean(temp[29].trim()));
                        } else {
                            prefsEditor.putBoolean("isClickFull", false);
                        }

                        if (!temp[30].trim().equals("")) {
                            prefsEditor.putString("BackNative", temp[30].trim());
                        } else {
                            prefsEditor.putString("BackNative", "blank");
                        }
                        if (!temp[31].trim().equals("")) {
                            prefsEditor.putString("SettingFull", temp[31].trim());
                        } else {
                            prefsEditor.putString("SettingFull", "blank");
                        }

                        if (temp[32].length() > 0) {
                            prefsEditor.putBoolean("isSettingBottomBanner", Boolean.parseBoolean(temp[32].trim()));
                        } else {
                            prefsEditor.putBoolean("isSettingBottomBanner", false);
                        }

                        if (!temp[33].trim().equals("")) {
                            prefsEditor.putString("OtherFull", temp[33].trim());
                        } else {
                            prefsEditor.putString("OtherFull", "blank");
                        }

                        if (!temp[34].trim().equals("")) {
                            prefsEditor.putString("FuncFull", temp[34].trim());
                        } else {
                            prefsEditor.putString("FuncFull", "blank");
                        }

                        // An empty field falls back to the AppId resource; the stored value is
                        // read back and applied after the writes below.
                        if (!temp[35].trim().equals("")) {
                            prefsEditor.putString("AppId", temp[35].trim());
                        } else {
                            prefsEditor.putString("AppId", getResources().getString(R.string.AppId));
                        }

                        if (!temp[36].trim().equals("")) {
                            // Integer.parseInt throws on a non-number such as "two", which ends
                            // the whole parse in the catch; an empty field stores 2.
                            prefsEditor.putInt("ClickCount", Integer.parseInt(temp[36].trim()));
                        } else {
                            prefsEditor.putInt("ClickCount", 2);
                        }

                        if (temp[37].length() > 0) {
                            prefsEditor.putBoolean("isLoadOnResume", Boolean.parseBoolean(temp[37].trim()));
                        } else {
                            prefsEditor.putBoolean("isLoadOnResume", false);
                        }

                        if (temp[38].length() > 0) {
                            prefsEditor.putBoolean("isShowAppOpenInAppLock", Boolean.parseBoolean(temp[38].trim()));
                        } else {
                            prefsEditor.putBoolean("isShowAppOpenInAppLock", false);
                        }

                        if (!temp[39].trim().equals("")) {
                            prefsEditor.putString("LockBanner", temp[39].trim());
                        } else {
                            prefsEditor.putString("LockBanner", "blank");
                        }

                        if (temp[40].length() > 0) {
                            prefsEditor.putBoolean("isAccessibilityServicePermission", Boolean.parseBoolean(temp[40].trim()));
                        } else {
                            prefsEditor.putBoolean("isAccessibilityServicePermission", false);
                        }

                        if (temp[41].length() > 0) {
                            prefsEditor.putBoolean("isAppOpenInSplash", Boolean.parseBoolean(temp[41].trim()));
                        } else {
                            prefsEditor.putBoolean("isAppOpenInSplash", false);
                        }

                        if (!temp[42].trim().equals("")) {
                            prefsEditor.putString("HomeBanner", temp[42].trim());
                        } else {
                            prefsEditor.putString("HomeBanner", "blank");
                        }

                        if (!temp[43].trim().equals("")) {
                            prefsEditor.putString("ClockFull", temp[43].trim());
                        } else {
                            prefsEditor.putString("ClockFull", "blank");
                        }

                        if (!temp[44].trim().equals("")) {
                            prefsEditor.putBoolean("isShowClickCountOnOther", Boolean.parseBoolean(temp[44].trim()));
                        } else {
                            prefsEditor.putBoolean("isShowClickCountOnOther", false);
                        }

                        if (!temp[45].trim().equals("")) {
                            prefsEditor.putBoolean("isShowClickCountOnBack", Boolean.parseBoolean(temp[45].trim()));
                        } else {
                            prefsEditor.putBoolean("isShowClickCountOnBack", false);
                        }

                        if (!temp[46].trim().equals("")) {
                            prefsEditor.putBoolean("isShowSkeltonAlways", Boolean.parseBoolean(temp[46].trim()));
                        } else {
                            prefsEditor.putBoolean("isShowSkeltonAlways", false);
                        }

                        if (!temp[47].trim().equals("")) {
                            prefsEditor.putString("isShownativebannerfrombanner", temp[47].trim());
                        } else {
                            // The defaults here are not uniform: this field falls back to "banner"
                            // and the next one to "top_bottom".
                            prefsEditor.putString("isShownativebannerfrombanner", "banner");
                        }

                        if (!temp[48].trim().equals("")) {
                            prefsEditor.putString("nativetop", temp[48].trim());
                        } else {
                            prefsEditor.putString("nativetop", "top_bottom");
                        }

                        if (!temp[49].trim().equals("")) {
                            prefsEditor.putBoolean("isAdmobPreLoad", Boolean.parseBoolean(temp[49].trim()));
                        } else {
                            prefsEditor.putBoolean("isAdmobPreLoad", false);
                        }

                        if (!temp[50].trim().equals("")) {
                            prefsEditor.putBoolean("isAdxPreLoad", Boolean.parseBoolean(temp[50].trim()));
                        } else {
                            prefsEditor.putBoolean("isAdxPreLoad", false);
                        }

                        if (!temp[51].trim().equals("")) {
                            // Follows the same rule as ClickCount: an empty field stores 2, and a
                            // non-numeric field ends the parse.
                            prefsEditor.putInt("AdTime", Integer.parseInt(temp[51].trim()));
                        } else {
                            prefsEditor.putInt("AdTime", 2);

                        }
                        if (!temp[52].trim().equals("")) {
                            prefsEditor.putString("ChangeFull", temp[52].trim());
                        } else {
                            prefsEditor.putString("ChangeFull", "blank");
                        }

                        if (!temp[53].trim().equals("")) {
                            prefsEditor.putString("ChangeBanner", temp[53].trim());
                        } else {
                            prefsEditor.putString("ChangeBanner", "blank");
                        }


                        if (!temp[54].trim().equals("")) {
                            prefsEditor.putString("HideFull", temp[54].trim());
                        } else {
                            prefsEditor.putString("HideFull", "blank");
                        }

                        if (!temp[55].trim().equals("")) {
                            prefsEditor.putString("HideBanner", temp[55].trim());
                        } else {
                            prefsEditor.putString("HideBanner", "blank");
                        }

                        if (!temp[56].trim().equals("")) {
                            prefsEditor.putString("importFull", temp[56].trim());
                        } else {
                            prefsEditor.putString("importFull", "blank");
                        }

                        if (!temp[57].trim().equals("")) {
                            prefsEditor.putString("importBanner", temp[57].trim());
                        } else {
                            prefsEditor.putString("importBanner", "blank");
                        }

                        if (!temp[58].trim().equals("")) {
                            prefsEditor.putString("MainFull", temp[58].trim());
                        } else {
                            prefsEditor.putString("MainFull", "blank");
                        }
                        if (!temp[59].trim().equals("")) {
                            prefsEditor.putString("MainBanner", temp[59].trim());
                        } else {
                            prefsEditor.putString("MainBanner", "blank");
                        }
                        if (!temp[60].trim().equals("")) {
                            prefsEditor.putString("EmailFull", temp[60].trim());
                        } else {
                            prefsEditor.putString("EmailFull", "blank");
                        }
                        if (!temp[61].trim().equals("")) {
                            prefsEditor.putString("EmailBanner", temp[61].trim());
                        } else {
                            prefsEditor.putString("EmailBanner", "blank");
                        }
                        if (!temp[62].trim().equals("")) {
                            prefsEditor.putString("SettingBanner", temp[62].trim());
                        } else {
                            prefsEditor.putString("SettingBanner", "blank");
                        }
                        if (!temp[63].trim().equals("")) {
                            prefsEditor.putString("IntroFull", temp[63].trim());
                        } else {
                            prefsEditor.putString("IntroFull", "blank");
                        }
                        if (!temp[64].trim().equals("")) {
                            prefsEditor.putString("IntroBanner", temp[64].trim());
                        } else {
                            prefsEditor.putString("IntroBanner", "blank");
                        }
                        if (!temp[65].trim().equals("")) {
                            prefsEditor.putString("ContactFull", temp[65].trim());
                        } else {
                            prefsEditor.putString("ContactFull", "blank");
                        }
                        if (!temp[66].trim().equals("")) {
                            prefsEditor.putString("ContactBanner", temp[66].trim());
                        } else {
                            prefsEditor.putString("ContactBanner", "blank");
                        }
                        if (!temp[67].trim().equals("")) {
                            prefsEditor.putString("VaultFull", temp[67].trim());
                        } else {
                            prefsEditor.putString("VaultFull", "blank");
                        }
                        if (!temp[68].trim().equals("")) {
                            prefsEditor.putString("VaultBanner", temp[68].trim());
                        } else {
                            prefsEditor.putString("VaultBanner", "blank");
                        }
                        if (!temp[69].trim().equals("")) {
                            prefsEditor.putString("BackFull", temp[69].trim());
                        } else {
                            prefsEditor.putString("BackFull", "blank");
                        }

                        if (!temp[70].trim().equals("")) {
                            prefsEditor.putBoolean("isShowAdsLoadingDialog", Boolean.parseBoolean(temp[70].trim()));
                        } else {
                            prefsEditor.putBoolean("isShowAdsLoadingDialog", false);
                        }

                        if (!temp[71].trim().equals("")) {
                            prefsEditor.putBoolean("isShowIntroFullSreenNtaive", Boolean.parseBoolean(temp[71].trim()));
                        } else {
                            prefsEditor.putBoolean("isShowIntroFullSreenNtaive", false);
                        }

                        if (!temp[72].trim().equals("")) {
                            prefsEditor.putString("IntroNative", temp[72].trim());
                        } else {
                            // Unlike the "blank" defaults above, IntroNative, SplashBanner,
                            // LangNative and LangFull default to "none".
                            prefsEditor.putString("IntroNative", "none");
                        }

                        if (!temp[73].trim().equals("")) {
                            prefsEditor.putString("SplashBanner", temp[73].trim());
                        } else {
                            prefsEditor.putString("SplashBanner", "none");
                        }

                        if (!temp[74].trim().equals("")) {
                            prefsEditor.putBoolean("isTimeoutConcept", Boolean.parseBoolean(temp[74].trim()));
                        } else {
                            prefsEditor.putBoolean("isTimeoutConcept", false);
                        }
                        if (!temp[75].trim().equals("")) {
                            prefsEditor.putInt("TimeoutTime", Integer.parseInt(temp[75].trim()));
                        } else {
                            // An empty field stores 10; this code does not set the unit.
                            prefsEditor.putInt("TimeoutTime", 10);
                        }
                        if (!temp[76].trim().equals("")) {
                            prefsEditor.putBoolean("BannerisPreload", Boolean.parseBoolean(temp[76].trim()));
                        } else {
                            prefsEditor.putBoolean("BannerisPreload", false);
                        }
                        if (!temp[77].trim().equals("")) {
                            prefsEditor.putBoolean("FullisPreload", Boolean.parseBoolean(temp[77].trim()));
                        } else {
                            prefsEditor.putBoolean("FullisPreload", false);
                        }
                        if (!temp[78].trim().equals("")) {
                            prefsEditor.putBoolean("NativeisPreload", Boolean.parseBoolean(temp[78].trim()));
                        } else {
                            prefsEditor.putBoolean("NativeisPreload", false);
                        }
                        if (!temp[79].trim().equals("")) {
                            prefsEditor.putBoolean("RewardisPreload", Boolean.parseBoolean(temp[79].trim()));
                        } else {
                            prefsEditor.putBoolean("RewardisPreload", false);
                        }

                        if (!temp[80].trim().equals("")) {
                            prefsEditor.putBoolean("NativeOnDemand", Boolean.parseBoolean(temp[80].trim()));
                        } else {
                            // One of the few flags that default to true when empty; isRefreshAds,
                            // isShowAdDialogScreen and isShowSwipeAnimation below do the same.
                            prefsEditor.putBoolean("NativeOnDemand", true);
                        }

                        if (!temp[81].trim().equals("")) {
                            prefsEditor.putBoolean("isNativeCloseBtn", Boolean.parseBoolean(temp[81].trim()));
                        } else {
                            prefsEditor.putBoolean("isNativeCloseBtn", false);
                        }

                        if (!temp[82].trim().equals("")) {
                            prefsEditor.putBoolean("isRefreshAds", Boolean.parseBoolean(temp[82].trim()));
                        } else {
                            prefsEditor.putBoolean("isRefreshAds", true);
                        }
                        if (!temp[83].trim().equals("")) {
                            prefsEditor.putBoolean("isShowAdDialogScreen", Boolean.parseBoolean(temp[83].trim()));
                        } else {
                            prefsEditor.putBoolean("isShowAdDialogScreen", true);
                        }

                        if (!temp[84].trim().equals("")) {
                            prefsEditor.putString("LangNative", temp[84].trim());
                        } else {
                            prefsEditor.putString("LangNative", "none");
                        }
                        if (!temp[85].trim().equals("")) {
                            prefsEditor.putString("LangFull", temp[85].trim());
                        } else {
                            prefsEditor.putString("LangFull", "none");
                        }
                        if (!temp[86].trim().equals("")) {
                            prefsEditor.putBoolean("isShowSwipeAnimation", Boolean.parseBoolean(temp[86].trim()));
                        } else {
                            prefsEditor.putBoolean("isShowSwipeAnimation", true);
                        }

                        if (!temp[87].trim().equals("")) {
                            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and
                            // known colour names, and throws IllegalArgumentException for anything
                            // else, which ends the parse in the catch. For example, "#FF0000" is
                            // stored as 0xFFFF0000, the int -65536.
                            prefsEditor.putInt("AdBtnPressColor", Color.parseColor(temp[87].trim()));
                        } else {
                            // Fallback colours come from app resources.
                            prefsEditor.putInt("AdBtnPressColor", getResources().getColor(R.color.black_translucent));
                        }
                        if (!temp[88].trim().equals("")) {
                            prefsEditor.putInt("AdBtnunPressColor", Color.parseColor(temp[88].trim()));
                        } else {
                            prefsEditor.putInt("AdBtnunPressColor", getResources().getColor(R.color.colorPrimary));
                        }
                        if (!temp[89].trim().equals("")) {
                            prefsEditor.putInt("AdBtnbordercolor", Color.parseColor(temp[89].trim()));
                        } else {
                            prefsEditor.putInt("AdBtnbordercolor", getResources().getColor(R.color.colorPrimary));
                        }
                        if (!temp[90].trim().equals("")) {
                            // Border size and radius are parsed as plain integers and default to
                            // 0; a non-numeric value ends the parse.
                            prefsEditor.putInt("AdBtnbordersize", Integer.parseInt(temp[90].trim()));
                        } else {
                            prefsEditor.putInt("AdBtnbordersize", 0);
                        }
                        if (!temp[91].trim().equals("")) {
                            prefsEditor.putInt("AdBtnradius", Integer.parseInt(temp[91].trim()));
                        } else {
                            prefsEditor.putInt("AdBtnradius", 0);
                        }
                        if (!temp[92].trim().equals("")) {
                            prefsEditor.putInt("AdBtntextcolor", Color.parseColor(temp[92].trim()));
                        } else {
                            prefsEditor.putInt("AdBtntextcolor", getResources().getColor(R.color.white));
                        }

                        // Nothing put above reaches storage before this point; apply queues the
                        // write and commit then writes synchronously on the calling thread.
                        // Because prefsEditor is a shared field, puts made before an exception
                        // stay pending in it and are written by the next apply or commit on that
                        // editor.
                        prefsEditor.apply();
                        prefsEditor.commit();


                   // Passes the AppId just stored, the server value or the AppId resource, to
                   // updateAdMobAppId.
                   applyAppId(TimeLockApplication.this, prefs.getString("AppId",
                        getResources().getString(R.string.AppId)));

                        // The key was written above on this path, so the true default matters only
                        // if it is somehow missing; a stored false skips the AdMob full-screen
                        // preload.
                        if(prefs.getBoolean("isAdmobPreLoad", true)){
                            adManager.loadFullAdmob(getApplicationContext());
                        }
                        // The same rule governs the Adx full-screen preload.
                        if(prefs.getBoolean("isAdxPreLoad", true)){
                            adManager.loadFullAdx(getApplicationContext());
                        }
                        // Success is reported only after storage, the app id update and both
                        // preload checks have run without throwing.
                        res.onResult(true);

                    } catch (Exception e) {

                        // Any exception in parsing, storing or preloading ends up here; nothing
                        // after the throwing line has run, and res gets false.
                        res.onResult(false);
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // An HTTP or network failure reported by the client; the preferences are left
                    // untouched.
                    res.onResult(false);


                }
            });
        } else {

            // This branch covers the offline case and makes no network call.
            res.onResult(false);


        }

    }
}
