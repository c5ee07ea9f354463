package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.utils.DateFormatUtils;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.ViewClickListener;
import com.torvavel.weather.forecast.app.weather.ViewTouchListener;

import java.util.ArrayList;

/** One hour a row: time at the place's offset, icon, temperature and chance of rain. */
public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.Holder> {
    private final Context context;
    private final ArrayList<DataHour> hours;
    private final int offsetMillis;
    private final boolean showTempShort, twelveHour;
    private final ViewClickListener clickListener;
    private final ViewTouchListener touchListener;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int offsetMillis, boolean showTempShort, boolean twelveHour,
                         ViewClickListener clickListener, ViewTouchListener touchListener) {
        this.context = context;
        this.hours = hours;
        this.offsetMillis = offsetMillis;
        this.showTempShort = showTempShort;
        this.twelveHour = twelveHour;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    /** A Fahrenheit value rounded in the chosen unit, with a degree sign. */
    public static String degrees(double fahrenheit, boolean showTempShort) {
        return Math.round(showTempShort ? fahrenheit : WeatherUtils.toCelsius(fahrenheit)) + "\u00b0";
    }

    /** Row clicks go to the click listener; touches are reported and left to the row. */
    static void wire(View row, final ViewClickListener clickListener, final ViewTouchListener touchListener) {
        if (clickListener != null) {
            row.setOnClickListener(v -> clickListener.onNavigationClick(v, true));
        }
        if (touchListener != null) {
            row.setOnTouchListener((v, event) -> {
                touchListener.onAdTouchStart(v, event.getAction());
                return false;
            });
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_hour, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        DataHour hour = hours.get(position);
        h.time.setText(DateFormatUtils.formatTime(hour.getTime() * 1000L, offsetMillis, twelveHour ? "h a" : "HH:mm"));
        h.icon.setImageResource(WeatherUtils.getIconRes(hour.getIcon()));
        h.temp.setText(degrees(hour.getTemperature(), showTempShort));
        h.rain.setText(Math.round(hour.getPrecipProbability() * 100) + "%");
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView time, temp, rain;
        final ImageView icon;

        Holder(View v) {
            super(v);
            time = v.findViewById(R.id.tvHourTime);
            icon = v.findViewById(R.id.ivHourIcon);
            temp = v.findViewById(R.id.tvHourTemp);
            rain = v.findViewById(R.id.tvHourRain);
            wire(v, clickListener, touchListener);
        }
    }
}
