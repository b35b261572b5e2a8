package ads;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import skeleton.AdContainer;
import skeleton.AdContainerFactory;
import krk.timerlock.timervault.R;
import krk.timerlock.timervault.TimeLockApplication;

/**
 * Holds per-instance flags, containers and handlers plus static interstitial slots and a static
 * impression counter, so a second instance sees the same loaded interstitials but keeps its own
 * click and timeout state.
 */
public class AdManager {
    //Flags

    public boolean clicked=false;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the manager; that thread must have a looper, and the timeout runnables posted here
     * run on it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set false when a timed interstitial load starts and true when an ad arrives; the timeout
     * handlers act only while it is still false.
     */
    boolean loadSucceeded = false;
    /**
     * Set by a timeout handler after it has completed the callback; load callbacks read it so they
     * neither show the ad nor complete the callback a second time. Reset to false at the start of
     * each timed load.
     */
    boolean timedOut = false;
    /**
     * Guards loadNativeIntoCacheAdmob so a second cache load is not started while one is pending;
     * cleared on success or failure, and loadNativeIntoCacheAdx also requires it to be false.
     */
    private boolean nativeLoading = false;
    /**
     * Reset by showCachedNative; the cache observer acts only on the first value it sees after
     * that and then sets this, so later cache updates are ignored until the next showCachedNative
     * call.
     */
    boolean nativeShowing = false;
    /**
     * Static, so the skip cycle in showCachedNative counts across all instances; starts at 1 and
     * goes back to 1 whenever a cache refill is allowed.
     */
    public static int impressionCount = 1;
    /**
     * Copied from the isSkip argument on each showCachedNative call, then recomputed there to
     * decide whether this impression starts a cache refill.
     */
    boolean nativeSkipNext = false;
    /**
     * Set true when a background interstitial load lands in the matching slot; cleared on a failed
     * load, by the showAdmobFull and showAdxFull variants when the ad is shown, dismissed or fails
     * to show, and by the argument-less show methods.
     */
    public static boolean admobFullLoaded, adxFullLoaded;
    /**
     * Checked before an Admob native view is attached. Cleared by the failures of loadNativeAdmob,
     * loadNativeAdmobSide and both cache loaders; set back to true by the onAdLoaded listeners of
     * the four fallback loaders, including the two Adx ones.
     */
    public boolean admobNativeOk = true;

    //Objects
    NativeAdView admobNativeView, adxNativeView, activeNativeView;
    /**
     * Default SharedPreferences of the context given to the constructor; every ad switch, unit ID
     * and rotation position below is read from it.
     */
    SharedPreferences prefs;
    /**
     * Replaced with a fresh main-looper handler on each post; only the latest one is kept.
     */
    private Handler admobHandler, adxHandler;
    /**
     * timeoutTask is overwritten by every timed interstitial load and cancelTimeout removes only
     * the current one, so timed loads on one instance must not overlap. The two preload tasks are
     * built by setAdmobPreloader and setAdxPreloader and posted later by schedulePreload.
     */
    private Runnable timeoutTask, admobPreloadTask, adxPreloadTask;
    /**
     * The most recently shown loading dialog; dismissLoadingDialog dismisses whatever this holds
     * when its delay expires.
     */
    LoadingDialog loadingDialog = null;
    /**
     * Set before each Adx native load, cleared by any Adx native load failure and checked before
     * an Adx native view is attached.
     */
    public boolean adxNativeOk = true;
    /**
     * Static slot shared by all instances; besides Admob ads it can hold an ad from the Adx unit,
     * loaded by loadFallbackFullAdx. Null means nothing is ready to show.
     */
    static InterstitialAd admobFull;
    /**
     * Static slot for the Adx interstitial, filled by preloadAdxFull, loadFullAdx and
     * retryFullAdx.
     */
    static InterstitialAd adxFull;
    /**
     * Reassigned by each native load; the SDK listeners add views to these fields, so a later load
     * on the same instance redirects where an earlier pending load puts its ad.
     */
    RelativeLayout adxNativeContainer, nativeContainer;
    /**
     * One editor created in the constructor and reused for every write; values put on it stay
     * pending until persistPrefs runs.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Wraps the default preferences and keeps the click counter bounded, so showOnClickCount's
     * modulo test restarts from 0. A missing TotalClickCount reads as 1 here and is left
     * unwritten.
     */
    public AdManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        // Example: a stored 1003 becomes 0, and the next showOnClickCount call then passes its 0 %
        // ClickCount == 0 test.
        if (prefs.getInt("TotalClickCount", 1) >= 1000) {
            prefsEditor.putInt("TotalClickCount", 0);
        }
        persistPrefs();
        // A new manager starts unclicked, so its interstitials can show until one of its banners
        // is clicked.
        clicked=false;
    }

    /**
     * Reads the same "isABanShow" key as isAdmobBannerEnabledByDefault; the two differ only when
     * the key is missing, where this one answers false. The collapsible banner paths use this one,
     * so they stay off until the key is written true.
     */
    private boolean isAdmobBannerEnabled(Context context) {
        return prefs.getBoolean("isABanShow", false);
    }

    /**
     * Answers true when "isABanShow" is missing, so the fixed Admob banners are on until the key
     * is written false.
     */
    private boolean isAdmobBannerEnabledByDefault(Context context) {
        return prefs.getBoolean("isABanShow", true);
    }

    /**
     * A missing "isAXBannerShow" reads as false, which keeps the collapsible Adx banners and their
     * retry off until the key is set.
     */
    private boolean isAdxBannerEnabled(Context context) {
        return prefs.getBoolean("isAXBannerShow", false);
    }

    /**
     * A missing "isAXBannerShow" reads as true for the fixed Adx banners, including the retry
     * after a failed fixed Admob banner.
     */
    private boolean isAdxBannerEnabledByDefault(Context context) {
        return prefs.getBoolean("isAXBannerShow", true);
    }

    /**
     * Gate for showFullOnBack; off unless "isBackFull" is stored true.
     */
    public boolean isBackFullEnabled() {
        return prefs.getBoolean("isBackFull", false);
    }
    /**
     * Both native switches default to true. loadNativeIntoCacheAdx also checks this Admob switch,
     * not the Adx one.
     */
    private boolean isAdmobNativeEnabled(Context context) {
        return prefs.getBoolean("isANatShow", true);
    }

    /**
     * Checked by every Adx native loader except the cache loader.
     */
    private boolean isAdxNativeEnabled(Context context) {
        return prefs.getBoolean("isAXNatShow", true);
    }

    /**
     * Interstitials default to off; this Admob switch also gates loadFallbackFullAdx, which loads
     * from the Adx unit.
     */
    private boolean isAdmobFullEnabled(Context context) {
        return prefs.getBoolean("isAFullShow", false);
    }
    /**
     * Gates preloadAdxFull, loadFullAdx, retryFullAdx and both Adx show methods that take a
     * callback.
     */
    private boolean isAdxFullEnabled(Context context) {
        return prefs.getBoolean("isAXFullShow", false);
    }

    /**
     * Each ID getter returns the string stored under its key, falling back to the string resource
     * of the same name when nothing is stored.
     */
    private String getAdmobBannerId(Context context) {
        return prefs.getString("ABanner", context.getResources().getString(R.string.ABanner));
    }

    private String getAdxBannerId(Context context) {
        return prefs.getString("AXBanner", context.getResources().getString(R.string.AXBanner));
    }

    private String getAdxNativeId(Context context) {
        return prefs.getString("AXNat", context.getResources().getString(R.string.AXNat));
    }
    private String getAdmobNativeId(Context context) {
        return prefs.getString("ANat", context.getResources().getString(R.string.ANat));
    }

    private String getAdmobInterstitialId(Context context) {
        return prefs.getString("AFull", context.getResources().getString(R.string.AFull));
    }

    /**
     * Reads the same "AXBanner" key and resource as getAdxBannerId, so collapsible and fixed Adx
     * banners share one unit ID.
     */
    private String getAdxCollapsibleBannerId(Context context) {
        return prefs.getString("AXBanner", context.getResources().getString(R.string.AXBanner));
    }

    private String getAdxInterstitialId(Context context) {
        return prefs.getString("AXFull", context.getResources().getString(R.string.AXFull));
    }

    /**
     * Same key and resource as getAdmobBannerId, so collapsible and fixed Admob banners share one
     * unit ID.
     */
    private String getAdmobCollapsibleBannerId(Context context) {
        return prefs.getString("ABanner", context.getResources().getString(R.string.ABanner));
    }

    /**
     * Converts the display width in pixels to density-independent pixels and asks the SDK for an
     * anchored adaptive size at that width; for example 1080 px at density 2.75 gives (int) 392.7
     * = 392 dp. Used by the fixed Admob banners; the fixed Adx banners use AdSize.BANNER instead.
     */
    private AdSize getDeviceBannerSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density );
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * On API 30 and above, uses the container's laid-out width, falling back to the window bounds
     * width when the container has not been measured yet; below 30, uses the display metrics
     * width. Both divide by density and truncate, e.g. a 720 px container at density 2.0 gives 360
     * dp.
     */
    private AdSize adaptiveBannerSize(AppCompatActivity context, RelativeLayout adContainer) {
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            WindowMetrics windowMetrics = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            float adWidthPixels = adContainer.getWidth();
            // getWidth is 0 before the first layout pass, so a banner requested before the frame
            // is laid out takes the full window width.
            if (adWidthPixels == 0) {
                adWidthPixels = bounds.width();
            }
            float density = context.getResources().getDisplayMetrics().density;
            int adWidth = (int) (adWidthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float widthPixels = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            int adWidth = (int) (widthPixels / density );
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }
    }

    /**
     * Loads an Admob banner with the collapsible extra and, once it loads, replaces the frame's
     * contents with it and calls show on the AdContainer. The size set on the view comes from
     * adaptiveBannerSize, not from the adSize argument. No network, the switch off, or a failed
     * load (unless "isShowSkeltonAlways" is true) clear the frame, make it transparent and hide
     * it; no other network is tried.
     */
    public void loadCollapsibleBannerAdmob(AppCompatActivity activity, RelativeLayout ads_left_frame, AdSize adSize,boolean top, AdContainer adContainer) {
        if (UiHelper.getInstance(activity).isNetworkAvailable(activity)) {
            if (isAdmobBannerEnabled(activity)) {
                AdView adView = new AdView(activity);
                adView.setAdUnitId(getAdmobCollapsibleBannerId(activity));
                adView.setAdSize(adaptiveBannerSize(activity, ads_left_frame));
                Bundle extras = new Bundle();
                // The "collapsible" extra, sent through the AdMob adapter, requests a collapsible
                // banner anchored at the given edge; it matches the ALIGN_PARENT_TOP or
                // ALIGN_PARENT_BOTTOM rule set on the view below.
                if(top){
                    extras.putString("collapsible", "top");
                }
                else{
                    extras.putString("collapsible", "bottom");
                }
                // The extras bundle is attached for AdMobAdapter, which is how the request carries
                // the collapsible setting.
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Marks this manager as clicked; preloadAdmobFull and retryFullAdx then
                        // keep a newly loaded interstitial unshown and only complete the callback.
                        clicked=true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // With "isShowSkeltonAlways" true the frame keeps whatever placeholder it
                        // already shows instead of being hidden.
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                            ads_left_frame.removeAllViews();
                            ads_left_frame.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // The frame is cleared before the banner is added, so it ends up holding
                        // exactly this AdView, and only then is show called on the AdContainer.
                        ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                        ads_left_frame.removeAllViews();
                        ads_left_frame.addView(adView);
                        adContainer.show();

                    }
                });


                // Start loading the ad in the background.
                adView.loadAd(adRequest);

                // The params are set on the view before onAdLoaded adds it to the frame, so the
                // banner is centred horizontally and pinned to the requested edge of the
                // RelativeLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if(top)params.addRule(ALIGN_PARENT_TOP);
                else params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                // Banners switched off: the frame is emptied and hidden so no blank space remains.
                ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                ads_left_frame.removeAllViews();
                ads_left_frame.setVisibility(View.GONE);
            }
        } else {
            // No network: the same hiding, and no request is made.
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
            ads_left_frame.setVisibility(View.GONE);
        }
    }

    // Collapsible Admob banner that falls back to the Adx collapsible banner on failure
    public void loadCollapsibleBannerAdmobWithFallback(AppCompatActivity activity, RelativeLayout ads_left_frame, AdSize adSize,boolean top, AdContainer adContainer) {
        // Same steps as loadCollapsibleBannerAdmob, except that a failed load hands the same
        // frame, edge and container to loadCollapsibleBannerAdxRetry instead of hiding the frame.
        if (UiHelper.getInstance(activity).isNetworkAvailable(activity)) {
            if (isAdmobBannerEnabled(activity)) {
                AdView adView = new AdView(activity);
                adView.setAdUnitId(getAdmobCollapsibleBannerId(activity));
                adView.setAdSize(adaptiveBannerSize(activity, ads_left_frame));
                Bundle extras = new Bundle();
                if(top){
                    extras.putString("collapsible", "top");
                }
                else{
                    extras.putString("collapsible", "bottom");
                }
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        clicked=true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The Adx retry checks its own switch, whose missing value is false, and
                        // hides the frame when it is off, so a failure ends with a hidden frame
                        // unless Adx collapsible banners are enabled.
                        loadCollapsibleBannerAdxRetry(activity, ads_left_frame, adSize, top, adContainer);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                        ads_left_frame.removeAllViews();
                        ads_left_frame.addView(adView);
                        adContainer.show();

                    }
                });

                adView.loadAd(adRequest);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if(top)params.addRule(ALIGN_PARENT_TOP);
                else params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                ads_left_frame.removeAllViews();
                ads_left_frame.setVisibility(View.GONE);
            }
        } else {
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
            ads_left_frame.setVisibility(View.GONE);
        }
    }

    /**
     * Collapsible Adx banner used as the second attempt after an Admob failure; its steps match
     * loadCollapsibleBannerAdx, and a failure here ends the chain.
     */
    public void loadCollapsibleBannerAdxRetry(AppCompatActivity activity, RelativeLayout ads_left_frame, AdSize adSize,boolean top, AdContainer adContainer) {
        if (UiHelper.getInstance(activity).isNetworkAvailable(activity)) {
            if (isAdxBannerEnabled(activity)) {
                AdView adView = new AdView(activity);
                adView.setAdUnitId(getAdxCollapsibleBannerId(activity));
                adView.setAdSize(adaptiveBannerSize(activity, ads_left_frame));
                Bundle extras = new Bundle();
                if(top){
                    extras.putString("collapsible", "top");
                }
                else{
                    extras.putString("collapsible", "bottom");
                }
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        clicked=true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                            ads_left_frame.removeAllViews();
                            ads_left_frame.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                        ads_left_frame.removeAllViews();
                        ads_left_frame.addView(adView);
                        adContainer.show();

                    }
                });


                // Start loading the ad in the background.
                adView.loadAd(adRequest);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if(top)params.addRule(ALIGN_PARENT_TOP);
                else params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                ads_left_frame.removeAllViews();
                ads_left_frame.setVisibility(View.GONE);
            }
        } else {
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
            ads_left_frame.setVisibility(View.GONE);
        }
    }

    /**
     * Collapsible banner from the Adx unit ID, chosen directly by loadBannerOrNativeByProvider for
     * "adx" or the Adx turn of "ad-adx"; a failure hides the frame unless "isShowSkeltonAlways" is
     * true.
     */
    public void loadCollapsibleBannerAdx(AppCompatActivity activity, RelativeLayout ads_left_frame, AdSize adSize,boolean top, AdContainer adContainer) {
        if (UiHelper.getInstance(activity).isNetworkAvailable(activity)) {
            if (isAdxBannerEnabled(activity)) {
                AdView adView = new AdView(activity);
                adView.setAdUnitId(getAdxCollapsibleBannerId(activity));
                adView.setAdSize(adaptiveBannerSize(activity, ads_left_frame));
                Bundle extras = new Bundle();
                if(top){
                    extras.putString("collapsible", "top");
                }
                else{
                    extras.putString("collapsible", "bottom");
                }
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        clicked=true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                            ads_left_frame.removeAllViews();
                            ads_left_frame.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                        ads_left_frame.removeAllViews();
                        ads_left_frame.addView(adView);
                        adContainer.show();

                    }
                });


                // Start loading the ad in the background.
                adView.loadAd(adRequest);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if(top)params.addRule(ALIGN_PARENT_TOP);
                else params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                ads_left_frame.removeAllViews();
                ads_left_frame.setVisibility(View.GONE);
            }
        } else {
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
            ads_left_frame.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed-size Admob banner, on unless "isABanShow" is stored false, sized by
     * getDeviceBannerSize. A failed load passes the frame, edge and container to
     * loadFixedBannerAdxRetry; a success replaces the frame's contents with the banner.
     */
    public void loadBannerAdmobWithFallback(Context context, RelativeLayout ads_left_frame, AdSize adSize,boolean top, AdContainer adContainer) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobBannerEnabledByDefault(context)) {
                AdView adView = new AdView(context);
                adView.setAdUnitId(getAdmobBannerId(context));
                adView.setAdSize(getDeviceBannerSize(context));
                // Plain request without the collapsible extra, so this banner does not expand.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        clicked=true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The top flag is forwarded so the Adx retry pins its banner to the same
                        // edge.
                        loadFixedBannerAdxRetry(context, ads_left_frame, adSize, top, adContainer);

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                        ads_left_frame.removeAllViews();
                        ads_left_frame.addView(adView);
                        adContainer.show();

                    }
                });

                adView.loadAd(adRequest);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if(top)params.addRule(ALIGN_PARENT_TOP);
                else params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                ads_left_frame.removeAllViews();
                ads_left_frame.setVisibility(View.GONE);
            }
        } else {
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
            ads_left_frame.setVisibility(View.GONE);
        }
    }

    /**
     * Fixed-size Admob banner without a fallback: a failed load hides the frame unless
     * "isShowSkeltonAlways" is true. Also reached from the argument-less legacy showAdmobBanner.
     */
    public void loadBannerAdmob(Context context, RelativeLayout ads_left_frame, AdSize adSize,boolean top, AdContainer adContainer) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobBannerEnabledByDefault(context)) {
                AdView adView = new AdView(context);
                adView.setAdUnitId(getAdmobBannerId(context));
                adView.setAdSize(getDeviceBannerSize(context));
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        clicked=true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                            ads_left_frame.removeAllViews();
                            ads_left_frame.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                        ads_left_frame.removeAllViews();
                        ads_left_frame.addView(adView);
                        adContainer.show();

                    }
                });
                adView.loadAd(adRequest);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if(top)params.addRule(ALIGN_PARENT_TOP);
                else params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                ads_left_frame.removeAllViews();
                ads_left_frame.setVisibility(View.GONE);
            }
        } else {
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
            ads_left_frame.setVisibility(View.GONE);
        }
    }

    /**
     * Adx banner with the fixed AdSize.BANNER size rather than an adaptive width, on unless
     * "isAXBannerShow" is stored false; no fallback after a failure.
     */
    public void loadFixedBannerAdx(Context context, RelativeLayout ads_left_frame, AdSize adSize,boolean top, AdContainer adContainer) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxBannerEnabledByDefault(context)) {
                AdView adView = new AdView(context);
                adView.setAdUnitId(getAdxBannerId(context));
                adView.setAdSize(AdSize.BANNER);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        clicked=true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                            ads_left_frame.removeAllViews();
                            ads_left_frame.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                        ads_left_frame.removeAllViews();
                        ads_left_frame.addView(adView);
                        adContainer.show();

                    }
                });
                adView.loadAd(adRequest);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if(top)params.addRule(ALIGN_PARENT_TOP);
                else params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                // Same hiding as the other loaders; the order of the three calls does not change
                // the result.
                ads_left_frame.setVisibility(View.GONE);
                ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                ads_left_frame.removeAllViews();
            }
        } else {
            ads_left_frame.setVisibility(View.GONE);
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
        }
    }

    /**
     * Second attempt after loadBannerAdmobWithFallback fails; same steps as loadFixedBannerAdx,
     * and its failure ends the chain.
     */
    public void loadFixedBannerAdxRetry(Context context, RelativeLayout ads_left_frame, AdSize adSize,boolean top, AdContainer adContainer) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxBannerEnabledByDefault(context)) {
                AdView adView = new AdView(context);
                adView.setAdUnitId(getAdxBannerId(context));
                adView.setAdSize(AdSize.BANNER);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        clicked=true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                            ads_left_frame.removeAllViews();
                            ads_left_frame.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                        ads_left_frame.removeAllViews();
                        ads_left_frame.addView(adView);
                        adContainer.show();

                    }
                });
                adView.loadAd(adRequest);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if(top)params.addRule(ALIGN_PARENT_TOP);
                else params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(CENTER_HORIZONTAL);
                adView.setLayoutParams(params);
            } else {
                ads_left_frame.setVisibility(View.GONE);
                ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
                ads_left_frame.removeAllViews();
            }
        } else {
            ads_left_frame.setVisibility(View.GONE);
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
        }
    }

    /**
     * Loads an Admob interstitial and shows it as soon as it arrives, optionally behind a loading
     * dialog and a timeout. A load failure moves on to retryFullAdx, which completes the callback
     * itself; the timeout, when enabled, completes the callback if neither ad has arrived within
     * "TimeoutTime" seconds. Disabled or offline, the callback completes at once.
     */
    public void preloadAdmobFull(Context context, AppCompatActivity activity, AdCallback adCallback) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobFullEnabled(context)) {
                // Shown before the request so it covers the wait; it is dismissed, 1.5 seconds
                // later, when an ad arrives, when the Adx retry fails, or when the timeout fires.
                if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                    showLoadingDialog(activity, "Loading Ads...", adCallback);
                }
                // Both flags are reset before the request, since an earlier timed load on this
                // instance may have left them set; the Adx retry reuses them without resetting.
                loadSucceeded = false; // Reset flag
                timedOut = false;

                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, getAdmobInterstitialId(context), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // Removes the pending timeout so it cannot complete the callback after the
                        // ad is shown.
                        cancelTimeout(); // cancel the fallback timer
                        loadSucceeded = true;
                        // The ad stays in the static slot even when it is not shown here, so
                        // showPreloadedFull or showAdmobFull can still use it.
                        admobFull = interstitialAd;

                        if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                            dismissLoadingDialog(activity);
                        }

                        // A banner click since construction, or an expired timeout, means the
                        // caller has already moved on. The ad is kept in admobFull; after a click
                        // only the callback runs, after a timeout it has already run.
                        if (!clicked && !timedOut) {
                            showAdmobFullOnUi(activity, context, adCallback);
                        } else if (!timedOut) {
                            adCallback.onComplete(true);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The Adx retry keeps these flags and the already posted timeout, so one
                        // deadline covers both attempts.
                        loadSucceeded = false;
                        admobFull = null;
                        retryFullAdx(context, activity, adCallback);
                    }
                });

                try {
                    // The task is built on every call but posted only when "isTimeoutConcept" is
                    // true; cancelTimeout applies the same test before removing it.
                    timeoutTask = () -> onPreloadTimeout(activity, adCallback);
                    if (prefs.getBoolean("isTimeoutConcept", false)) {
                        // The delay is "TimeoutTime" seconds times 1000: a missing key gives 10 ×
                        // 1000 = 10000 ms.
                        mainHandler.postDelayed(timeoutTask, prefs.getInt("TimeoutTime", 10) * 1000);
                    }
                } catch (Exception e) {
                }

            } else {
                // Admob interstitials switched off: nothing is loaded and the caller continues
                // immediately.
                adCallback.onComplete(true);
            }
        } else {
            adCallback.onComplete(true);
        }
    }

    /**
     * Background load into the Admob slot, with no callback and nothing shown; it does nothing
     * when the slot already holds an ad, when offline, or when Admob interstitials are off. On
     * failure it tries the Adx unit through loadFallbackFullAdx. showAdmobFull calls it after a
     * dismissal and when it finds the slot empty.
     */
    public void loadFullAdmob(Context context) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobFullEnabled(context)) {
                // The null check keeps a loaded ad from being replaced; the slot is emptied by the
                // show, failure and timeout paths.
                if (admobFull == null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context, getAdmobInterstitialId(context), adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    super.onAdLoaded(interstitialAd);
                                    admobFullLoaded = true;
                                    admobFull = interstitialAd;
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    admobFull = null;
                                    admobFullLoaded = false;
                                    // Hands over to the Adx unit with the same slot, so a
                                    // successful fallback looks like a loaded Admob ad to the show
                                    // methods.
                                    loadFallbackFullAdx(context);
                                }
                            });
                }
            }
        }
    }

    // Loads the Adx interstitial into the Admob slot when the Admob one failed
    public void loadFallbackFullAdx(Context context) {
        // Loads from the Adx unit into the Admob slot. It is gated on the Admob interstitial
        // switch, not the Adx one, and rechecks the slot so it does nothing if an ad landed
        // meanwhile. A failure leaves the slot empty with no further attempt.
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobFullEnabled(context)) {
                if (admobFull == null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context, getAdxInterstitialId(context), adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    super.onAdLoaded(interstitialAd);
                                    admobFullLoaded = true;
                                    admobFull = interstitialAd;
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    admobFull = null;
                                    admobFullLoaded = false;
                                }
                            });
                }
            }
        }
    }

    /**
     * Shows the ad in the Admob slot and completes the callback when it is dismissed or fails to
     * show; an empty slot starts a background load and completes at once. A thrown exception also
     * completes the callback. The dismissal path records "lastTime" and starts the next load.
     */
    public void showAdmobFull(AppCompatActivity activity, Context context, AdCallback adCallBack) {
        try {
            if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
                if (isAdmobFullEnabled(context)) {
                    if (admobFull != null) {

                        admobFull.show(activity);
                        admobFull.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                admobFull = null;
                                admobFullLoaded = false;
                                // adsEnabled goes false while the ad is on screen and back to true
                                // here and in the failure path.
                                AdFlags.adsEnabled = true;
                                // "lastTime" feeds the AdTime spacing check in showFullOnBack and
                                // showFullOnOtherScreen.
                                prefsEditor.putLong("lastTime", System.currentTimeMillis());
                                persistPrefs();
                                // Refills the now empty slot in the background so the next call
                                // finds an ad ready.
                                loadFullAdmob(context);
                                adCallBack.onComplete(true);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                admobFullLoaded = false;
                                AdFlags.adsEnabled = true;
                                admobFull = null;
                                adCallBack.onComplete(true);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                admobFullLoaded = false;
                                // Marks the slot as no longer loaded as soon as the ad is on
                                // screen; the slot itself is cleared on dismissal.
                                AdFlags.adsEnabled = false;
                            }
                        });
                    } else {
                        // Starts a load for next time and lets the caller continue without an ad.
                        loadFullAdmob(context);
                        adCallBack.onComplete(true);
                    }
                } else {
                    adCallBack.onComplete(true);
                }
            } else {
                adCallBack.onComplete(true);
            }
        } catch (Exception e) {
            adCallBack.onComplete(true);
        }
    }


    /**
     * Adx counterpart of preloadAdmobFull with no retry. A load failure cancels the timeout,
     * completes the callback unless the timeout already did, and dismisses the dialog. Unlike the
     * Admob flow, it does not check clicked.
     */
    public void preloadAdxFull(Context context, AppCompatActivity activity, AdCallback adCallback) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxFullEnabled(context)) {
                // Reset before the request, since retryFullAdx and the other timed loads on this
                // instance share these flags.
                loadSucceeded = false; // Reset flag
                timedOut = false;
                if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                    showLoadingDialog(activity, "Loading Ads...", adCallback);
                }

                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, getAdxInterstitialId(context), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        cancelTimeout(); // cancel fallback timer
                        loadSucceeded = true;
                        adxFull = interstitialAd;
                        if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                            dismissLoadingDialog(activity);
                        }
                        if (!timedOut) {
                            showAdxFullOnUi(activity, context, adCallback);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        loadSucceeded = false;
                        cancelTimeout();
                        adxFull = null;
                        if (!timedOut) {
                            adCallback.onComplete(true);
                        }
                        if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                            dismissLoadingDialog(activity);
                        }
                    }
                });
                // Setup fallback timeout if enabled
                try {
                    // onAdxFullTimeout completes the callback but, unlike onPreloadTimeout,
                    // neither dismisses the dialog nor clears the slot, so this flow dismisses a
                    // dialog only when a load result arrives.
                    timeoutTask = () -> onAdxFullTimeout(adCallback);
                    if (prefs.getBoolean("isTimeoutConcept", false)) {
                        mainHandler.postDelayed(timeoutTask, prefs.getInt("TimeoutTime", 10) * 1000);
                    }
                } catch (Exception e) {
                }
            } else {
                adCallback.onComplete(true);
            }
        } else {
            adCallback.onComplete(true);
        }
    }

    /**
     * Background Adx load mirroring loadFullAdmob, without a fallback: a failure just leaves
     * adxFull empty.
     */
    public void loadFullAdx(Context context) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxFullEnabled(context)) {
                if (adxFull == null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(context, getAdxInterstitialId(context), adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    super.onAdLoaded(interstitialAd);
                                    adxFullLoaded = true;
                                    adxFull = interstitialAd;
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    adxFull = null;
                                    adxFullLoaded = false;
                                }
                            });
                }
            }
        }
    }

    /**
     * Adx twin of showAdmobFull: shows adxFull, completes the callback on dismissal or show
     * failure, and after a dismissal records "lastTime" and refills the slot with loadFullAdx.
     */
    public void showAdxFull(AppCompatActivity activity, Context context, AdCallback adCallBack) {
        try {
            if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
                if (isAdxFullEnabled(context)) {
                    if (adxFull != null) {
                        adxFull.show(activity);
                        adxFull.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                adxFull = null;
                                adxFullLoaded = false;
                                AdFlags.adsEnabled = true;
                                prefsEditor.putLong("lastTime", System.currentTimeMillis());
                                persistPrefs();
                                loadFullAdx(context);
                                adCallBack.onComplete(true);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                adxFull = null;
                                adxFullLoaded = false;
                                AdFlags.adsEnabled = true;
                                adCallBack.onComplete(true);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                adxFullLoaded = false;
                                AdFlags.adsEnabled = false;
                            }
                        });
                    } else {
                        // As in showAdmobFull, an empty slot starts a load for next time and the
                        // caller continues.
                        loadFullAdx(context);
                        adCallBack.onComplete(true);
                    }
                } else {
                    adCallBack.onComplete(true);
                }
            } else {
                adCallBack.onComplete(true);
            }
        } catch (Exception e) {
            adCallBack.onComplete(true);
        }
    }

    // Shows whichever interstitial is already loaded
    public void showPreloadedFull(Context context, AppCompatActivity activity, AdCallback adCallback) {
        // The Admob slot wins when both are filled. With "FullisPreload" true the OnUi show
        // methods are used, which show on the UI thread and do not reload after dismissal;
        // otherwise showAdmobFull or showAdxFull, which reload the slot after dismissal. Nothing
        // loaded: the callback completes at once.
        try {
            if (prefs.getBoolean("FullisPreload", false)) {
                if (admobFull != null) {
                    showAdmobFullOnUi(activity, context, adCallback);
                } else if (adxFull != null) {
                    showAdxFullOnUi(activity, context, adCallback);
                } else {
                    adCallback.onComplete(true);
                }
            } else if (admobFull != null) {
                showAdmobFull(activity, context, adCallback);
            } else if (adxFull != null) {
                showAdxFull(activity, context, adCallback);
            } else {
                adCallback.onComplete(true);
            }
        } catch (Exception e) {
            adCallback.onComplete(true);
        }
    }

    //ADS Load Full
    public void preloadFullByProvider(AppCompatActivity activity, String provider, AdCallback adCallback) {
        // The provider argument is a preference key whose stored value picks the network. For
        // "admob", "FullisPreload" true starts preloadAdmobFull at once; otherwise only the task
        // is built and schedulePreload posts it. "adx" builds the Adx task, and "ad-adx" builds
        // both so schedulePreload can pick one. Any other value does nothing here; schedulePreload
        // then completes the callback.
        if (prefs.getString(provider, "none").equals("admob")) {
            if (prefs.getBoolean("FullisPreload", false)) {
                // The activity serves as both the Context and the AppCompatActivity.
                preloadAdmobFull(activity, activity, adCallback);
            } else {
                setAdmobPreloader(activity, activity, adCallback);
            }

        } else if (prefs.getString(provider, "none").equals("adx")) {
            setAdxPreloader(activity, activity, adCallback);
        } else if (prefs.getString(provider, "none").equals("ad-adx")) {
            setAdmobPreloader(activity, activity, adCallback);
            setAdxPreloader(activity, activity, adCallback);
        }
    }

    //Show ads Full
    public void showFullOnBack(AppCompatActivity activity, String provider, AdCallback adCallback) {
        // Shows an interstitial on back navigation only when "isBackFull" is true, and completes
        // the callback otherwise. With click counting on, showOnClickCount decides; with "AdTime"
        // 0 every call proceeds; otherwise a call proceeds only when at least AdTime seconds have
        // passed since "lastTime".
        if (isBackFullEnabled()) {
            if (prefs.getBoolean("isShowClickCountOnBack", false)) {
                showOnClickCount(activity, provider, adCallback);
            } else if (prefs.getInt("AdTime", 2) == 0) {
                // The task is built first and then posted by schedulePreload; in the other order
                // schedulePreload would post the previous call's task, or none on the first call.
                preloadFullByProvider(activity, provider, adCallback);
                schedulePreload(activity, provider, adCallback);
            } else {
                // Example: AdTime 2 and an ad dismissed 1500 ms ago gives 1500 < 2000, so the
                // callback completes without an ad. A missing "lastTime" reads as 0, so the first
                // check passes.
                if (System.currentTimeMillis() - prefs.getLong("lastTime", 0) >= prefs.getInt("AdTime", 2) * 1000) {
                    preloadFullByProvider(activity, provider, adCallback);
                    schedulePreload(activity, provider, adCallback);
                } else adCallback.onComplete(true);
            }
        } else adCallback.onComplete(true);
    }

    /**
     * Same flow as showFullOnBack without the "isBackFull" gate and with its own click-count
     * switch, "isShowClickCountOnOther".
     */
    public void showFullOnOtherScreen(AppCompatActivity activity, String provider, AdCallback adCallback) {
        if (prefs.getBoolean("isShowClickCountOnOther", false)) {
            showOnClickCount(activity, provider, adCallback);
        } else {
            if (prefs.getInt("AdTime", 2) == 0) {
                preloadFullByProvider(activity, provider, adCallback);
                schedulePreload(activity, provider, adCallback);
            } else {
                if (System.currentTimeMillis() - prefs.getLong("lastTime", 0) >= prefs.getInt("AdTime", 2) * 1000) {
                    preloadFullByProvider(activity, provider, adCallback);
                    schedulePreload(activity, provider, adCallback);
                } else adCallback.onComplete(true);
            }
        }
    }

    /**
     * Runs the preload and schedule steps with no click-count or time gate.
     */
    public void showFullThenPreload(AppCompatActivity activity, String provider, AdCallback adCallback) {
        preloadFullByProvider(activity, provider, adCallback);
        schedulePreload(activity, provider, adCallback);
    }

    /**
     * Proceeds when the stored total is a multiple of "ClickCount" (default 4), so ClickCount must
     * be non-zero. The total is read with default 0 but incremented from default 1, so with the
     * key missing the first call shows (0 % 4 == 0) and stores 2; the calls that read 2 and 3
     * skip, and the one that reads 4 shows again.
     */
    public void showOnClickCount(AppCompatActivity activity, String provider, AdCallback adCallback) {
        if (prefs.getInt("TotalClickCount", 0) % prefs.getInt("ClickCount", 4) == 0) {
            preloadFullByProvider(activity, provider, adCallback);
            schedulePreload(activity, provider, adCallback);
        } else {
            adCallback.onComplete(true);
        }
        // The counter advances whether or not an ad was shown; the constructor resets it to 0 once
        // it reaches 1000.
        prefsEditor.putInt("TotalClickCount", prefs.getInt("TotalClickCount", 1) + 1);
        persistPrefs();
    }

    //preload Both
    public void schedulePreload(AppCompatActivity activity, String provider, AdCallback adCallback) {
        // Posts the task built by preloadFullByProvider for the same provider key. "admob" posts
        // nothing when "FullisPreload" is true because preloadAdmobFull already ran. "ad-adx"
        // alternates by the provider+"Ads" flag: missing or true posts the Admob task and stores
        // false, false posts the Adx task and stores true. Any other value completes the callback
        // here.
        if (prefs.getString(provider, "none").equals("admob")) {
            if (!prefs.getBoolean("FullisPreload", false)) {
                postAdmobPreload();
            }
        } else if (prefs.getString(provider, "none").equals("adx")) {
            postAdxPreload();
        } else if (prefs.getString(provider, "none").equals("ad-adx")) {
            // The same provider+"Ads" flag is flipped by loadBanner, loadBannerOrNativeByProvider
            // and both native dispatchers, so calls with one provider key share a single
            // alternation.
            if (prefs.getBoolean(provider + "Ads", true)) {
                prefsEditor.putBoolean(provider + "Ads", false);
                postAdmobPreload();
            } else {
                prefsEditor.putBoolean(provider + "Ads", true);
                postAdxPreload();
            }
            persistPrefs();
        } else {
            adCallback.onComplete(true);
        }
    }

    /**
     * Writes every pending edit on the shared editor: commit writes synchronously and apply then
     * queues an asynchronous write. Callers put their values first and call this afterwards.
     */
    private void persistPrefs() {
        prefsEditor.commit();
        prefsEditor.apply();
    }

    //Ads Loading
    public void showLoadingDialog(AppCompatActivity activity, String message, AdCallback adCallback) {
        // A new dialog replaces the field each time and receives the callback; a failure to create
        // or show it is swallowed so the ad load still goes ahead.
        try {
            loadingDialog = new LoadingDialog(activity, adCallback);
            loadingDialog.showDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Dismissal is posted 1500 ms later on the main looper and acts on whichever dialog the field
     * holds at that moment, so a dialog shown in the meantime is the one dismissed.
     */
    public void dismissLoadingDialog(AppCompatActivity activity) {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                }
            }, 1500);

        } catch (Exception e) {
        }
    }


    /**
     * Builds, but does not post, the Admob interstitial task: the preload task when
     * "isAdmobPreLoad" is true or missing, the on-demand task otherwise; postAdmobPreload runs it
     * later. Offline or on an exception the callback completes at once and the task field keeps
     * its previous value.
     */
    public void setAdmobPreloader(AppCompatActivity activity, Context context, AdCallback adCallback) {
        try {
            if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
                if (prefs.getBoolean("isAdmobPreLoad", true)) {
                    admobPreloadTask = new AdmobPreloadTask(this, activity, context, adCallback);
                } else {
                    admobPreloadTask = new AdmobOnDemandTask(this, activity, context, adCallback);
                }
            } else {
                adCallback.onComplete(true);
            }
        } catch (Exception e) {
            adCallback.onComplete(true);
        }
    }

    /**
     * Posts the current task with a 1 ms delay on a new main-looper handler, so it runs as a later
     * message on the main thread.
     */
    public void postAdmobPreload() {
        try {
            admobHandler = new Handler(Looper.getMainLooper());
            admobHandler.postDelayed(admobPreloadTask, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Adx counterpart of setAdmobPreloader, keyed on "isAdxPreLoad"; here an exception is
     * swallowed without completing the callback.
     */
    public void setAdxPreloader(AppCompatActivity activity, Context context, AdCallback adCallback) {
        try {
            if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
                if (prefs.getBoolean("isAdxPreLoad", true)) {
                    adxPreloadTask = new AdxPreloadTask(this, activity, context, adCallback);
                } else {
                    adxPreloadTask = new AdxOnDemandTask(this, activity, context, adCallback);
                }
            } else {
                adCallback.onComplete(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as postAdmobPreload, for the Adx task.
     */
    public void postAdxPreload() {
        try {
            adxHandler = new Handler(Looper.getMainLooper());
            adxHandler.postDelayed(adxPreloadTask, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as preloadAdmobFull without the Adx retry or the clicked check; a load failure
     * completes the callback directly, unless the timeout already did.
     */
    public void loadFullAdmobWithTimeout(Context context, AppCompatActivity activity, AdCallback adCallback) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobFullEnabled(context)) {
                loadSucceeded = false; // Reset flag
                timedOut = false;
                if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                    showLoadingDialog(activity, "Loading Ads...", adCallback);
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, getAdmobInterstitialId(context), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        cancelTimeout(); // Cancel fallback timer
                        loadSucceeded = true;
                        admobFull = interstitialAd;
                        if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                            dismissLoadingDialog(activity);
                        }
                        if (!timedOut) {
                            showAdmobFullOnUi(activity, context, adCallback);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Skipped when the timeout has already completed the callback; the slot
                        // and flags are cleared afterwards either way.
                        if (!timedOut) {
                            adCallback.onComplete(true);
                        }
                        loadSucceeded = false;
                        cancelTimeout();
                        admobFull = null;
                        if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                            dismissLoadingDialog(activity);
                        }
                    }
                });

                // Setup fallback timeout if enabled
                try {
                    // This flow uses onAdmobFullTimeout, which completes the callback but neither
                    // dismisses the dialog nor clears the slot.
                    timeoutTask = () -> onAdmobFullTimeout(adCallback);
                    if (prefs.getBoolean("isTimeoutConcept", false)) {
                        mainHandler.postDelayed(timeoutTask, prefs.getInt("TimeoutTime", 10) * 1000);
                    }
                } catch (Exception e) {
                }
            } else {
                adCallback.onComplete(true);
            }
        } else {
            adCallback.onComplete(true);
        }
    }

    /**
     * Removes the current timeout task, under the same "isTimeoutConcept" test used when it was
     * posted; errors are swallowed.
     */
    private void cancelTimeout() {
        try {
            if (prefs.getBoolean("isTimeoutConcept", false)) {
                mainHandler.removeCallbacks(timeoutTask);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs when the timeout expires before any ad arrived: it completes the callback and sets
     * timedOut, so a late load result neither shows the ad nor completes the callback again. A
     * late ad is still stored in the slot.
     */
    private void onAdmobFullTimeout(AdCallback adCallback) {
        if (!loadSucceeded) {
            loadSucceeded = false;
            timedOut = true;
            adCallback.onComplete(true);
        }
    }

    /**
     * Same as onAdmobFullTimeout, used by preloadAdxFull.
     */
    private void onAdxFullTimeout(AdCallback adCallback) {
        if (!loadSucceeded) {
            loadSucceeded = false;
            timedOut = true;
            adCallback.onComplete(true);
        }
    }

    // Called when fallback timer expires
    private void onPreloadTimeout(AppCompatActivity activity, AdCallback adCallback) {
        // Timeout of preloadAdmobFull, covering both the Admob attempt and the Adx retry. It
        // dismisses the dialog, completes the callback, marks the flow timed out and empties the
        // Admob slot; an ad that arrives afterwards is still stored by its load callback but not
        // shown.
        if (!loadSucceeded) {
            if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                dismissLoadingDialog(activity);
            }
            loadSucceeded = false;
            timedOut = true;
            adCallback.onComplete(true);
            admobFull = null;
        }
    }

    // Adx interstitial tried after the Admob one failed to load
    public void retryFullAdx(Context context, AppCompatActivity activity, AdCallback adCallback) {
        // Second attempt of preloadAdmobFull with the Adx unit, storing into adxFull. It neither
        // resets the flags nor posts a timeout, so the deadline started by preloadAdmobFull still
        // applies. Adx interstitials switched off, or no network, complete the callback at once.
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxFullEnabled(context)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, getAdxInterstitialId(context), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // Removes the deadline posted by preloadAdmobFull, which still covers this
                        // retry.
                        cancelTimeout();
                        loadSucceeded = true;
                        adxFull = interstitialAd;
                        if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                            dismissLoadingDialog(activity);
                        }
                        // Same hold-back rule as preloadAdmobFull: after a banner click or a
                        // timeout, the ad stays unshown, and the timeout has already completed
                        // the callback.
                        if (!clicked && !timedOut) {
                            showAdxFullOnUi(activity, context, adCallback);
                        } else if (!timedOut) {
                            adCallback.onComplete(true);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Skipped when the timeout already completed the callback, so the caller
                        // is not completed twice.
                        if (!timedOut) {
                            adCallback.onComplete(true);
                        }
                        loadSucceeded = false;
                        adxFull = null;
                        if (prefs.getBoolean("isShowAdsLoadingDialog", false)) {
                            dismissLoadingDialog(activity);
                        }
                        // The flow has ended, so the shared deadline is removed.
                        cancelTimeout();
                    }
                });
            } else {
                adCallback.onComplete(true);
            }
        } else {
            adCallback.onComplete(true);
        }
    }

    /**
     * Registers the full-screen callback and then shows adxFull on the UI thread. Dismissal
     * records "lastTime", empties the slot and completes the callback, but unlike showAdxFull it
     * starts no new load. A missing ad, the switch off, no network or an exception complete the
     * callback at once.
     */
    public void showAdxFullOnUi(AppCompatActivity activity, Context context, AdCallback adCallBack) {
        try {
            if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
                if (isAdxFullEnabled(context)) {
                    if (adxFull != null) {
                        adxFull.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                AdFlags.adsEnabled = true;
                                prefsEditor.putLong("lastTime", System.currentTimeMillis());
                                persistPrefs();
                                adxFull = null;
                                adCallBack.onComplete(true);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                AdFlags.adsEnabled = true;
                                adCallBack.onComplete(true);
                                adxFull = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                AdFlags.adsEnabled = false;
                            }
                        });
                        // The show goes through runOnUiThread so this method can run from a load
                        // callback or another thread; the slot is read when the runnable runs.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                adxFull.show(activity);
                            }
                        });
                    } else {
                        adCallBack.onComplete(true);
                    }
                } else {
                    adCallBack.onComplete(true);
                }
            } else {
                adCallBack.onComplete(true);
            }
        } catch (Exception e) {
            adCallBack.onComplete(true);
        }
    }

    /**
     * Admob counterpart of showAdxFullOnUi for the Admob slot, which may also hold an ad from the
     * Adx unit.
     */
    public void showAdmobFullOnUi(AppCompatActivity activity, Context context, AdCallback adCallBack) {
        try {
            if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
                if (isAdmobFullEnabled(context)) {
                    if (admobFull != null) {
                        admobFull.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                AdFlags.adsEnabled = true;
                                prefsEditor.putLong("lastTime", System.currentTimeMillis());
                                persistPrefs();
                                admobFull = null;
                                adCallBack.onComplete(true);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                AdFlags.adsEnabled = true;
                                adCallBack.onComplete(true);
                                admobFull = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                AdFlags.adsEnabled = false;
                            }
                        });
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                admobFull.show(activity);
                            }
                        });
                    } else {
                        adCallBack.onComplete(true);
                    }
                } else {
                    adCallBack.onComplete(true);
                }
            } else {
                adCallBack.onComplete(true);
            }
        } catch (Exception e) {
            adCallBack.onComplete(true);
        }
    }

    // Chooses banner, native or adaptive banner per provider and rotates between them when configured
    public void loadBannerOrNativeByProvider(AppCompatActivity activity, RelativeLayout ads_left_frame, AdContainer adContainer, String provider) {
        // Fills a frame with a banner, a side native ad or a collapsible banner by
        // "isShownativebannerfrombanner": "banner", "native", "adaptive", "both" (alternates
        // banner and native) or "multi" (cycles banner, native, collapsible). A missing key reads
        // as "banner". Admob banners use the fallback loaders when "BannerisPreload" is true.
        // Every banner here is pinned to the bottom. An unknown provider value hides the frame; an
        // unknown layout value leaves it untouched.
        if (prefs.getString(provider, "none").equals("admob")) {
            if (prefs.getString("isShownativebannerfrombanner", "banner").equals("banner")) {
                if (prefs.getBoolean("BannerisPreload", false)) {
                    loadBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                } else {
                    loadBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                }
            } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("native")) {
                loadNativeSideAdmob(activity, ads_left_frame, adContainer, provider);
            } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("adaptive")) {
                if (prefs.getBoolean("BannerisPreload", false)) {
                    loadCollapsibleBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                } else {
                    loadCollapsibleBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                }
            } else if (prefs.getString("isShownativebannerfrombanner", "both").equals("both")) {
                // Reached only when "both" is stored, since a missing key matched "banner" above.
                // Missing or true loads a banner and stores false; false loads a native ad and
                // stores true.
                if (prefs.getBoolean("isShownativebannerfrombannerdata", true)) {
                    if (prefs.getBoolean("BannerisPreload", false)) {
                        loadBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    } else {
                        loadBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    }
                    prefsEditor.putBoolean("isShownativebannerfrombannerdata", false);
                } else {
                    loadNativeSideAdmob(activity, ads_left_frame, adContainer, provider);
                    prefsEditor.putBoolean("isShownativebannerfrombannerdata", true);
                }
                persistPrefs();
            } else if (prefs.getString("isShownativebannerfrombanner", "both").equals("multi")) {
                // With the key missing, "ban" loads a banner and stores "nat", the next call loads
                // a native ad and stores "ada", the next a collapsible banner and stores "ban"
                // again. Any other stored value loads nothing.
                if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("ban")) {
                    if (prefs.getBoolean("BannerisPreload", false)) {
                        loadBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    } else {
                        loadBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    }
                    prefsEditor.putString("isShownativebannerfrombannerdataAds", "nat");
                } else if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("nat")) {
                    loadNativeSideAdmob(activity, ads_left_frame, adContainer, provider);
                    prefsEditor.putString("isShownativebannerfrombannerdataAds", "ada");
                } else if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("ada")) {
                    if (prefs.getBoolean("BannerisPreload", false)) {
                        loadCollapsibleBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    } else {
                        loadCollapsibleBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    }
                    prefsEditor.putString("isShownativebannerfrombannerdataAds", "ban");
                }
                // The advanced position is written at once, so the next call continues the cycle
                // from it.
                persistPrefs();
            }
        } else if (prefs.getString(provider, "none").equals("adx")) {
            // The Adx branch offers the same layouts but has no fallback loaders and does not
            // consult "BannerisPreload".
            if (prefs.getString("isShownativebannerfrombanner", "banner").equals("banner")) {
                loadFixedBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
            } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("native")) {
                loadNativeSideAdx(activity, ads_left_frame, adContainer, provider);
            } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("adaptive")) {
                loadCollapsibleBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
            } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("both")) {
                if (prefs.getBoolean("isShownativebannerfrombannerdata", true)) {
                    loadFixedBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    prefsEditor.putBoolean("isShownativebannerfrombannerdata", false);
                } else {
                    loadNativeSideAdx(activity, ads_left_frame, adContainer, provider);
                    prefsEditor.putBoolean("isShownativebannerfrombannerdata", true);
                }
                persistPrefs();
            } else if (prefs.getString("isShownativebannerfrombanner", "both").equals("multi")) {
                if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("ban")) {
                    loadFixedBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    prefsEditor.putString("isShownativebannerfrombannerdataAds", "nat");
                } else if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("nat")) {
                    loadNativeSideAdx(activity, ads_left_frame, adContainer, provider);
                    prefsEditor.putString("isShownativebannerfrombannerdataAds", "ada");
                } else if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("ada")) {
                    loadCollapsibleBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    prefsEditor.putString("isShownativebannerfrombannerdataAds", "ban");
                }
                persistPrefs();
            }
        } else if (prefs.getString(provider, "none").equals("ad-adx")) {
            // Alternates networks on each call through the provider+"Ads" flag: missing or true
            // runs the Admob layouts and stores false, false runs the Adx layouts and stores true.
            // The layout toggles flip on every call too, so with "both" and all flags missing the
            // calls go Admob banner, Adx native, Admob banner and so on.
            if (prefs.getBoolean(provider + "Ads", true)) {
                prefsEditor.putBoolean(provider + "Ads", false);
                if (prefs.getString("isShownativebannerfrombanner", "banner").equals("banner")) {
                    if (prefs.getBoolean("BannerisPreload", false)) {
                        loadBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    } else {
                        loadBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    }
                } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("native")) {
                    loadNativeSideAdmob(activity, ads_left_frame, adContainer, provider);
                } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("adaptive")) {
                    if (prefs.getBoolean("BannerisPreload", false)) {
                        loadCollapsibleBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    } else {
                        loadCollapsibleBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                    }
                } else if (prefs.getString("isShownativebannerfrombanner", "both").equals("both")) {
                    if (prefs.getBoolean("isShownativebannerfrombannerdata", true)) {
                        if (prefs.getBoolean("BannerisPreload", false)) {
                            loadBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        } else {
                            loadBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        }
                        prefsEditor.putBoolean("isShownativebannerfrombannerdata", false);
                    } else {
                        loadNativeSideAdmob(activity, ads_left_frame, adContainer, provider);
                        prefsEditor.putBoolean("isShownativebannerfrombannerdata", true);
                    }
                    persistPrefs();
                } else if (prefs.getString("isShownativebannerfrombanner", "both").equals("multi")) {
                    if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("ban")) {
                        if (prefs.getBoolean("BannerisPreload", false)) {
                            loadBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        } else {
                            loadBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        }
                        prefsEditor.putString("isShownativebannerfrombannerdataAds", "nat");
                    } else if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("nat")) {
                        loadNativeSideAdmob(activity, ads_left_frame, adContainer, provider);
                        prefsEditor.putString("isShownativebannerfrombannerdataAds", "ada");
                    } else if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("ada")) {
                        if (prefs.getBoolean("BannerisPreload", false)) {
                            loadCollapsibleBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        } else {
                            loadCollapsibleBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        }
                        prefsEditor.putString("isShownativebannerfrombannerdataAds", "ban");
                    }
                    persistPrefs();
                }
            } else {
                prefsEditor.putBoolean(provider + "Ads", true);
                if (prefs.getString("isShownativebannerfrombanner", "banner").equals("banner")) {
                    loadFixedBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("native")) {
                    loadNativeSideAdx(activity, ads_left_frame, adContainer, provider);
                } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("adaptive")) {
                    loadCollapsibleBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                } else if (prefs.getString("isShownativebannerfrombanner", "banner").equals("both")) {
                    if (prefs.getBoolean("isShownativebannerfrombannerdata", true)) {
                        loadFixedBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        prefsEditor.putBoolean("isShownativebannerfrombannerdata", false);
                    } else {
                        loadNativeSideAdx(activity, ads_left_frame, adContainer, provider);
                        prefsEditor.putBoolean("isShownativebannerfrombannerdata", true);
                    }
                    persistPrefs();
                } else if (prefs.getString("isShownativebannerfrombanner", "both").equals("multi")) {
                    if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("ban")) {
                        loadFixedBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        prefsEditor.putString("isShownativebannerfrombannerdataAds", "nat");
                    } else if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("nat")) {
                        loadNativeSideAdx(activity, ads_left_frame, adContainer, provider);
                        prefsEditor.putString("isShownativebannerfrombannerdataAds", "ada");
                    } else if (prefs.getString("isShownativebannerfrombannerdataAds", "ban").equals("ada")) {
                        loadCollapsibleBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                        prefsEditor.putString("isShownativebannerfrombannerdataAds", "ban");
                    }
                    persistPrefs();
                }
            }
            // Writes the network flag even when the chosen layout branch wrote nothing else.
            persistPrefs();
        } else {
            // Unknown or missing provider value: the frame is emptied and hidden.
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
            ads_left_frame.setVisibility(View.GONE);
        }
    }

    /**
     * Banner-only dispatcher. Unlike the other dispatchers, a missing provider key reads as "adx",
     * so an unset key still loads a fixed Adx banner. "ad-adx" alternates through the shared
     * provider+"Ads" flag; any other value hides the frame.
     */
    public void loadBanner(AppCompatActivity activity, RelativeLayout ads_left_frame, AdContainer adContainer, String provider) {
        if (prefs.getString(provider, "adx").equals("admob")) {
            if (prefs.getBoolean("BannerisPreload", false)) {
                loadBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
            } else {
                loadBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
            }
        } else if (prefs.getString(provider, "adx").equals("adx")) {
            loadFixedBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
        } else if (prefs.getString(provider, "adx").equals("ad-adx")) {
            if (prefs.getBoolean(provider + "Ads", true)) {
                if (prefs.getBoolean("BannerisPreload", false)) {
                    loadBannerAdmobWithFallback(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                } else {
                    loadBannerAdmob(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                }
                prefsEditor.putBoolean(provider + "Ads", false);
            } else {
                loadFixedBannerAdx(activity, ads_left_frame, AdSize.SMART_BANNER, false, adContainer);
                prefsEditor.putBoolean(provider + "Ads", true);
            }
            persistPrefs();
        } else {
            ads_left_frame.setBackgroundColor(Color.TRANSPARENT);
            ads_left_frame.removeAllViews();
            ads_left_frame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a native ad taken from the application's LiveData cache. If the cache has a value, an
     * observer tied to the activity's lifecycle receives it once the activity is started; only its
     * first delivery after this call is handled, because nativeShowing is then set. A refill
     * afterwards depends on the skip cycle and on "NativeisPreload" true with "NativeOnDemand"
     * false. No network or native ads switched off hide the container.
     */
    public void showCachedNative(Context context, AppCompatActivity activity, RelativeLayout container,boolean isBanner, AdContainer adContainer, boolean isFull, boolean isSide, boolean isSkip) {
        // Stored in fields because the observer reads nativeContainer and nativeSkipNext when it
        // fires, not the arguments.
        this.nativeContainer=container;
        this.nativeSkipNext=isSkip;
        this.nativeShowing=false;
        try {
            if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
                if (isAdmobNativeEnabled(context)) {
                    Log.d("NativeLoad","Show Native"+getNativeCache(context).getValue());
                    // With no value yet nothing is observed or shown; the container is left as it
                    // is and a refill starts when enabled, so a later call can show the result.
                    if (getNativeCache(context).getValue() != null) {

                        // Each call registers another observer, which is not removed here;
                        // LiveData drops it when the activity is destroyed. All of them share
                        // nativeShowing, so after the next reset the first observer to run handles
                        // the value.
                        getNativeCache(context).observe(activity, new androidx.lifecycle.Observer<NativeAdHolder>() {
                            @Override
                            public void onChanged(NativeAdHolder holder) {
                                try {
                                    // A null holder, which loadNativeIntoCacheAdx posts after a
                                    // failed refill, throws on this call and is handled by the
                                    // catch block below.
                                    NativeAd ad=holder.getNativeAd();

                                    if (ad != null) {
                                        if (!nativeShowing) {
                                            nativeShowing=true;
                                            showNativeAd(activity.getApplicationContext(), activity, nativeContainer,isBanner, adContainer, isFull, ad,isSide);
                                            //Skip Concept
                                            if (!nativeSkipNext) {
                                                // Not skipping: the count restarts at 1 and the
                                                // refill below is allowed.
                                                nativeSkipNext = false;
                                                impressionCount=1;
                                            }else{
                                                // "HowManyImpression" must be non-zero. Traced with
                                                // isSkip true, value 3 and count 1: counts 1 and 2
                                                // keep skipping, so no refill starts and the count
                                                // becomes 2, then 3; count 3 ends skipping, resets
                                                // to 1 and increments to 2, so the refill runs.
                                                // After that every second call refills, and a value
                                                // of 1 refills on every call.
                                                if(!(impressionCount%prefs.getInt("HowManyImpression",1)==0)) {
                                                    nativeSkipNext=true;
                                                }else {
                                                    nativeSkipNext=false;
                                                    impressionCount=1;
                                                }
                                                impressionCount++;
                                            }
                                            Log.d("NativeLoad",nativeSkipNext+"Show Native Next Req After Show"+impressionCount);
                                            // The refill needs preload mode with "NativeOnDemand"
                                            // false; the dispatchers here call this method only in
                                            // that mode.
                                            if(prefs.getBoolean("NativeisPreload", true)&&!prefs.getBoolean("NativeOnDemand", true)&&!nativeSkipNext){
                                                loadNativeIntoCacheAdmob(context);
                                            }
                                        }
                                    } else {
                                        // The holder arrived without an ad: nothing is shown and
                                        // the container keeps its content, but the skip cycle
                                        // still advances.
                                        Log.d("NativeLoad","Show Native Fail");
                                        if (!nativeShowing) {
                                            nativeShowing=true;
                                            //Skip Concept
                                            if (!nativeSkipNext) {
                                                nativeSkipNext = false;
                                                impressionCount=1;
                                            }else{
                                                if(!(impressionCount%prefs.getInt("HowManyImpression",1)==0)) {
                                                    nativeSkipNext=true;
                                                }else {
                                                    nativeSkipNext=false;
                                                    impressionCount=1;
                                                }
                                                impressionCount++;
                                            }
                                            Log.d("NativeLoad",nativeSkipNext+"Show Native Fail load next"+impressionCount);
                                            if(prefs.getBoolean("NativeisPreload", true)&&!prefs.getBoolean("NativeOnDemand", true)&&!nativeSkipNext){
                                                loadNativeIntoCacheAdmob(context);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any error while showing resets the count and refills without
                                    // the skip check.
                                    if (!nativeShowing) {
                                        nativeShowing=true;
                                        impressionCount=1;
                                        if(prefs.getBoolean("NativeisPreload", true)&&!prefs.getBoolean("NativeOnDemand", true)){
                                            loadNativeIntoCacheAdmob(context);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        if (!nativeShowing) {
                            nativeShowing=true;
                            if(prefs.getBoolean("NativeisPreload", true)&&!prefs.getBoolean("NativeOnDemand", true)){
                                loadNativeIntoCacheAdmob(context);
                            }
                        }
                    }
                } else {
                    // Native ads switched off: the container is emptied and hidden.
                    nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                    nativeContainer.removeAllViews();
                    nativeContainer.setVisibility(View.GONE);
                }
            } else {
                nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                nativeContainer.removeAllViews();
                nativeContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }

    //Native ADS
    public void loadNativeIntoCacheAdmob(Context context) {
        // Refills the native cache from the Admob unit; a failure clears admobNativeOk and tries
        // the Adx unit through loadNativeIntoCacheAdx. Observers registered by showCachedNative
        // receive the posted holder.
        Log.d("NativeLoad","Lode Start Admob");
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            // Only one refill at a time: the flag is set before the request and cleared in both
            // listeners.
            if (!nativeLoading&&isAdmobNativeEnabled(context)) {
                nativeLoading=true;
                AdLoader.Builder builder = new AdLoader.Builder(context, getAdmobNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Log.d("NativeLoad","Loded Admob");
                        nativeLoading=false;
                        // postValue delivers the holder to observers on the main thread, whatever
                        // thread this listener runs on.
                        getNativeCache(context).postValue(new NativeAdHolder(true, nativeAd));
                    }
                });
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("NativeLoad","Loded Admob Fail");
                        admobNativeOk = false;
                        nativeLoading=false;
                        // The flag is cleared first so the Adx refill's own nativeLoading check
                        // passes.
                        loadNativeIntoCacheAdx(context);
                    }
                }).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Adx refill used after an Admob refill fails. It requires nativeLoading to be false but does
     * not set it, and it is gated on the Admob native switch. On failure it posts null, which
     * showCachedNative later finds as an empty cache.
     */
    public void loadNativeIntoCacheAdx(Context context) {
        if (UiHelper.getInstance(context).isNetworkAvailable(context) && !nativeLoading&&isAdmobNativeEnabled(context)) {
            Log.d("NativeLoad","Lode Start Adx");
            AdLoader.Builder builder = new AdLoader.Builder(context, getAdxNativeId(context));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    Log.d("NativeLoad","Loded Adx");
                    nativeLoading=false;
                    getNativeCache(context).postValue(new NativeAdHolder(true, nativeAd));
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.d("NativeLoad","Loded Adx Fail");
                    admobNativeOk = false;
                    nativeLoading=false;
                    getNativeCache(context).postValue(null);
                }
            }).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The context must be the application object, cast to the app's Application subclass that owns
     * the cache; any other Context throws ClassCastException. showCachedNative passes
     * activity.getApplicationContext(), and the refills reuse that context.
     */
    public androidx.lifecycle.MutableLiveData<NativeAdHolder> getNativeCache(Context context) {
        return ((TimeLockApplication) context).nativeCache;
    }

    /**
     * Picks how a regular native ad is loaded. "NativeisPreload" false, the default here, loads
     * directly with loadNativeAdmob; true with "NativeOnDemand" true or missing uses
     * loadNativeAdmobWithFallback; true with "NativeOnDemand" false shows from the cache. "adx"
     * always loads directly, and "ad-adx" alternates with the shared provider+"Ads" flag. Any
     * other value hides the container.
     */
    public void loadNativeByProvider(AppCompatActivity activity, RelativeLayout nativeContainer, AdContainer adContainer, String provider, boolean isSkip) {
        if (prefs.getString(provider, "none").equals("admob")) {
            if (prefs.getBoolean("NativeisPreload", false)) {
                if (prefs.getBoolean("NativeOnDemand", true)) {
                    loadNativeAdmobWithFallback(activity, activity, nativeContainer, false, adContainer, false);
                } else {
                    showCachedNative(activity.getApplicationContext(), activity, nativeContainer, false, adContainer, false, false,isSkip);
                }
            } else {
                loadNativeAdmob(activity, activity, nativeContainer, false, adContainer, false);
            }
        } else if (prefs.getString(provider, "none").equals("adx")) {
            loadNativeAdx(activity, activity, nativeContainer, false, adContainer, false);
        } else if (prefs.getString(provider, "none").equals("ad-adx")) {
            if (prefs.getBoolean(provider + "Ads", true)) {
                prefsEditor.putBoolean(provider + "Ads", false);
                if (prefs.getBoolean("NativeisPreload", false)) {
                    if (prefs.getBoolean("NativeOnDemand", true)) {
                        loadNativeAdmobWithFallback(activity, activity, nativeContainer, false, adContainer, false);
                    } else {
                        showCachedNative(activity.getApplicationContext(), activity, nativeContainer, false, adContainer, false, false,isSkip);
                    }
                } else {
                    loadNativeAdmob(activity, activity, nativeContainer, false, adContainer, false);
                }
            } else {
                prefsEditor.putBoolean(provider + "Ads", true);
                loadNativeAdx(activity, activity, nativeContainer, false, adContainer, false);
            }
            persistPrefs();
        } else {
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same dispatch as loadNativeByProvider with isFull true, so every path inflates the full
     * native layout instead of the top or bottom variants.
     */
    public void loadNativeFullByProvider(AppCompatActivity activity, RelativeLayout nativeContainer, AdContainer adContainer, String provider, boolean isSkip) {
        if (prefs.getString(provider, "none").equals("admob")) {
            if (prefs.getBoolean("NativeisPreload", false)) {
                if (prefs.getBoolean("NativeOnDemand", true)) {
                    loadNativeAdmobWithFallback(activity, activity, nativeContainer, false, adContainer, true);
                } else {
                    showCachedNative(activity.getApplicationContext(), activity, nativeContainer, false, adContainer, true, false,isSkip);
                }
            } else {
                loadNativeAdmob(activity, activity, nativeContainer, false, adContainer, true);
            }
        } else if (prefs.getString(provider, "none").equals("adx")) {
            loadNativeAdx(activity, activity, nativeContainer, false, adContainer, true);
        } else if (prefs.getString(provider, "none").equals("ad-adx")) {
            if (prefs.getBoolean(provider + "Ads", true)) {
                prefsEditor.putBoolean(provider + "Ads", false);
                if (prefs.getBoolean("NativeisPreload", false)) {
                    if (prefs.getBoolean("NativeOnDemand", true)) {
                        loadNativeAdmobWithFallback(activity, activity, nativeContainer, false, adContainer, true);
                    } else {
                        showCachedNative(activity.getApplicationContext(), activity, nativeContainer, false, adContainer, true, false,isSkip);
                    }
                } else {
                    loadNativeAdmob(activity, activity, nativeContainer, false, adContainer, true);
                }
            } else {
                prefsEditor.putBoolean(provider + "Ads", true);
                loadNativeAdx(activity, activity, nativeContainer, false, adContainer, true);
            }
            persistPrefs();
        } else {
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Side native ad for loadBannerOrNativeByProvider, always with the side layout and isBasic
     * true, so no media view. Same preload, on-demand and direct choice as loadNativeByProvider;
     * the cached path passes isSide true and never skips.
     */
    public void loadNativeSideAdmob(AppCompatActivity activity, RelativeLayout nativeContainer, AdContainer adContainer, String provider) {
        if (prefs.getBoolean("NativeisPreload", false)) {
            if (prefs.getBoolean("NativeOnDemand", true)) {
                loadNativeAdmobSideWithFallback(activity, activity, nativeContainer, true, adContainer);
            } else {
                showCachedNative(activity.getApplicationContext(), activity, nativeContainer, true, adContainer, false, true,false);
            }
        } else {
            loadNativeAdmobSide(activity, activity, nativeContainer, true, adContainer);
        }
    }

    /**
     * The Adx side ad has a single direct path.
     */
    public void loadNativeSideAdx(AppCompatActivity activity, RelativeLayout nativeContainer, AdContainer adContainer, String provider) {
        loadNativeAdxSide(activity, activity, nativeContainer, true, adContainer);
    }

    /**
     * Adx native load used when an Admob fallback loader fails or its ad cannot be attached. It
     * inflates the layout chosen by isBasic, isFull and "nativetop", binds the ad and adds it to
     * adxNativeContainer if adxNativeOk is still true. The switch off or no network hide the
     * container; a failed load hides it unless "isShowSkeltonAlways" is true.
     */
    public void loadNativeAdxFallback(Context context, AppCompatActivity activity, RelativeLayout nativeContainer, boolean isBasic, AdContainer adContainer, boolean isFull) {
        this.adxNativeContainer = nativeContainer;
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxNativeEnabled(context)) {
                AdLoader.Builder builder = new AdLoader.Builder(context, getAdxNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Log.d("NativeLoad","Loded Adx");
                        LayoutInflater inflater = activity.getLayoutInflater();
                        if (!isBasic) {
                            if (isFull) {
                                adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_full, null);
                            } else {
                                // "nativetop" picks the layout: "top", "bottom", "top_bottom", or
                                // the rotating "both" and "tripple"; a missing key reads as "top".
                                if ((prefs.getString("nativetop", "top").equals("top"))) {
                                    adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                } else if ((prefs.getString("nativetop", "top").equals("bottom"))) {
                                    adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                } else if ((prefs.getString("nativetop", "top").equals("top_bottom"))) {
                                    adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                } else if ((prefs.getString("nativetop", "top").equals("both"))) {
                                    // "both" alternates top1 and bottom through "nativetopdata"
                                    // stored as a boolean, while "tripple" stores an int under the
                                    // same key; SharedPreferences throws ClassCastException when a
                                    // key is read as the other type, so a value left by one mode
                                    // makes the other mode's read throw.
                                    if (prefs.getBoolean("nativetopdata", true)) {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                        prefsEditor.putBoolean("nativetopdata", false);
                                    } else {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                        prefsEditor.putBoolean("nativetopdata", true);
                                    }
                                    persistPrefs();
                                } else if ((prefs.getString("nativetop", "top").equals("tripple"))) {
                                    // "tripple" cycles: 0 gives top and stores 1, 1 gives top1 and
                                    // stores 2, anything else gives bottom and stores 0.
                                    if (prefs.getInt("nativetopdata", 0) == 0) {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                        prefsEditor.putInt("nativetopdata", 1);
                                    } else if (prefs.getInt("nativetopdata", 0) == 1) {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                        prefsEditor.putInt("nativetopdata", 2);
                                    } else {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                        prefsEditor.putInt("nativetopdata", 0);
                                    }
                                    persistPrefs();
                                }
                            }
                        } else {
                            adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview, null);
                        }
                        bindNativeAd(nativeAd, adxNativeView, isBasic);
                        adxNativeContainer.removeAllViews();
                        // adxNativeOk was set true just before the request, so only a failure
                        // recorded since then blocks the attach.
                        if (adxNativeOk) {
                            adxNativeContainer.addView(adxNativeView);
                            adContainer.show();
                        } else {
                            if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                                adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                                adxNativeContainer.removeAllViews();
                                adxNativeContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("NativeLoad","Fail Adx"+ loadAdError.getMessage());
                        adxNativeOk = false;
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                            adxNativeContainer.removeAllViews();
                            adxNativeContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // A successful Adx load marks the Admob flag true, which lets later Admob
                        // loads on this instance attach their views again.
                        admobNativeOk=true;

                    }
                }).withNativeAdOptions(adOptions);

                AdRequest adRequest = new AdRequest.Builder().build();
                // Reset just before the request so an earlier failure does not block this load's
                // attach check.
                adxNativeOk = true;
                builder.build().loadAd(adRequest);
            } else {
                // Adx native ads switched off: the container is emptied and hidden without a
                // request.
                adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                adxNativeContainer.removeAllViews();
                adxNativeContainer.setVisibility(View.GONE);
            }
        } else {
            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
            adxNativeContainer.removeAllViews();
            adxNativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads an Admob native ad and attaches it when admobNativeOk is true; when it is false, or
     * when the load fails, the same arguments go to loadNativeAdxFallback. The layout choice and
     * its "nativetop" rotation match loadNativeAdxFallback. Offline or switched off hides the
     * container.
     */
    public void loadNativeAdmobWithFallback(Context context, AppCompatActivity activity, RelativeLayout container, boolean isBasic, AdContainer adContainer, boolean isFull) {
        this.nativeContainer = container;
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobNativeEnabled(context)) {

                AdLoader.Builder builder = new AdLoader.Builder(context, getAdmobNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Log.d("NativeLoad","Loded Admob");
                        LayoutInflater inflater = activity.getLayoutInflater();
                        if (!isBasic) {
                            if (isFull) {
                                admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_full, null);
                            } else {
                                if ((prefs.getString("nativetop", "top").equals("top"))) {
                                    admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                } else if ((prefs.getString("nativetop", "top").equals("bottom"))) {
                                    admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                } else if ((prefs.getString("nativetop", "top").equals("top_bottom"))) {
                                    admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                } else if ((prefs.getString("nativetop", "top").equals("both"))) {
                                    if (prefs.getBoolean("nativetopdata", true)) {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                        prefsEditor.putBoolean("nativetopdata", false);
                                    } else {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                        prefsEditor.putBoolean("nativetopdata", true);
                                    }
                                    persistPrefs();
                                } else if ((prefs.getString("nativetop", "top").equals("tripple"))) {
                                    if (prefs.getInt("nativetopdata", 0) == 0) {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                        prefsEditor.putInt("nativetopdata", 1);
                                    } else if (prefs.getInt("nativetopdata", 0) == 1) {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                        prefsEditor.putInt("nativetopdata", 2);
                                    } else {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                        prefsEditor.putInt("nativetopdata", 0);
                                    }
                                    persistPrefs();
                                }
                            }
                        } else {
                            admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview, null);
                        }
                        bindNativeAd(nativeAd, admobNativeView, isBasic);
                        nativeContainer.removeAllViews();

                        // When admobNativeOk is false the Admob ad is bound but not attached, and
                        // an Adx ad is requested in its place.
                        if (admobNativeOk) {
                            nativeContainer.addView(admobNativeView);
                            adContainer.show();
                        } else {
                            loadNativeAdxFallback(context, activity, container, isBasic, adContainer, isFull);
                        }
                    }
                });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("NativeLoad","Fail Admob"+ loadAdError.getMessage());
                        // Unlike loadNativeAdmob, a failure here does not clear admobNativeOk; the
                        // Adx loader takes over the container.
                        loadNativeAdxFallback(context, activity, container, isBasic, adContainer, isFull);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Re-enables attaching for this and later Admob loads on this instance.
                        admobNativeOk = true;
                    }
                }).withNativeAdOptions(adOptions);

                AdRequest adRequest = new AdRequest.Builder().build();
                builder.build().loadAd(adRequest);
            } else {
                nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                nativeContainer.removeAllViews();
                nativeContainer.setVisibility(View.GONE);
            }
        } else {
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Direct Admob native load without fallback. This method only clears admobNativeOk; it is set
     * true again solely by the fallback loaders' onAdLoaded listeners, and while it is false an ad
     * loaded here is not attached.
     */
    public void loadNativeAdmob(Context context, AppCompatActivity activity, RelativeLayout container, boolean isBasic, AdContainer adContainer, boolean isFull) {
        this.nativeContainer = container;
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobNativeEnabled(context)) {

                AdLoader.Builder builder = new AdLoader.Builder(context, getAdmobNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        if (!isBasic) {
                            if (isFull) {
                                admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_full, null);
                            } else {
                                if ((prefs.getString("nativetop", "top").equals("top"))) {
                                    admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                } else if ((prefs.getString("nativetop", "top").equals("bottom"))) {
                                    admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                } else if ((prefs.getString("nativetop", "top").equals("top_bottom"))) {
                                    admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                } else if ((prefs.getString("nativetop", "top").equals("both"))) {
                                    if (prefs.getBoolean("nativetopdata", true)) {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                        prefsEditor.putBoolean("nativetopdata", false);
                                    } else {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                        prefsEditor.putBoolean("nativetopdata", true);
                                    }
                                    persistPrefs();
                                } else if ((prefs.getString("nativetop", "top").equals("tripple"))) {
                                    if (prefs.getInt("nativetopdata", 0) == 0) {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                        prefsEditor.putInt("nativetopdata", 1);
                                    } else if (prefs.getInt("nativetopdata", 0) == 1) {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                        prefsEditor.putInt("nativetopdata", 2);
                                    } else {
                                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                        prefsEditor.putInt("nativetopdata", 0);
                                    }
                                    persistPrefs();
                                }
                            }
                        } else {
                            admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview, null);
                        }
                        bindNativeAd(nativeAd, admobNativeView, isBasic);
                        nativeContainer.removeAllViews();

                        if (admobNativeOk) {
                            nativeContainer.addView(admobNativeView);
                            adContainer.show();
                        } else {
                            if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                                nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                                nativeContainer.removeAllViews();
                                nativeContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Recorded for the attach check of later Admob loads on this instance.
                        admobNativeOk = false;
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                            nativeContainer.removeAllViews();
                            nativeContainer.setVisibility(View.GONE);
                        }

                    }
                }).withNativeAdOptions(adOptions);

                AdRequest adRequest = new AdRequest.Builder().build();
                builder.build().loadAd(adRequest);
            } else {
                nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                nativeContainer.removeAllViews();
                nativeContainer.setVisibility(View.GONE);
            }
        } else {
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Side-layout variant of loadNativeAdmob: always inflates the side banner layout, with the
     * same admobNativeOk check and failure handling, and no fallback.
     */
    public void loadNativeAdmobSide(Context context, AppCompatActivity activity, RelativeLayout container, boolean isBasic, AdContainer adContainer) {
        this.nativeContainer = container;
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobNativeEnabled(context)) {

                AdLoader.Builder builder = new AdLoader.Builder(context, getAdmobNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview_side, null);
                        bindNativeAd(nativeAd, admobNativeView, isBasic);
                        nativeContainer.removeAllViews();

                        if (admobNativeOk) {
                            nativeContainer.addView(admobNativeView);
                            adContainer.show();
                        } else {
                            if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                                nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                                nativeContainer.removeAllViews();
                                nativeContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        admobNativeOk = false;
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                            nativeContainer.removeAllViews();
                            nativeContainer.setVisibility(View.GONE);
                        }
                    }
                }).withNativeAdOptions(adOptions);

                AdRequest adRequest = new AdRequest.Builder().build();
                builder.build().loadAd(adRequest);
            } else {
                nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                nativeContainer.removeAllViews();
                nativeContainer.setVisibility(View.GONE);
            }
        } else {
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Side-layout variant of loadNativeAdmobWithFallback; an Admob failure, or a loaded ad while
     * admobNativeOk is false, moves on to loadNativeAdxSideFallback with the same container.
     */
    public void loadNativeAdmobSideWithFallback(Context context, AppCompatActivity activity, RelativeLayout container, boolean isBasic, AdContainer adContainer) {
        this.nativeContainer = container;
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdmobNativeEnabled(context)) {

                AdLoader.Builder builder = new AdLoader.Builder(context, getAdmobNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        LayoutInflater inflater = activity.getLayoutInflater();
                        admobNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview_side, null);
                        bindNativeAd(nativeAd, admobNativeView, isBasic);
                        nativeContainer.removeAllViews();

                        if (admobNativeOk) {
                            nativeContainer.addView(admobNativeView);
                            adContainer.show();
                        } else {
                            loadNativeAdxSideFallback(context, activity, container, isBasic, adContainer);
                        }
                    }
                });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // As in loadNativeAdmobWithFallback, the failure does not clear
                        // admobNativeOk.
                        loadNativeAdxSideFallback(context, activity, container, isBasic, adContainer);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        admobNativeOk = true;
                    }
                }).withNativeAdOptions(adOptions);

                AdRequest adRequest = new AdRequest.Builder().build();
                builder.build().loadAd(adRequest);
            } else {
                nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                nativeContainer.removeAllViews();
                nativeContainer.setVisibility(View.GONE);
            }
        } else {
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Side-layout Adx load used only as the second step of loadNativeAdmobSideWithFallback. It
     * resets adxNativeOk before the request and, like loadNativeAdxFallback, sets admobNativeOk
     * when its ad loads.
     */
    public void loadNativeAdxSideFallback(Context context, AppCompatActivity activity, RelativeLayout nativeContainer, boolean isBasic, AdContainer adContainer) {
        this.adxNativeContainer = nativeContainer;
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxNativeEnabled(context)) {
                AdLoader.Builder builder = new AdLoader.Builder(context, getAdxNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview_side, null);
                        bindNativeAd(nativeAd, adxNativeView, isBasic);
                        adxNativeContainer.removeAllViews();

                        if (adxNativeOk) {
                            adxNativeContainer.addView(adxNativeView);
                            adContainer.show();
                        } else {
                            if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                                adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                                adxNativeContainer.removeAllViews();
                                adxNativeContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adxNativeOk = false;
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                            adxNativeContainer.removeAllViews();
                            adxNativeContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        admobNativeOk = true;
                    }
                }).withNativeAdOptions(adOptions);

                AdRequest adRequest = new AdRequest.Builder().build();
                adxNativeOk = true;
                builder.build().loadAd(adRequest);
            } else {
                adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                adxNativeContainer.removeAllViews();
                adxNativeContainer.setVisibility(View.GONE);
            }
        } else {
            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
            adxNativeContainer.removeAllViews();
            adxNativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Direct Adx native load with the same layout selection as loadNativeAdxFallback but no
     * admobNativeOk update; the attach depends only on adxNativeOk.
     */
    public void loadNativeAdx(Context context, AppCompatActivity activity, RelativeLayout nativeContainer, boolean isBasic, AdContainer adContainer, boolean isFull) {
        this.adxNativeContainer = nativeContainer;
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxNativeEnabled(context)) {
                AdLoader.Builder builder = new AdLoader.Builder(context, getAdxNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        if (!isBasic) {
                            if (isFull) {
                                adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_full, null);
                            } else {
                                if ((prefs.getString("nativetop", "top").equals("top"))) {
                                    adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                } else if ((prefs.getString("nativetop", "top").equals("bottom"))) {
                                    adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                } else if ((prefs.getString("nativetop", "top").equals("top_bottom"))) {
                                    adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                } else if ((prefs.getString("nativetop", "top").equals("both"))) {
                                    if (prefs.getBoolean("nativetopdata", true)) {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                        prefsEditor.putBoolean("nativetopdata", false);
                                    } else {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                        prefsEditor.putBoolean("nativetopdata", true);
                                    }
                                    persistPrefs();
                                } else if ((prefs.getString("nativetop", "top").equals("tripple"))) {
                                    if (prefs.getInt("nativetopdata", 0) == 0) {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                        prefsEditor.putInt("nativetopdata", 1);
                                    } else if (prefs.getInt("nativetopdata", 0) == 1) {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                        prefsEditor.putInt("nativetopdata", 2);
                                    } else {
                                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                        prefsEditor.putInt("nativetopdata", 0);
                                    }
                                    persistPrefs();
                                }
                            }
                        } else {
                            adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview, null);
                        }

                        bindNativeAd(nativeAd, adxNativeView, isBasic);
                        adxNativeContainer.removeAllViews();

                        if (adxNativeOk) {
                            adxNativeContainer.addView(adxNativeView);
                            adContainer.show();
                        } else {
                            if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                                adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                                adxNativeContainer.removeAllViews();
                                adxNativeContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adxNativeOk = false;
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                            adxNativeContainer.removeAllViews();
                            adxNativeContainer.setVisibility(View.GONE);
                        }
                    }
                }).withNativeAdOptions(adOptions);

                AdRequest adRequest = new AdRequest.Builder().build();
                adxNativeOk = true;
                builder.build().loadAd(adRequest);
            } else {
                adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                adxNativeContainer.removeAllViews();
                adxNativeContainer.setVisibility(View.GONE);
            }
        } else {
            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
            adxNativeContainer.removeAllViews();
            adxNativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Direct Adx side native load, chosen by loadNativeSideAdx; failure hides the container unless
     * "isShowSkeltonAlways" is true.
     */
    public void loadNativeAdxSide(Context context, AppCompatActivity activity, RelativeLayout nativeContainer, boolean isBasic, AdContainer adContainer) {
        this.adxNativeContainer = nativeContainer;
        if (UiHelper.getInstance(context).isNetworkAvailable(context)) {
            if (isAdxNativeEnabled(context)) {
                AdLoader.Builder builder = new AdLoader.Builder(context, getAdxNativeId(context));
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        adxNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview_side, null);
                        bindNativeAd(nativeAd, adxNativeView, isBasic);
                        adxNativeContainer.removeAllViews();

                        if (adxNativeOk) {
                            adxNativeContainer.addView(adxNativeView);
                            adContainer.show();
                        } else {
                            if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                                adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                                adxNativeContainer.removeAllViews();
                                adxNativeContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adxNativeOk = false;
                        if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                            adxNativeContainer.removeAllViews();
                            adxNativeContainer.setVisibility(View.GONE);
                        }
                    }
                }).withNativeAdOptions(adOptions);

                AdRequest adRequest = new AdRequest.Builder().build();
                adxNativeOk = true;
                builder.build().loadAd(adRequest);
            } else {
                adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
                adxNativeContainer.removeAllViews();
                adxNativeContainer.setVisibility(View.GONE);
            }
        } else {
            adxNativeContainer.setBackgroundColor(Color.TRANSPARENT);
            adxNativeContainer.removeAllViews();
            adxNativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches a cached native ad: inflates the layout chosen by isBasic, isSide, isFull and
     * "nativetop" into activeNativeView, binds the ad and replaces the container's contents. A
     * null ad hides the container unless "isShowSkeltonAlways" is true; any exception hides it
     * regardless of that switch.
     */
    private void showNativeAd(Context context, AppCompatActivity activity, RelativeLayout nativeContainer,boolean isBasic, AdContainer adContainer, boolean isFull, NativeAd nativeAd, boolean isSide) {
        this.nativeContainer = nativeContainer;
        try {
            if (nativeAd != null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                if (!isBasic) {
                    if (isFull) {
                        activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_full, null);
                    } else {
                        // Same "nativetop" selection and rotation as the direct loaders, sharing
                        // their stored "nativetopdata" position.
                        if ((prefs.getString("nativetop", "top").equals("top"))) {
                            activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                        } else if ((prefs.getString("nativetop", "top").equals("bottom"))) {
                            activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                        } else if ((prefs.getString("nativetop", "top").equals("top_bottom"))) {
                            activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                        } else if ((prefs.getString("nativetop", "top").equals("both"))) {
                            if (prefs.getBoolean("nativetopdata", true)) {
                                activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                prefsEditor.putBoolean("nativetopdata", false);
                            } else {
                                activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                prefsEditor.putBoolean("nativetopdata", true);
                            }
                            persistPrefs();
                        } else if ((prefs.getString("nativetop", "top").equals("tripple"))) {
                            if (prefs.getInt("nativetopdata", 0) == 0) {
                                activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top, null);
                                prefsEditor.putInt("nativetopdata", 1);
                            } else if (prefs.getInt("nativetopdata", 0) == 1) {
                                activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_top1, null);
                                prefsEditor.putInt("nativetopdata", 2);
                            } else {
                                activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_full_adview_bottom, null);
                                prefsEditor.putInt("nativetopdata", 0);
                            }
                            persistPrefs();
                        }
                    }
                } else {
                    // In basic mode isSide chooses the side layout used by the banner-or-native
                    // slot; otherwise the plain native banner layout.
                    if(isSide){
                        activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview_side, null);
                    }else {
                        activeNativeView = (NativeAdView) inflater.inflate(R.layout.native_banner_adview, null);
                    }

                }
                bindNativeAd(nativeAd, activeNativeView, isBasic);
                nativeContainer.removeAllViews();
                if (activeNativeView != null) {
                    nativeContainer.addView(activeNativeView);
                    adContainer.show();

                } else {
                    if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                        nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                        nativeContainer.removeAllViews();
                        nativeContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!prefs.getBoolean("isShowSkeltonAlways", false)) {
                    nativeContainer.setBackgroundColor(Color.TRANSPARENT);
                    nativeContainer.removeAllViews();
                    nativeContainer.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            nativeContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Registers each asset view of the inflated layout by ID and fills it from the ad. Every
     * layout must contain ad_headline, ad_body, a Button ad_call_to_action, an ImageView
     * ad_app_icon, ad_price, a RatingBar ad_stars, ad_store and ad_advertiser, plus ad_media
     * unless isBasic; a missing view fails on its cast or visibility call. The call-to-action
     * button is styled from the "AdBtn..." colour, border and radius keys.
     */
    private void bindNativeAd(NativeAd nativeAd, NativeAdView adView, boolean isBasic) {
        // Basic layouts have no media view, so it is registered only for the full layouts.
        if (!isBasic) {
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // set style
        ((Button) adView.getCallToActionView())
                .setBackground(UiHelper.createButtonBackground(
                        prefs.getInt("AdBtnPressColor", Color.BLACK),
                        prefs.getInt("AdBtnunPressColor", R.color.colorPrimary),
                        prefs.getInt("AdBtnbordercolor", Color.BLACK),
                        prefs.getInt("AdBtnbordersize", 3),
                        prefs.getInt("AdBtnradius", 20)));

        ((Button) adView.getCallToActionView()).setTextColor(prefs.getInt("AdBtntextcolor", Color.WHITE));

        // The body view is hidden when the ad has no body text.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        // A missing icon is made INVISIBLE rather than GONE, so the layout keeps the icon's space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price, store, rating and advertiser are filled when present but left GONE in both
        // branches, so none of them is displayed.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.GONE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.GONE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.GONE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // Called after every asset view is registered, so the SDK ties this ad's assets and clicks
        // to those views.
        adView.setNativeAd(nativeAd);
        nativeAd.getMediaContent().getVideoController();
    }



    // The older per-network calls of the app-lock screens: a load keeps the activity that the argument-less
    // show of the same screen uses; both go through the loaders above, the slots have no skeleton placeholder.
    private Activity legacyActivity;

    /**
     * Remembers the activity for the argument-less showAdmobFull and starts loadFullAdmob, which
     * does nothing when the slot already holds an ad.
     */
    public void loadAdmobFull(Activity activity, Context context) {
        legacyActivity = activity;
        loadFullAdmob(context);
    }

    /**
     * Same for the Adx slot through loadFullAdx.
     */
    public void loadAdxFull(Activity activity, Context context) {
        legacyActivity = activity;
        loadFullAdx(context);
    }

    public void loadAdmobInterstitial(Activity activity, Context context) {
        loadAdmobFull(activity, context);
    }

    public void loadAdxInterstitial(Activity activity, Context context) {
        loadAdxFull(activity, context);
    }

    /** Shows the interstitial loaded for this screen, if one came; the slot is then free for the next load. */
    public void showAdmobFull() {
        // Needs both a loaded ad and an activity recorded by an earlier load; otherwise nothing
        // happens. No full-screen callback is set, so "lastTime" and adsEnabled are not updated
        // and no reload starts here.
        if (admobFull != null && legacyActivity != null) {
            admobFull.show(legacyActivity);
            admobFull = null;
            admobFullLoaded = false;
        }
    }

    /**
     * Adx counterpart with the same rules as the argument-less showAdmobFull.
     */
    public void showAdxFull() {
        if (adxFull != null && legacyActivity != null) {
            adxFull.show(legacyActivity);
            adxFull = null;
            adxFullLoaded = false;
        }
    }

    public void showAdmobInterstitial() {
        showAdmobFull();
    }

    public void showAdxInterstitial() {
        showAdxFull();
    }

    /**
     * Wraps loadBannerAdmob with a container built around a new View that is in no layout; adSize
     * is passed along, though loadBannerAdmob sizes the banner from the device width, and top
     * picks the edge.
     */
    public void showAdmobBanner(Activity activity, RelativeLayout layout, AdSize adSize, boolean top) {
        loadBannerAdmob(activity, layout, adSize, top, AdContainerFactory.create(new View(activity)));
    }

    /**
     * Fixed Adx banner with the same throwaway container; the banner size is always AdSize.BANNER.
     */
    public void showAdxBanner(Activity activity, RelativeLayout layout, AdSize adSize, boolean top) {
        loadFixedBannerAdx(activity, layout, adSize, top, AdContainerFactory.create(new View(activity)));
    }

    /**
     * Adds a new RelativeLayout to the frame on every call and loads a bottom-aligned Admob banner
     * into it, so repeated calls stack layouts in the frame.
     */
    public void loadAdmobBanner(Activity activity, FrameLayout frame) {
        RelativeLayout layout = new RelativeLayout(activity);
        frame.addView(layout);
        showAdmobBanner(activity, layout, AdSize.BANNER, false);
    }

    /**
     * Same for the Adx banner.
     */
    public void loadAdxBanner(Activity activity, FrameLayout frame) {
        RelativeLayout layout = new RelativeLayout(activity);
        frame.addView(layout);
        showAdxBanner(activity, layout, AdSize.BANNER, false);
    }

    /** The native loaders inflate through an AppCompatActivity; another screen gets no native ad. */
    public void loadAdmobNative(Activity activity, Context context, RelativeLayout layout, boolean isBasic) {
        // isFull is false, so a non-basic layout comes from the "nativetop" setting.
        if (activity instanceof AppCompatActivity) {
            loadNativeAdmob(context, (AppCompatActivity) activity, layout, isBasic, AdContainerFactory.create(new View(context)), false);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public void loadAdxNative(Activity activity, Context context, RelativeLayout layout, boolean isBasic) {
        // Same dispatch for the Adx unit; its attach depends only on adxNativeOk.
        if (activity instanceof AppCompatActivity) {
            loadNativeAdx(context, (AppCompatActivity) activity, layout, isBasic, AdContainerFactory.create(new View(context)), false);
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
