/*
 * Loads and shows Google Mobile Ads app open ads for the whole app. The constructor registers for
 * activity callbacks, which track currentActivity, and for process lifecycle events, so onStart
 * shows or loads an ad each time the app comes to the foreground. showAdThen serves callers that
 * wait for an ad and calls their DoneCallback when the flow ends. It either loads then shows with
 * an optional timeout, shows the ad already cached, or finishes at once. The cached appOpenAd, the
 * static isShowingAd and the isLoaded/isTimedOut pair are shared between load callbacks, show
 * callbacks and the timeout. The preferences "isAOpenShow", "isTimeoutConcept", "TimeoutTime" and
 * "AOpen" control behaviour and the ad unit id.
 */
package krk.timerlock.timervault;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.AdFlags;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every instance sees it. It is true from onAdShowedFullScreenContent until the ad
     * is dismissed.
     */
    public static boolean isShowingAd = false;
    private final Application application;
    /**
     * Non-null means a loaded ad is waiting; isAdAvailable checks only this, not its age.
     */
    public AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public Activity currentActivity;

    /**
     * Set when showAdThen's load completes.
     */
    public long loadTime = 0;

    SharedPreferences prefs;

    public AppOpenManager(TimeLockApplication myApplication) {
        this.application = myApplication;
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns early when an ad is cached. Otherwise a successful load fills appOpenAd and a failed
     * load is ignored, so a later call tries again.
     */
    public void loadAd(boolean isShow) {
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        AppOpenManager.this.appOpenAd = appOpenAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = buildAdRequest();

        // No load is started while no activity is tracked.
        if (currentActivity != null)
            AppOpenAd.load(this.application, prefs.getString("AOpen", application.getResources().getString(R.string.AOpen)), request, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAd() {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd(false);
            return;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // An app open ad can be shown only once, so it is dropped on dismissal and
                        // the next one is loaded.
                        AppOpenManager.this.appOpenAd = null;
                        isShowingAd = false;
                        loadAd(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("AppOpenManager", "Error display show ad." + adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowingAd = true;
                    }
                };

        Log.d("AppOpenManager", String.valueOf(currentActivity));
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
    }

    private Runnable timeoutRunnable;
    /**
     * Built without a looper argument, so the timeout runs on the thread that created the manager.
     */
    private Handler handler = new Handler();
    boolean isLoaded = false;
    boolean isTimedOut = false;

    /**
     * Ends the waiting flow if the load has not yet finished. isTimedOut then stops a late-loading
     * ad from being shown, though it stays cached in appOpenAd.
     */
    private void onTimeout(TimeLockApplication.DoneCallback callback) {
        if (!isLoaded) {
            isLoaded = false;
            isTimedOut = true;
            callback.onDone();
        }
    }

    public void showAdThen(Activity activity, TimeLockApplication.DoneCallback callback) {
        // Reset on every call so a previous run's timeout or load result does not affect this one.
        isLoaded = false;
        isTimedOut = false;

        // With "isAOpenShow" off, the caller is released at once in the last branch. With it on, a
        // missing ad or one already showing starts a new load, and a cached ad is shown right
        // away.
        if ((isShowingAd || !isAdAvailable()) && prefs.getBoolean("isAOpenShow", false))
        {
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd appOpenAd) {
                            isLoaded = true;
                            cancelTimeout(AppOpenManager.this);
                            AppOpenManager.this.appOpenAd = appOpenAd;
                            AppOpenManager.this.loadTime = (new Date()).getTime();

                            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    AppOpenManager.this.appOpenAd = null;
                                    isShowingAd = false;
                                    loadAd(false);
                                    callback.onDone();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    callback.onDone();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    isShowingAd = true;
                                }
                            });

                            // A late ad is kept but not shown. Showing uses currentActivity rather
                            // than the activity argument.
                            if (!isTimedOut)
                                AppOpenManager.this.appOpenAd.show(currentActivity);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoaded = false;
                            // Load failure ends the flow and removes the pending timeout so onDone
                            // is not called twice.
                            callback.onDone();
                            cancelTimeout(AppOpenManager.this);
                        }
                    };
            AdRequest request = buildAdRequest();

            AppOpenAd.load(
                    this.application, prefs.getString("AOpen", application.getResources().getString(R.string.AOpen)), request, loadCallback);

            try {
                timeoutRunnable = () -> onTimeout(callback);
                // Example: TimeoutTime 10 gives 10 * 1000 = 10000 ms. With "isTimeoutConcept" off,
                // no timeout is posted and the caller waits for the load result alone.
                if (prefs.getBoolean("isTimeoutConcept", false))
                    handler.postDelayed(timeoutRunnable, prefs.getInt("TimeoutTime", 10) * 1000);
            } catch (Exception ignored) {
            }
        }
        else if (prefs.getBoolean("isAOpenShow", false)) {
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    AppOpenManager.this.appOpenAd = null;
                    isShowingAd = false;
                    loadAd(false);
                    callback.onDone();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    callback.onDone();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                }
            });

            if (!isTimedOut)
                AppOpenManager.this.appOpenAd.show(activity);

        }
        else {
            callback.onDone();
        }
    }

    static void cancelTimeout(AppOpenManager appOpenManager) {
        appOpenManager.removeTimeoutCallback();
    }

    private void removeTimeoutCallback() {
        try {
            // Removes the runnable only under the same flag that posted it.
            if (prefs.getBoolean("isTimeoutConcept", false))
                handler.removeCallbacks(timeoutRunnable);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("Data", "onActivityCreated: ====> create");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> started");
        // Updated on both start and resume so it points at the visible activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> resume");
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> stopped");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> pause");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d("Data", "onActivityCreated: ====> save");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("Data", "onActivityCreated: ====> destroy");
        // Cleared when any activity is destroyed, which stops loadAd and onStart from using it
        // until another activity starts.
        currentActivity = null;
    }


    /**
     * ON_START of the process fires when the app as a whole comes to the foreground, not for each
     * activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        // Shows only when the preference and AdFlags.adsEnabled both allow it and an activity is
        // tracked with AdFlags.adsLoaded set. Otherwise it only loads.
        if (prefs.getBoolean("isAOpenShow", false) && AdFlags.adsEnabled) {
            if (currentActivity != null && AdFlags.adsLoaded)
                showAd();
            else
                loadAd(true);
        }

        Log.d("AppOpenManager", "onStart");
    }

}
