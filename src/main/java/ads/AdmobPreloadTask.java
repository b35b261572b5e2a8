/*
 * A Runnable that captures everything one interstitial attempt needs, so AdManager can post it and
 * run it later. Subclasses change only run; the fields are package-visible for them.
 */
package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Posted by AdManager.postAdmobPreload when isAdmobPreLoad is on: shows the Admob interstitial
 * loaded ahead of time. The other three tasks of AdManager extend it with their own run().
 */
class AdmobPreloadTask implements Runnable {
    final AdManager adManager;
    final AppCompatActivity activity;
    final Context context;
    final AdCallback adCallback;

    AdmobPreloadTask(AdManager adManager, AppCompatActivity activity, Context context, AdCallback adCallback) {
        this.adManager = adManager;
        this.activity = activity;
        this.context = context;
        this.adCallback = adCallback;
    }

    @Override
    public void run() {
        // The stored callback is passed on unchanged, so the caller's result arrives through it.
        adManager.showAdmobFull(activity, context, adCallback);
    }
}
