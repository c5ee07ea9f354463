package com.torvavel.weather.forecast.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.adapters.HourlyAdapter;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequest;
import com.torvavel.weather.forecast.app.utils.DateFormatUtils;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;

/** One day's weather, requested for that day's time and shown at the place's offset. */
public class DetailFragment extends BaseWeatherFragment {
    private TextView dateText, summaryText, tempText, humidityText, windText, pressureText, uvText, sunriseText, sunsetText;
    private ImageView iconView;

    // The time zone is not kept: the answer's own offset places the day's times.
    public static DetailFragment newInstance(String addressName, String timezone, double lat, double lng, long unixTime) {
        DetailFragment f = new DetailFragment();
        Bundle args = new Bundle();
        args.putString("KEY_ADDRESS_NAME", addressName);
        args.putDouble("KEY_LAT", lat);
        args.putDouble("KEY_LNG", lng);
        args.putLong("KEY_TIME", unixTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail, container, false);
        dateText = v.findViewById(R.id.tvDetailDate);
        iconView = v.findViewById(R.id.ivDetailIcon);
        summaryText = v.findViewById(R.id.tvDetailSummary);
        tempText = v.findViewById(R.id.tvDetailTemp);
        humidityText = v.findViewById(R.id.tvDetailHumidity);
        windText = v.findViewById(R.id.tvDetailWind);
        pressureText = v.findViewById(R.id.tvDetailPressure);
        uvText = v.findViewById(R.id.tvDetailUv);
        sunriseText = v.findViewById(R.id.tvDetailSunrise);
        sunsetText = v.findViewById(R.id.tvDetailSunset);
        WeatherUtils.showLoading(getContext(), getString(R.string.alert_loading_data));
        Bundle args = getArguments();
        new WeatherRequest(this).requestWeather(args.getDouble("KEY_LAT"), args.getDouble("KEY_LNG"), args.getLong("KEY_TIME"));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        HourlyFragment.showAsScreen(this);
    }

    @Override
    public void onSuccess(RequestType type, String response, String message) {
        super.onSuccess(type, response, message);
        WeatherEntity weather = WeatherUtils.parseWeather(response);
        // The answer may come after the screen was left.
        if (weather == null || !isAdded()) {
            return;
        }
        Context c = getContext();
        DataDay day = weather.getDaily().getData().get(0);
        int offset = (int) (Float.parseFloat(weather.getOffset()) * 3600000);
        long time = day.getTime() * 1000L;
        dateText.setText(DateFormatUtils.formatDate(time, offset, "EEEE", c) + ' ' + DateFormatUtils.formatDefaultDate(time, offset, c));
        summaryText.setText(WeatherUtils.getSummaryText(day.getSummary(), c));
        iconView.setImageResource(WeatherUtils.getIconRes(day.getIcon()));
        boolean f = isShowTempShort();
        tempText.setText(getString(R.string.scr_min_max, HourlyAdapter.degrees(day.getTemperatureMin(), f),
                HourlyAdapter.degrees(day.getTemperatureMax(), f), f ? "F" : "C"));
        humidityText.setText(getString(R.string.scr_humidity, Math.round(day.getHumidity() * 100)));
        String speed;
        if (!isMetricUnits()) {
            speed = Math.round(day.getWindSpeed()) + " " + getString(R.string.MPH);
        } else if (WeatherUtils.isSpeedInMps(c)) {
            speed = Math.round(WeatherUtils.toMps(day.getWindSpeed())) + " " + getString(R.string.distance_mpers);
        } else {
            speed = Math.round(WeatherUtils.toKmh(day.getWindSpeed())) + " " + getString(R.string.distance_km);
        }
        windText.setText(getString(R.string.scr_wind, speed, WeatherUtils.getWindDirection(day.getWindBearing(), c)));
        pressureText.setText(getString(R.string.scr_pressure, WeatherUtils.isPressureInMmHg(c)
                ? WeatherUtils.toMmHg(day.getPressure()) + " " + getString(R.string.mmhg_str)
                : Math.round(day.getPressure()) + " " + getString(R.string.hpa_str)));
        uvText.setText(getString(R.string.scr_uv, day.getUvIndex()));
        String pattern = isTwelveHourFormat() ? "hh:mm a" : "HH:mm";
        sunriseText.setText(getString(R.string.scr_sunrise, DateFormatUtils.formatTime(day.getSunriseTime() * 1000L, offset, pattern).replaceAll("\\.", "")));
        sunsetText.setText(getString(R.string.scr_sunset, DateFormatUtils.formatTime(day.getSunsetTime() * 1000L, offset, pattern).replaceAll("\\.", "")));
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMessage) {
        super.onError(type, errorCode, errorMessage);
        if (!errorMessage.isEmpty() && isAdded()) {
            showError(errorMessage);
        }
    }
}
