/*
 * Shared helpers for the Robolectric tests. One weather server is kept in a static field, and
 * BASE_URL is pointed at it. The main looper runs in two ways: polling a condition against a
 * real-time deadline, or advancing a fixed span of time. Shortcuts reach pager pages, read
 * TextViews and build saved places.
 */
package com.torvavel.weather.forecast.app;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.fragments.HomeWeatherFragment;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.models.location.Geometry;
import com.torvavel.weather.forecast.app.models.location.Location;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in and MainActivity as the app does, and runs the main looper for the tests. */
public class TestSupport {
    /**
     * Kept across tests, so the server is started only once.
     */
    private static WeatherServer server;

    public static void startServer() {
        if (server == null) {
            server = WeatherServer.start(0);
        }
        // BASE_URL is set on every call, which also undoes a test that pointed it elsewhere.
        WeatherConstants.BASE_URL = "http://localhost:" + server.port();
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds of real time. Each round sleeps 20 ms so background requests
        // can finish, then runs what they posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due
        // within it, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page the pager holds at a position. */
    public static HomeWeatherFragment page(MainActivity activity, int position) {
        ViewPager pager = activity.getPageScroller();
        // The result is cast to HomeWeatherFragment, so every position the tests ask for, the ad
        // page too, must hold one.
        return (HomeWeatherFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Saves the places, starts MainActivity and runs it past the delayed pager setup. */
    public static MainActivity startMain(Address... savedPlaces) {
        startServer();
        // With no places given, the list already stored is left as it is.
        if (savedPlaces.length > 0) {
            Preference.saveAddressList(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(savedPlaces)));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1100);
        return activity;
    }
}
