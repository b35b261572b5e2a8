/*
 * Same captured state as AdmobPreloadTask; only run differs, handing the stored activity, context
 * and callback to showAdxFull.
 */
package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Posted by AdManager.postAdxPreload when isAdxPreLoad is on: shows the Adx interstitial loaded
 * ahead of time.
 */
class AdxPreloadTask extends AdmobPreloadTask {

    AdxPreloadTask(AdManager adManager, AppCompatActivity activity, Context context, AdCallback adCallback) {
        super(adManager, activity, context, adCallback);
    }

    @Override
    public void run() {
        adManager.showAdxFull(activity, context, adCallback);
    }
}
