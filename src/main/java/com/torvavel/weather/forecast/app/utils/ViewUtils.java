/*
 * Builds the app's ad views and moves them between layouts. Banner and dialog ads share createAd,
 * which sizes the AdView, sets its unit id from a string resource, attaches the listener and then
 * starts the load with the one shared AdRequest. The interstitial is built and loaded the same
 * way, without a listener.
 */
package com.torvavel.weather.forecast.app.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.androfire.weather.radar.widget.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ViewUtils {
    /**
     * One request, built once and reused by every load here.
     */
    public static AdRequest adRequest = new AdRequest.Builder().build();

    public static AdView createBannerAd(Context context, AdListener listener) {
        return createAd(context, listener, R.string.banner_ad_unit_id, AdSize.BANNER);
    }

    public static AdView createDialogAd(Context context, AdListener listener) {
        return createAd(context, listener, R.string.dialog_ad_unit_id, AdSize.MEDIUM_RECTANGLE);
    }

    private static AdView createAd(Context context, AdListener listener, int unitIdRes, AdSize size) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(context.getString(unitIdRes));
        // Set before loadAd so the listener sees the outcome of this load.
        adView.setAdListener(listener);
        adView.loadAd(adRequest);
        return adView;
    }

    // Already loading; the answer is posted, so a listener set right after still receives it.
    public static InterstitialAd createInterstitialAd(Context context) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        ad.loadAd(adRequest);
        return ad;
    }

    // Moves the ad view into the container in place of any earlier ad; an ad view can have one parent at a time.
    public static void addAdToContainer(ViewGroup container, View ad) {
        // Null does nothing, and an ad already in this container stays put, so a repeated call
        // neither removes nor re-adds it.
        if (ad == null || ad.getParent() == container) return;
        if (ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        // Clears earlier children so the container holds only this ad.
        container.removeAllViews();
        container.addView(ad);
    }

    public static void setLayoutVisible(View layout, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden layout takes no space.
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
