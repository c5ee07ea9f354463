package com.torvavel.weather.forecast.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

/** One day a row: its name in the place's zone ("Today" first), icon, min and max. */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.Holder> {
    private final Context context;
    private final ArrayList<DataDay> days;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
    private final boolean showTempShort;
    private final ViewClickListener clickListener;
    private final ViewItemClickListener itemListener;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timezoneId, boolean showTempShort,
                        ViewClickListener clickListener, ViewItemClickListener itemListener) {
        this.context = context;
        this.days = days;
        this.showTempShort = showTempShort;
        this.clickListener = clickListener;
        this.itemListener = itemListener;
        dayFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_day, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        DataDay day = days.get(position);
        h.name.setText(position == 0 ? context.getString(R.string.scr_today) : dayFormat.format(new Date(day.getTime() * 1000L)));
        h.icon.setImageResource(WeatherUtils.getIconRes(day.getIcon()));
        h.min.setText(HourlyAdapter.degrees(day.getTemperatureMin(), showTempShort));
        h.max.setText(HourlyAdapter.degrees(day.getTemperatureMax(), showTempShort));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name, min, max;
        final ImageView icon;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tvDayItem);
            icon = v.findViewById(R.id.ivDayIcon);
            min = v.findViewById(R.id.tvDayMin);
            max = v.findViewById(R.id.tvDayMax);
            HourlyAdapter.wire(v, clickListener, clickListener instanceof ViewTouchListener ? (ViewTouchListener) clickListener : null);
            name.setOnClickListener(view -> itemListener.onDayItemClick(view, getAdapterPosition(), true));
        }
    }
}
