/*
 * Same captured state as AdmobPreloadTask; run calls preloadAdxFull, which here performs the
 * load-and-show for Adx rather than showing an ad loaded earlier.
 */
package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Posted by AdManager.postAdxPreload when isAdxPreLoad is off: loads the Adx interstitial now and
 * shows it, within the timeout.
 */
class AdxOnDemandTask extends AdmobPreloadTask {

    AdxOnDemandTask(AdManager adManager, AppCompatActivity activity, Context context, AdCallback adCallback) {
        super(adManager, activity, context, adCallback);
    }

    @Override
    public void run() {
        adManager.preloadAdxFull(context, activity, adCallback);
    }
}
