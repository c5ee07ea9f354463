/*
 * Collects helpers that the screens and services share: conversions from imperial units, look-ups
 * from a forecast icon name to its drawables, reads of the unit preferences, and parsing of a
 * server answer into a WeatherEntity. The one piece of shared state is the loading dialog.
 * showLoading replaces it, and hideLoading or setLoading(false) closes it. onWeatherLoaded is the
 * step after fresh weather arrives: it starts the notification service when the ongoing
 * notification is on, then asks the widgets to redraw.
 */
package com.torvavel.weather.forecast.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;

import com.androfire.weather.radar.widget.R;
import com.google.gson.Gson;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.service.NotificationService;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;
import com.utility.UtilsLib;

import java.util.Arrays;

/** Unit conversions, icons and backgrounds, the loading dialog and the checks the screens share. */
public class WeatherUtils {
    /**
     * Icon names in a fixed order. ICON_RES and BACKGROUND_RES are read at the same index, so all
     * three arrays must keep the same order and length.
     */
    private static final String[] ICONS = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy",
            "partly-cloudy-day", "partly-cloudy-night"};
    private static final int[] ICON_RES = {R.drawable.ic_clear_day, R.drawable.ic_clear_night, R.drawable.ic_rain,
            R.drawable.ic_snow, R.drawable.ic_sleet, R.drawable.ic_wind, R.drawable.ic_fog, R.drawable.ic_cloudy,
            R.drawable.ic_partly_cloudy_day, R.drawable.ic_partly_cloudy_night};
    private static final int[] BACKGROUND_RES = {R.drawable.bg_clear_day, R.drawable.bg_clear_night, R.drawable.bg_rain,
            R.drawable.bg_snow, R.drawable.bg_sleet, R.drawable.bg_wind, R.drawable.bg_fog, R.drawable.bg_cloudy,
            R.drawable.bg_partly_cloudy_day, R.drawable.bg_partly_cloudy_night};
    private static ProgressDialog loadingDialog;

    public static double toCelsius(double fahrenheit) {
        // Example: 50 °F gives (50 - 32) * 5 / 9 = 10 °C. The double keeps the fraction, so 33 °F
        // gives about 0.56.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toKmh(double mph) {
        // Example: 10 mph gives 16.09 km/h.
        return mph * 1.609344;
    }

    public static double toMps(double mph) {
        // Example: 10 mph gives 4.47 m/s.
        return mph * 0.44704;
    }

    public static double toMm(double inches) {
        return inches * 25.4;
    }

    public static int toMmHg(double hPa) {
        // Rounds to whole millimetres of mercury: 1013 hPa gives 759.81, returned as 760.
        return (int) Math.round(hPa * 0.750062);
    }

    public static boolean isSpeedInMps(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_SPEED_MPS", context);
    }

    public static boolean isPressureInMmHg(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_PRESSURE_MMHG", context);
    }

    public static int getIconRes(String icon) {
        // Linear search of the name list. An unknown or null name gives -1 and the cloudy icon.
        int i = Arrays.asList(ICONS).indexOf(icon);
        return i < 0 ? R.drawable.ic_cloudy : ICON_RES[i];
    }

    public static int getBackgroundRes(String icon) {
        int i = Arrays.asList(ICONS).indexOf(icon);
        // Unknown names fall back to bg1.
        return i < 0 ? R.drawable.bg1 : BACKGROUND_RES[i];
    }

    /** The compass point (of 16) that the wind comes from. */
    public static String getWindDirection(double bearing, Context context) {
        String[] points = context.getResources().getStringArray(R.array.wind_directions);
        // Normalises the bearing into 0..360 first, because Java's % keeps a negative sign. It
        // then splits the circle into sixteen 22.5° sectors centred on each point. Example: -10°
        // gives ((-10 % 360) + 360) % 360 = 350, and 350 / 22.5 = 15.56 rounds to 16, which % 16
        // wraps to index 0, the first entry of the array.
        return points[(int) Math.round(((bearing % 360) + 360) % 360 / 22.5) % 16];
    }

    public static String getSummaryText(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    public static void showLoading(Context context, String message) {
        // Closes any earlier dialog first, so only one exists and none is left showing without a
        // reference.
        hideLoading();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        // Not cancelable: it stays until hideLoading runs.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when it wasn't showing, so a later hide finds nothing to do.
        loadingDialog = null;
    }

    /** A screen that stops loading, or is left, closes the loading dialog. */
    public static void setLoading(Context context, boolean isLoading) {
        // A true value leaves the dialog as it is; showing it is left to showLoading.
        if (!isLoading) {
            hideLoading();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean canUseLocationService(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Fresh weather goes on to the ongoing notification, when it is on, and to the home-screen widgets. */
    public static void onWeatherLoaded(Context context) {
        // The service is started only when the ongoing notification is turned on.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
            context.startService(new Intent(context, NotificationService.class));
        }
        refreshWidgets(context);
    }

    public static void refreshWidgets(Context context) {
        // Limited to this package, so only the app's own widget providers receive the update
        // broadcast.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()));
    }

    /** The forecast in a server answer, or null when the body is not one. */
    public static WeatherEntity parseWeather(String response) {
        try {
            // Gson reports malformed JSON as a runtime exception, which the catch turns into null.
            WeatherEntity entity = new Gson().fromJson(response, WeatherEntity.class);
            // A body missing any of the current, hourly or daily blocks counts as unusable, the
            // same as a malformed one.
            return entity == null || entity.getCurrently() == null || entity.getHourly() == null || entity.getDaily() == null ? null : entity;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String buildRadarUrl(double lat, double lng) {
        // Coordinates are appended with Double's default text form, e.g. 48.85 and 2.35 give
        // /radar?lat=48.85&lng=2.35 after the base address.
        return WeatherConstants.BASE_URL + "/radar?lat=" + lat + "&lng=" + lng;
    }

    public static boolean canEnableLock(Activity activity) {
        return LockScreenManager.getInstance().checkLockScreenAllowed(activity);
    }

    public static void openLockSettings(Activity activity) {
        LockScreenManager.getInstance().requestLockScreen(activity);
    }

    /** A value of the app's configuration, kept as a string resource under the given name. */
    public static String getConfigString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists, so a missing setting yields
        // null rather than an exception.
        return id == 0 ? null : context.getString(id);
    }

    public static void setBackgroundImage(Activity activity, int resId, ImageView view) {
        view.setImageResource(resId);
    }
}
