/*
 * Binds hourly forecasts to rows. It also holds the row helpers the daily list shares: degree
 * text, setText and holder creation. Rows are inflated unattached, clicks go to the click
 * listener, and touches are reported but not consumed, so clicks and scrolling keep working. Each
 * bind formats the time at a fixed offset, then sets the icon, temperature and rain chance.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
public class HourlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<DataHour> hours;
    /**
     * Offset from UTC, in milliseconds, at which every hour's time is shown, instead of the
     * device's zone.
     */
    private final int offsetMillis;
    private final boolean fahrenheit, twelveHour;
    private final ViewClickListener clickListener;
    private final ViewTouchListener touchListener;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int offsetMillis, boolean fahrenheit, boolean twelveHour,
                         ViewClickListener clickListener, ViewTouchListener touchListener) {
        this.context = context;
        this.hours = hours;
        this.offsetMillis = offsetMillis;
        this.fahrenheit = fahrenheit;
        this.twelveHour = twelveHour;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    /** A Fahrenheit value rounded in the chosen unit, with a degree sign. */
    public static String degrees(double temperature, boolean fahrenheit) {
        // Rounding comes after any conversion: with fahrenheit true, 71.6 rounds to 72 and shows
        // "72°"; otherwise the toCelsius result is rounded the same way.
        return Math.round(fahrenheit ? temperature : WeatherUtils.toCelsius(temperature)) + "\u00b0";
    }

    static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    /** A row of the given layout whose clicks go to the click listener; touches are reported and left to the row. */
    static RecyclerView.ViewHolder holder(ViewGroup parent, int layout, final ViewClickListener clickListener, final ViewTouchListener touchListener) {
        // The row is not attached here, because RecyclerView adds each row to the list itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (clickListener != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onNavigationClick(v, true);
                }
            });
        }
        if (touchListener != null) {
            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchListener.onRowTouch(v, event.getAction());
                    // Returning false leaves the event unconsumed, so the row's click handling and
                    // the list's scrolling still get it.
                    return false;
                }
            });
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the row.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holder(parent, R.layout.item_hour, clickListener, touchListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        View row = holder.itemView;
        // Times are Unix seconds scaled to milliseconds. Twelve-hour mode gives a time like "3 PM"
        // from "h a"; otherwise "HH:mm" gives "15:00".
        setText(row, R.id.tvHourTime, DateFormatUtils.formatTime(hour.getTime() * 1000L, offsetMillis, twelveHour ? "h a" : "HH:mm"));
        ((ImageView) row.findViewById(R.id.ivHourIcon)).setImageResource(WeatherUtils.getIconRes(hour.getIcon()));
        setText(row, R.id.tvHourTemp, degrees(hour.getTemperature(), fahrenheit));
        // The probability is a fraction, so 0.4 shows as "40%".
        setText(row, R.id.tvHourRain, Math.round(hour.getPrecipProbability() * 100) + "%");
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
