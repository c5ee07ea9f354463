/*
 * Robolectric tests of the two screens that open over the home pager: the hourly list behind the
 * more-hours row and the day detail behind a day name. Both tests wait for a page's forecast, open
 * the screen into the fragment container and check what it shows. The detail test rebuilds its
 * expected values from the local server's answer for that day. It then converts them to the chosen
 * Celsius, 24-hour and metric settings.
 */
package com.torvavel.weather.forecast.app;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import stubserver.WeatherServer;

import static com.torvavel.weather.forecast.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Waits until the day list has at least three rows, because the detail test clicks the third
     * one.
     */
    private static View pageWithWeather(MainActivity activity) throws Exception {
        View root = page(activity, 1).getView();
        idleUntil(() -> ((RecyclerView) root.findViewById(R.id.rvDay)).getChildCount() > 2);
        return root;
    }

    @Test
    public void moreHoursShowsEveryHourAndBackReturnsHome() throws Exception {
        MainActivity activity = startMain(place("Paris", 48.85, 2.35));
        pageWithWeather(activity).findViewById(R.id.llMoreHour).performClick();
        idleUntil(() -> activity.hourlyFragment.getView() != null);
        RecyclerView hours = activity.hourlyFragment.getView().findViewById(R.id.rv_list);
        // The list holds every hour the forecast gives, 48 in this case.
        assertEquals(48, hours.getAdapter().getItemCount());
        // While the screen is open the pager is hidden and the toolbar shows a back arrow;
        // pressing back removes the fragment and restores both.
        assertEquals(View.GONE, activity.getPageScroller().getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_back, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());

        activity.onBackPressed();
        idleFor(100);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(View.VISIBLE, activity.getPageScroller().getVisibility());
        assertEquals(R.drawable.ic_menu, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        assertEquals("Paris", text(activity.getWindow().getDecorView(), R.id.tvTitle));
    }

    @Test
    public void aDayNameOpensThatDaysDetailInTheChosenUnits() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_TEMP_CELSIUS", true, RuntimeEnvironment.getApplication());
        PreferenceHelper.saveBooleanSPR("KEY_24_HOUR", true, RuntimeEnvironment.getApplication());
        PreferenceHelper.saveBooleanSPR("KEY_METRIC_UNITS", true, RuntimeEnvironment.getApplication());
        MainActivity activity = startMain(place("Tokyo", 35.68, 139.69));
        RecyclerView days = pageWithWeather(activity).findViewById(R.id.rvDay);
        assertEquals("Today", text(days.getChildAt(0), R.id.tvDayItem));
        // Row 0 reads Today. The detail for row 2 fills in after a server call, so the test waits
        // until the UV line has text.
        days.getChildAt(2).findViewById(R.id.tvDayItem).performClick();
        idleUntil(() -> activity.detailFragment != null && activity.detailFragment.getView() != null
                && !text(activity.detailFragment.getView(), R.id.tvDetailUv).isEmpty());

        long time = ApplicationModules.getInstance().getWeatherData(activity, 35.68, 139.69).getDaily().getData().get(2).getTime();
        // The expected day comes from asking the server for that day's time, and its first daily
        // entry must be that same day.
        WeatherEntity answer = WeatherUtils.parseWeather(WeatherServer.forecast(35.68, 139.69, time));
        DataDay day = answer.getDaily().getData().get(0);
        assertEquals(time, day.getTime());
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        clock.setTimeZone(TimeZone.getTimeZone(answer.getTimezone()));
        View detail = activity.detailFragment.getView();
        // Server values are Fahrenheit and are converted with (F − 32) / 1.8, so 50°F gives 10°C.
        assertEquals("Min " + Math.round((day.getTemperatureMin() - 32) / 1.8) + "°C / Max "
                + Math.round((day.getTemperatureMax() - 32) / 1.8) + "°C", text(detail, R.id.tvDetailTemp));
        assertEquals("Humidity: " + Math.round(day.getHumidity() * 100) + "%", text(detail, R.id.tvDetailHumidity));
        // Speed is multiplied by 1.609344 and rounded, so 10 becomes 16; only the prefix is
        // checked because a unit follows.
        assertTrue(text(detail, R.id.tvDetailWind).startsWith("Wind: " + Math.round(day.getWindSpeed() * 1.609344) + " "));
        assertEquals("Pressure: " + Math.round(day.getPressure()) + " " + activity.getString(R.string.hpa_str), text(detail, R.id.tvDetailPressure));
        assertEquals("UV index: " + day.getUvIndex(), text(detail, R.id.tvDetailUv));
        // Sun times are in seconds, so they are multiplied by 1000. They are shown in 24-hour form
        // in the forecast's own time zone.
        assertEquals("Sunrise: " + clock.format(new Date(day.getSunriseTime() * 1000L)), text(detail, R.id.tvDetailSunrise));
        assertEquals("Sunset: " + clock.format(new Date(day.getSunsetTime() * 1000L)), text(detail, R.id.tvDetailSunset));
        assertEquals("Tokyo", text(activity.getWindow().getDecorView(), R.id.tvTitle));
    }
}
