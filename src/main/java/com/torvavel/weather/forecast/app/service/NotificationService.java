/*
 * Reads the stored forecast and, when it has current conditions, posts one ongoing low-importance
 * notification with temperature, place and summary; tapping it opens MainActivity. The service
 * then stops in every case. storedWeather and temperature are package-level helpers that
 * ServiceLockScreen also uses, so both read the same stored entry and the same unit setting. On
 * Android 8 and later the channel is created before each post.
 */
package com.torvavel.weather.forecast.app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;

/**
 * Posts the ongoing notification with the current place's stored weather, then stops.
 */
public class NotificationService extends Service {
    /**
     * Also used by NavigationDrawerFragment to remove the notification. Posting again with the
     * same id replaces the earlier notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1201;
    private static final String CHANNEL = "weather_ongoing";

    /**
     * Returns null when nothing is stored or the entry has no current conditions, so callers need
     * only one null check before calling getCurrently().
     */
    static WeatherEntity storedWeather(Context context) {
        WeatherEntity weather = PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, context);
        return weather == null || weather.getCurrently() == null ? null : weather;
    }

    // The stored temperature is in °F; KEY_TEMP_CELSIUS switches to °C.
    static String temperature(Context context, double fahrenheit) {
        boolean celsius = PreferenceHelper.getBooleanSPR("KEY_TEMP_CELSIUS", context);
        // Rounds after any conversion: with Celsius off, 72.6 becomes Math.round(72.6) = 73, shown
        // as "73°F".
        return Math.round(celsius ? WeatherUtils.toCelsius(fahrenheit) : fahrenheit) + (celsius ? "°C" : "°F");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WeatherEntity weather = storedWeather(this);
        if (weather != null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
            }
            // With FLAG_UPDATE_CURRENT, each post reuses the one PendingIntent for request code 0
            // and updates its extras.
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.ic_notify_weather)
                    .setContentTitle(temperature(this, weather.getCurrently().getTemperature()) + "  " + weather.getAddressFormatted())
                    .setContentText(WeatherUtils.getSummaryText(weather.getCurrently().getSummary(), this))
                    .setOngoing(true)
                    .setContentIntent(open)
                    .build());
        }
        // Stops whether or not anything was posted; an ongoing notification stays after the
        // service ends.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
