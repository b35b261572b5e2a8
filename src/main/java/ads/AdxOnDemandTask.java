package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Posted by AdManager.postAdxPreload when isAdxPreLoad is off: loads the Adx interstitial now and
 * shows it, within the timeout.
 */
class AdxOnDemandTask implements Runnable {
    private final AdManager adManager;
    private final AppCompatActivity activity;
    private final Context context;
    private final AdCallback adCallback;

    AdxOnDemandTask(AdManager adManager, AppCompatActivity activity, Context context, AdCallback adCallback) {
        this.adManager = adManager;
        this.activity = activity;
        this.context = context;
        this.adCallback = adCallback;
    }

    @Override
    public void run() {
        adManager.preloadAdxFull(context, activity, adCallback);
    }
}
