/*
 * Registers a screen-off receiver in onCreate. On each screen-off it inflates a single overlay
 * window if none is showing, then refreshes the time and weather text. The overlay view is the
 * only shared state: showOverlay creates it once and rewrites it, removeOverlay takes it down and
 * sets it to null so the next screen-off builds a new one, and onDestroy removes both the overlay
 * and the receiver. The weather text and unit come from NotificationService's helpers.
 */
package com.torvavel.weather.forecast.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * While running, shows the time and the current place's weather over the lock screen each time
 * the screen goes off. A tap removes it and tells the home screen the lock was left.
 */
public class ServiceLockScreen extends Service {
    private WindowManager windowManager;
    /**
     * Null whenever no overlay is attached; the null check keeps showOverlay from adding a second
     * window.
     */
    private View overlay;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOverlay();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Registered in code, so it only works while the service is alive, and onDestroy must
        // unregister it.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver again.
        return START_STICKY;
    }

    private void showOverlay() {
        if (overlay == null) {
            // Inflated with no parent, because the view goes straight into the window manager.
            overlay = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOverlay();
                    // Sent after the view is removed; a receiver must filter on this exact action
                    // string.
                    sendBroadcast(new Intent("com.dailyforecast.weather.unlock"));
                }
            });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(overlay, params);
        }
        // The time is rewritten on every screen-off: 14:05 shows as "14:05" with the 24-hour
        // setting and "02:05 PM" without it.
        String pattern = PreferenceHelper.getBooleanSPR("KEY_24_HOUR", this) ? "HH:mm" : "hh:mm a";
        ((TextView) overlay.findViewById(R.id.tv_lock_time)).setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date()));
        // With no stored weather, the place, temperature and summary keep the text they last
        // showed, or the layout's text.
        WeatherEntity weather = NotificationService.storedWeather(this);
        if (weather != null) {
            ((TextView) overlay.findViewById(R.id.tv_lock_place)).setText(weather.getAddressFormatted());
            ((TextView) overlay.findViewById(R.id.tv_lock_temperature)).setText(NotificationService.temperature(this, weather.getCurrently().getTemperature()));
            ((TextView) overlay.findViewById(R.id.tv_lock_summary)).setText(WeatherUtils.getSummaryText(weather.getCurrently().getSummary(), this));
        }
    }

    /**
     * The null check means repeated calls, such as a tap followed by onDestroy, remove the view
     * only once.
     */
    private void removeOverlay() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
