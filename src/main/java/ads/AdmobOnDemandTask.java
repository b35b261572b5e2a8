/*
 * Reuses the captured fields of AdmobPreloadTask and only swaps the action: run asks AdManager to
 * load and show with a timeout, not to show an ad loaded earlier.
 */
package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Posted by AdManager.postAdmobPreload when isAdmobPreLoad is off: loads the Admob interstitial
 * now and shows it, within the timeout.
 */
class AdmobOnDemandTask extends AdmobPreloadTask {

    AdmobOnDemandTask(AdManager adManager, AppCompatActivity activity, Context context, AdCallback adCallback) {
        super(adManager, activity, context, adCallback);
    }

    @Override
    public void run() {
        adManager.loadFullAdmobWithTimeout(context, activity, adCallback);
    }
}
