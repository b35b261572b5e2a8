package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Posted by AdManager.postAdmobPreload when isAdmobPreLoad is off: loads the Admob interstitial
 * now and shows it, within the timeout.
 */
class AdmobOnDemandTask implements Runnable {
    private final AdManager adManager;
    private final AppCompatActivity activity;
    private final Context context;
    private final AdCallback adCallback;

    AdmobOnDemandTask(AdManager adManager, AppCompatActivity activity, Context context, AdCallback adCallback) {
        this.adManager = adManager;
        this.activity = activity;
        this.context = context;
        this.adCallback = adCallback;
    }

    @Override
    public void run() {
        adManager.loadFullAdmobWithTimeout(context, activity, adCallback);
    }
}
