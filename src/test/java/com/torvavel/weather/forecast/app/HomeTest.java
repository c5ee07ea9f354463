/*
 * Robolectric tests of the home pager. Each test saves places through TestSupport.startMain, which
 * also points the app at the local weather server. It then drives MainActivity's pager, its
 * HomeWeatherFragment pages, broadcasts and network state. It checks titles, weather text, toasts,
 * dialogs and the background drawable. Waits on server answers poll with idleUntil, while timed UI
 * work is advanced with idleFor.
 */
package com.torvavel.weather.forecast.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androfire.weather.radar.widget.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.fragments.HomeWeatherFragment;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WeatherServer;

import static com.torvavel.weather.forecast.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startsOnTheFirstPlaceWithTheAdvertisementPageLast() throws Exception {
        MainActivity activity = startMain(place("Paris", 48.85, 2.35), place("Tokyo", 35.68, 139.69));
        // With two saved places the first one sits at position 1, and the ad page follows the last
        // place, here at position 3.
        assertEquals(1, activity.getPageScroller().getCurrentItem());
        assertEquals("Paris", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        activity.getPageScroller().setCurrentItem(2);
        // The toolbar title follows a page change only after the main looper runs, hence the idle
        // before each title check.
        idleFor(500);
        assertEquals("Tokyo", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        activity.getPageScroller().setCurrentItem(3);
        idleFor(500);
        View ad = page(activity, 3).getView();
        assertEquals("Advertisement", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ll_adsview).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.ll_home_weather).getVisibility());
        // The ad page's layout still holds the weather views, hidden and left empty.
        assertEquals("", text(ad, R.id.tvTemperature));
    }

    @Test
    public void pagesShowTheServersWeatherAndTheClockTicks() throws Exception {
        final MainActivity activity = startMain(place("Paris", 48.85, 2.35));
        final View root = page(activity, 1).getView();
        // The forecast arrives from a background request to the server, so the test polls until
        // the temperature is filled in.
        idleUntil(() -> !text(root, R.id.tvTemperature).isEmpty());
        // Expected values come from the response the app stored for these coordinates rather than
        // from fixed numbers; with no unit preference saved the page shows Fahrenheit.
        WeatherEntity paris = ApplicationModules.getInstance().getWeatherData(activity, 48.85, 2.35);
        assertEquals(String.valueOf(Math.round(paris.getCurrently().getTemperature())), text(root, R.id.tvTemperature));
        assertEquals("F", text(root, R.id.tvTypeTemperature));
        // Humidity is a fraction shown as a rounded percentage, so 0.62 becomes 62%.
        assertEquals(Math.round(paris.getCurrently().getHumidity() * 100) + "%", text(root, R.id.tvHumidity));
        assertEquals(paris.getCurrently().getSummary(), text(root, R.id.tvSummary));
        assertEquals(String.valueOf(Math.round(paris.getDaily().getData().get(0).getTemperatureMax())), text(root, R.id.tvMaxTemperature));

        TextView hour = root.findViewById(R.id.tvHour);
        // Clearing the hour first proves that the text seen afterwards was written by the
        // time-tick receiver.
        hour.setText("");
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idleFor(10);
        assertFalse(hour.getText().toString().isEmpty());
    }

    @Test
    public void freshCacheIsShownWithoutARequestAndSingleDigitCelsiusGetsALeadingZero() {
        JsonObject json = new Gson().fromJson(WeatherServer.forecast(40.0, -3.7, 0), JsonObject.class);
        // 44.6°F converts to 7°C by (44.6 − 32) / 1.8 = 7.0, a single digit, which the page pads
        // to 07.
        json.getAsJsonObject("currently").addProperty("temperature", 44.6);
        WeatherEntity cached = WeatherUtils.parseWeather(json.toString());
        // The cache is marked as updated ten minutes ago and is shown as is; the test expects no
        // dialog at all for this start.
        cached.setUpdatedTime(System.currentTimeMillis() - 10 * 60000);
        ApplicationModules.getInstance().saveWeatherData(RuntimeEnvironment.getApplication(), "40.0", "-3.7", cached);
        PreferenceHelper.saveBooleanSPR("KEY_TEMP_CELSIUS", true, RuntimeEnvironment.getApplication());
        MainActivity activity = startMain(place("Madrid", 40.0, -3.7));
        View root = page(activity, 1).getView();
        assertEquals("07", text(root, R.id.tvTemperature));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void errorsShowTheServersMessageButAnOverlappingRequestShowsNone() throws Exception {
        // Latitude 95 is outside the valid range, so the server answers with an error, and the app
        // shows that error's message as a toast.
        MainActivity activity = startMain(place("Nowhere", 95.0, 0.0));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bad latitude: 95.0", ShadowToast.getTextOfLatestToast());
        ImageView home = activity.findViewById(R.id.ivHome);
        // After the failed load the home background is the default bg1.
        assertEquals(R.drawable.bg1, shadowOf(home.getDrawable()).getCreatedFromResId());

        HomeWeatherFragment page = page(activity, 1);
        // Two refreshes fire back to back while the first is still running. Right after them only
        // the earlier error toast exists, and the rain background set here is untouched.
        activity.setBackgroundImage(R.drawable.bg_rain);
        page.onRefresh();
        page.onRefresh();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(R.drawable.bg_rain, shadowOf(home.getDrawable()).getCreatedFromResId());
        // Once the request answers, one more error toast appears with the same message.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Bad latitude: 95.0", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh toasts at once without waiting and resets the
        // background to bg1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.onRefresh();
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bg1, shadowOf(home.getDrawable()).getCreatedFromResId());
    }
}
