/*
 * Opens app store pages and a share sheet through intents. Each link is built from one store
 * prefix plus a package name, either the pro package from resources or this app's own package.
 */
package com.torvavel.weather.forecast.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.androfire.weather.radar.widget.R;

public class ActivityUtils {
    /**
     * The prefix of a store details link; the package name is appended to it.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static void openProVersionPage(Context context) {
        openStorePage(context, context.getString(R.string.pro_package));
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void shareApp(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The share text resource takes the full link to this app as its format argument.
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, STORE_URL + activity.getPackageName()));
        // createChooser shows the app picker each time, even when the user has set a default app.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.lbl_share_via)));
    }

    // The app's web store page.
    private static void openStorePage(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)));
    }
}
