/*
 * Shows one day's detailed weather for the coordinates and time in its arguments. Creating the
 * view shows the loading dialog and starts a request with this fragment as its listener. The base
 * class hides the dialog on every answer, and onSuccess then fills the fields from the first daily
 * entry. Times use the answer's offset, and units follow the stored temperature, speed, pressure
 * and clock settings.
 */
package com.torvavel.weather.forecast.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequest;
import com.torvavel.weather.forecast.app.utils.DateFormatUtils;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;

import static com.torvavel.weather.forecast.app.adapters.HourlyAdapter.degrees;

/** One day's weather, requested for that day's time and shown at the answer's offset (so the zone is not kept). */
public class DetailFragment extends BaseWeatherFragment {
    private View view;

    public static DetailFragment newInstance(String addressName, String timezone, double lat, double lng, long unixTime) {
        DetailFragment f = new DetailFragment();
        Bundle args = new Bundle();
        args.putString("KEY_ADDRESS_NAME", addressName);
        args.putDouble("KEY_LAT", lat);
        args.putDouble("KEY_LNG", lng);
        // The name is what showAsScreen puts in the home bar; the coordinates and time feed the
        // request.
        args.putLong("KEY_TIME", unixTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detail, container, false);
        WeatherUtils.showLoading(getContext(), getString(R.string.alert_loading_data));
        Bundle args = getArguments();
        // Each new view starts its own request, and view is assigned first so the answer fills
        // this view.
        new WeatherRequest(this).requestWeather(args.getDouble("KEY_LAT"), args.getDouble("KEY_LNG"), args.getLong("KEY_TIME"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HourlyFragment.showAsScreen(this);
    }

    private void show(int id, int format, Object... values) {
        ((TextView) view.findViewById(id)).setText(getString(format, values));
    }

    @Override
    public void onSuccess(RequestType type, String response, String message) {
        super.onSuccess(type, response, message);
        WeatherEntity weather = WeatherUtils.parseWeather(response);
        // The answer may come after the screen was left.
        if (weather == null || !isAdded()) {
            return;
        }
        Context context = getContext();
        // The request covers one day, so the first daily entry is taken as that day.
        DataDay day = weather.getDaily().getData().get(0);
        // The offset arrives as hours in text, so "5.5" becomes 5.5 × 3,600,000 = 19,800,000 ms.
        int offset = (int) (Float.parseFloat(weather.getOffset()) * DateUtils.HOUR_IN_MILLIS);
        // Unix seconds scaled to milliseconds for the date formatters.
        long time = day.getTime() * 1000L;
        ((TextView) view.findViewById(R.id.tvDetailDate)).setText(DateFormatUtils.formatDate(time, offset, "EEEE", context) + ' ' + DateFormatUtils.formatDefaultDate(time, offset, context));
        ((TextView) view.findViewById(R.id.tvDetailSummary)).setText(WeatherUtils.getSummaryText(day.getSummary(), context));
        ((ImageView) view.findViewById(R.id.ivDetailIcon)).setImageResource(WeatherUtils.getIconRes(day.getIcon()));
        boolean fahrenheit = isFahrenheit();
        show(R.id.tvDetailTemp, R.string.scr_min_max, degrees(day.getTemperatureMin(), fahrenheit), degrees(day.getTemperatureMax(), fahrenheit), fahrenheit ? "F" : "C");
        show(R.id.tvDetailHumidity, R.string.scr_humidity, Math.round(day.getHumidity() * 100));
        String speed;
        // Wind comes in mph and is shown unchanged when metric units are off; otherwise it is
        // shown as m/s or km/h, as chosen.
        if (!isMetricUnits()) {
            speed = Math.round(day.getWindSpeed()) + " " + getString(R.string.MPH);
        } else if (WeatherUtils.isSpeedInMps(context)) {
            speed = Math.round(WeatherUtils.toMps(day.getWindSpeed())) + " " + getString(R.string.distance_mpers);
        } else {
            speed = Math.round(WeatherUtils.toKmh(day.getWindSpeed())) + " " + getString(R.string.distance_km);
        }
        show(R.id.tvDetailWind, R.string.scr_wind, speed, WeatherUtils.getWindDirection(day.getWindBearing(), context));
        // Pressure is rounded when shown in hPa, while the mmHg value is shown as toMmHg returns
        // it.
        show(R.id.tvDetailPressure, R.string.scr_pressure, WeatherUtils.isPressureInMmHg(context)
                ? WeatherUtils.toMmHg(day.getPressure()) + " " + getString(R.string.mmhg_str)
                : Math.round(day.getPressure()) + " " + getString(R.string.hpa_str));
        show(R.id.tvDetailUv, R.string.scr_uv, day.getUvIndex());
        // Twelve-hour mode pads the hour with "hh", unlike the hourly list's "h a".
        String pattern = isTwelveHourFormat() ? "hh:mm a" : "HH:mm";
        // Dots are removed, so a marker written as "a.m." shows as "am"; "06:12 a.m." becomes
        // "06:12 am".
        show(R.id.tvDetailSunrise, R.string.scr_sunrise, DateFormatUtils.formatTime(day.getSunriseTime() * 1000L, offset, pattern).replaceAll("\\.", ""));
        show(R.id.tvDetailSunset, R.string.scr_sunset, DateFormatUtils.formatTime(day.getSunsetTime() * 1000L, offset, pattern).replaceAll("\\.", ""));
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMessage) {
        super.onError(type, errorCode, errorMessage);
        // An empty message shows nothing, and no toast appears once the fragment is detached.
        if (!errorMessage.isEmpty() && isAdded()) {
            showError(errorMessage);
        }
    }
}
