// Stand-in for the Google Mobile Ads SDK: a full-screen ad. loadAd answers later on the main looper:
// with fill (see AdRequest) it is loaded and reports onAdLoaded, otherwise onAdFailedToLoad(ERROR_CODE_NO_FILL).
// show() on a loaded ad reports onAdClosed, and the ad is used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    // No ad network is reached, so the unit is not needed.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = AdRequest.isFilled();
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
