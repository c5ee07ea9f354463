/*
 * Binds daily forecasts to RecyclerView rows. Rows are made with HourlyAdapter's shared holder
 * helper, so clicks and touches follow the hourly list's rules. When an item listener is given, a
 * separate listener is added on the day name. Each bind formats the name, picks the icon and
 * converts min and max with HourlyAdapter.degrees.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.ViewClickListener;
import com.torvavel.weather.forecast.app.weather.ViewItemClickListener;
import com.torvavel.weather.forecast.app.weather.ViewTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/** One day a row: its name in the place's zone ("Today" first), icon, min and max; the name, when a listener is given, opens the day. */
public class DailyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<DataDay> days;
    /**
     * Full weekday name in the default locale; until the constructor sets a zone it formats in the
     * device's zone.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
    private final boolean fahrenheit;
    private final ViewClickListener clickListener;
    private final ViewItemClickListener itemListener;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timezoneId, boolean fahrenheit,
                        ViewClickListener clickListener, ViewItemClickListener itemListener) {
        this.context = context;
        this.days = days;
        this.fahrenheit = fahrenheit;
        this.clickListener = clickListener;
        this.itemListener = itemListener;
        // A page redrawn before its first weather has no zone yet (and no days to show).
        if (timezoneId != null) {
            dayFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Touches are reported only when the click listener also implements ViewTouchListener;
        // otherwise none is passed.
        final RecyclerView.ViewHolder holder = HourlyAdapter.holder(parent, R.layout.item_day, clickListener,
                clickListener instanceof ViewTouchListener ? (ViewTouchListener) clickListener : null);
        if (itemListener != null) {
            holder.itemView.findViewById(R.id.tvDayItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, because the holder is reused
                    // for other rows.
                    itemListener.onDayItemClick(v, holder.getAdapterPosition(), true);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataDay day = days.get(position);
        View row = holder.itemView;
        // Day times are Unix seconds, so they are multiplied by 1000 for Date. The first row
        // always reads Today, whatever its date.
        HourlyAdapter.setText(row, R.id.tvDayItem, position == 0 ? context.getString(R.string.scr_today) : dayFormat.format(new Date(day.getTime() * 1000L)));
        ((ImageView) row.findViewById(R.id.ivDayIcon)).setImageResource(WeatherUtils.getIconRes(day.getIcon()));
        // Min and max are kept in Fahrenheit and converted only for display.
        HourlyAdapter.setText(row, R.id.tvDayMin, HourlyAdapter.degrees(day.getTemperatureMin(), fahrenheit));
        HourlyAdapter.setText(row, R.id.tvDayMax, HourlyAdapter.degrees(day.getTemperatureMax(), fahrenheit));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
