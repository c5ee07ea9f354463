/*
 * Base for weather screens hosted in MainActivity. It keeps the host on attach and is registered
 * with the shared time helper only between onStart and onStop. The unit and clock settings are
 * read again on each call. Any request answer hides the loading dialog before subclasses handle
 * it, and the refresh methods are empty hooks for subclasses.
 */
package com.torvavel.weather.forecast.app.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;
import com.utility.UtilsLib;

/** A screen of weather values: reads the unit and clock settings and gets the weather request's answers. */
public class BaseWeatherFragment extends Fragment {
    protected MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails unless the host activity is a MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so only started fragments stay registered.
        WeatherConstants.timeHelper.register(this);
    }

    @Override
    public void onStop() {
        WeatherConstants.timeHelper.unregister(this);
        super.onStop();
    }

    /** True while temperatures show in °F, as the server sends them. */
    public boolean isFahrenheit() {
        // Both stored flags default to false, so a fresh install shows Fahrenheit and twelve-hour
        // time.
        return !PreferenceHelper.getBooleanSPR("KEY_TEMP_CELSIUS", getContext());
    }

    public boolean isMetricUnits() {
        return PreferenceHelper.getBooleanSPR("KEY_METRIC_UNITS", getContext());
    }

    public boolean isTwelveHourFormat() {
        return !PreferenceHelper.getBooleanSPR("KEY_24_HOUR", getContext());
    }

    public void showError(String message) {
        UtilsLib.showToast(getContext(), message);
    }

    /**
     * Subclasses call super first, so the loading dialog closes even when they return early.
     */
    public void onSuccess(RequestType type, String response, String message) {
        WeatherUtils.hideLoading();
    }

    public void onError(RequestType type, int errorCode, String errorMessage) {
        WeatherUtils.hideLoading();
    }

    public void onErrorResponse(VolleyError error) {
        WeatherUtils.hideLoading();
    }

    public void refreshUnits() {
    }

    public void refreshWindAndPrecip() {
    }

    public void refreshClockFormat() {
    }

    public void updateTimeText() {
    }
}
