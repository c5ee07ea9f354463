// Stand-in for the Google Mobile Ads SDK: a banner view. loadAd answers later on the main looper,
// as the SDK does: with fill (see AdRequest) it shows a plain "Ad" placeholder of the ad's size and
// reports onAdLoaded, otherwise onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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
                if (AdRequest.isFilled()) {
                    showPlaceholder();
                    if (adListener != null) adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    private void showPlaceholder() {
        float density = getResources().getDisplayMetrics().density;
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.DKGRAY);
        ad.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(ad, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
    }
}
