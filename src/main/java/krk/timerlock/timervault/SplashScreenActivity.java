/*
 * Shows the splash screen while ad consent, ad preloading, the notification-permission prompt and
 * the remote config load run one after another, then routes to the next screen. The chain runs as
 * follows: the consent callback starts the banner and native loads and asks for notification
 * permission. Once permission is done, the remote config is fetched. After that, splashRunnable is
 * scheduled to show a full-screen ad and then call proceedToNext. If the user clicked that ad,
 * navigation instead waits for onResume, which shows a preloaded full ad before moving on.
 * Preference flags read along the way decide which ads run and which screen comes next.
 */
package krk.timerlock.timervault;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdCallback;
import ads.AdFlags;
import ads.AdManager;
import ads.AdsConsent;
import ads.FileHelper;
import ads.NotificationPermissionHelper;
import ads.ResultCallback;
import ads.UiHelper;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;

import utils.AppUtils;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Posted with a delay once the remote config has loaded; onBackPressed removes it so
     * navigation does not fire after the user leaves.
     */
    Runnable splashRunnable;
    Handler handler;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AdManager adManager;
    /**
     * Its constructor callback and the one passed to requestNotificationPermission both lead to
     * onNotificationPermissionDone.
     */
    NotificationPermissionHelper notificationHelper;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mainsplash_screen);
        UiHelper.applyStatusBarStyle(this, getWindow());
        AppUtils.init(getApplicationContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());

        logSelectContent(getApplicationContext());

        // A missing counter reads as 1. Once it exceeds 1000 it is reset, so a stored 1001 becomes
        // 1.
        if (prefs.getInt("TotalClick", 1) > 1000) {
            prefsEditor.putInt("TotalClick", 1);
            prefsEditor.commit();
            prefsEditor.apply();
        }


        handler = new Handler();
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                // After the full ad, navigation happens here only when the ad was not clicked; a
                // clicked ad leaves navigation to onResume.
                adManager.showFullThenPreload(SplashScreenActivity.this,"isSplash", new AdCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (!adManager.clicked) {
                            proceedToNext();
                        }
                    }

                });
            }
        };

        notificationHelper = new NotificationPermissionHelper(this, new AdCallback() {
            @Override
            public void onResult(boolean success) {
                onNotificationPermissionDone();
            }

        });

        AdContainer skeletonContainer= AdContainerFactory.create(findViewById(R.id.ad_container_skeleton));
        skeletonContainer.load();
        // Every ad and permission step below waits for the consent result, whatever its value.
        AdsConsent.requestConsent(SplashScreenActivity.this, new AdCallback() {
            @Override
            public void onResult(boolean success) {
                if (UiHelper.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())){
                    // The native ad is preloaded into the application cache only when preloading
                    // is on and on-demand loading is off. The cache is cleared first so that a
                    // stale ad is replaced.
                    if (prefs.getBoolean("NativeisPreload", true) && !prefs.getBoolean("NativeOnDemand", false)) {
                        ((TimeLockApplication)getApplicationContext()).clearNativeCache();
                        adManager.loadNativeIntoCacheAdmob(getApplicationContext());
                    }
                }

                adManager.loadBanner(SplashScreenActivity.this, findViewById(R.id.ad_container),skeletonContainer,"SplashBanner");

              notificationHelper.requestNotificationPermission(new AdCallback() {
                    @Override
                    public void onResult(boolean success) {
                        onNotificationPermissionDone();

                    }
                });
            }

        });
    }






    private void onNotificationPermissionDone(){

        loadRemoteConfig();
    }

	/**
	 * The result flag is ignored, so the splash always continues whether or not the config loaded.
	 */
	private void loadRemoteConfig() {

        ((TimeLockApplication) getApplicationContext()).fetchRemoteConfig("" + getPackageName(), new ResultCallback() {
            @Override
            public void onResult(boolean configLoaded) {

                onRemoteConfigLoaded();
            }
        });
    }

    private void onRemoteConfigLoaded(){

       scheduleDelayedStart();
    }

    //delay run navigate to next Activity
    private void scheduleDelayedStart() {

        // The app-open ad is shown only with a network connection and with both preference flags
        // set. Its path then waits 3500 ms, while the plain path waits 4000 ms.
        if (UiHelper.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext()) && prefs.getBoolean("isAOpenShow", false) && prefs.getBoolean("isAppOpenInSplash",false)) {
            TimeLockApplication.appInstance.showAppOpenAd(SplashScreenActivity.this, new TimeLockApplication.DoneCallback() {
                @Override
                public void onDone() {
                    handler.postDelayed(splashRunnable, 3500);
                }
            });

        } else {
            handler.postDelayed(splashRunnable, 4000);
        }
    }

    //navigate to next Activity after Ad Show
    private void proceedToNext() {
        // Order matters: language choice comes first, then the intro. The intro is skipped only
        // when it was seen and every runtime permission is still granted, and a first run goes to
        // password setup. Every branch finishes the splash.
        if(!prefs.getBoolean("isLangSet",false)) {

            Intent intent = new Intent(getApplicationContext(), SelectAppLanguageActivity.class);
            intent.putExtra("isFromHome", false);
           startActivity(intent);
        }
        else if(prefs.getBoolean("AppIntro",false) && hasAllPermissions()) {

            if (prefs.getBoolean("isFirstTime",true)){
                Intent passwordIntent = new Intent(getApplicationContext(), StartSetPasswordActivity.class);
                passwordIntent.putExtra("fromSetting",false);
                startActivity(passwordIntent);
            }
            else {
                Intent intent = new Intent(this, ClockActivity6.class);
                startActivity(intent);
            }

        }else {
            Intent intent = new Intent(getApplicationContext(), AppIntroActivity.class);
            intent.putExtra("isFromSplash", true);
            startActivity(intent);

        }
        finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The saved language is applied to the base context before onCreate, so the layout and
        // strings load in the chosen locale.
        String lang = FileHelper.getLanguageCode(newBase);
        super.attachBaseContext(FileHelper.wrapContextWithLocale(newBase, lang));
    }

    @Override
    public void onBackPressed() {
        try {
            handler.removeCallbacks(splashRunnable);
        } catch (Exception x) {
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the ads-loaded flag from preferences (default true) that onStart cleared while
        // the splash was visible.
        AdFlags.adsLoaded = prefs.getBoolean("isLoadOnResume", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    //when Back from Ad Or other Activity
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The delay lets the activity settle after returning from a clicked ad; navigation
            // then follows the preloaded full ad.
            if (adManager.clicked) {
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adManager.
                                showPreloadedFull(getApplicationContext(), SplashScreenActivity.this, new AdCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        proceedToNext();
                                    }
                                });
                    }
                }, 1500);
            }
        } catch (Exception x) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdFlags.adsLoaded = false;
    }


    private void logSelectContent(Context context){

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            String NAME = getClass().getName();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "" + NAME);
            // The event name is the standard select-content name with this class name appended.
            // Any analytics failure is swallowed so the splash still proceeds.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT+NAME, bundle);
        }
        catch (Exception x){}
    }

    public boolean hasAllPermissions() {
        // From API 33 the media-images permission replaces the two storage permissions; the other
        // four are required on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&

                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
