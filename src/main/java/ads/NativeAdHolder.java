/*
 * Wraps a NativeAd that has already loaded and marks the inherited status AD_LOADED on
 * construction.
 */
package ads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdHolder extends AdBase {
    private NativeAd nativeAd;
    private View nativeView;
    private boolean visible;

    public NativeAdHolder(boolean visible, NativeAd nativeAd) {
        this.visible = visible;
        this.nativeAd = nativeAd;
        // Overrides the AD_INIT default from AdBase.
        this.status = AdStatus.AD_LOADED;
    }

    @Override
    public String toString() {
        return "Status:" + status +
                " == nativeView:" + nativeView +
                " == admobNativeAd:" + nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
