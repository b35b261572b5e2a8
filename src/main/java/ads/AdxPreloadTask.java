package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Posted by AdManager.postAdxPreload when isAdxPreLoad is on: shows the Adx interstitial loaded
 * ahead of time.
 */
class AdxPreloadTask implements Runnable {
    private final AdManager adManager;
    private final AppCompatActivity activity;
    private final Context context;
    private final AdCallback adCallback;

    AdxPreloadTask(AdManager adManager, AppCompatActivity activity, Context context, AdCallback adCallback) {
        this.adManager = adManager;
        this.activity = activity;
        this.context = context;
        this.adCallback = adCallback;
    }

    @Override
    public void run() {
        adManager.showAdxFull(activity, context, adCallback);
    }
}
