/*
 * Central access to stored data, built on PreferenceHelper: the combined list of places the home
 * pages show, famous cities parsed from LocationCache's JSON, and weather cached per coordinate
 * pair. Every read parses the stored JSON again, so callers get new objects each time.
 */
package com.torvavel.weather.forecast.app.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvavel.weather.forecast.app.models.FamousCity;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.utils.LocationCache;

import java.util.ArrayList;
import java.util.List;

/** The places the pages show, the famous cities, and the weather cache keyed by coordinates. */
public class ApplicationModules {
    private static final ApplicationModules instance = new ApplicationModules();

    public static ApplicationModules getInstance() {
        return instance;
    }

    /** The current place first (when current location is on and one is stored), then the saved places. */
    public static ArrayList<Address> getAddressList(Context context) {
        ArrayList<Address> addresses = new ArrayList<>();
        Address current = getCurrentAddress(context);
        // The current place is listed only when one is stored and the KEY_CURRENT_LOCATION flag is
        // on, and that flag defaults to false.
        if (current != null && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            // The flag is set on the copy just parsed, so it marks only this list's entry and is
            // not written back.
            current.isCurrentAddress = true;
            addresses.add(current);
        }
        ArrayList<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            addresses.addAll(saved);
        }
        return addresses;
    }

    public static Address getCurrentAddress(Context context) {
        return PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
    }

    public List<FamousCity> getFamousCities(Context context) {
        String json = LocationCache.getFamousCities(context);
        try {
            return json == null ? null : new Gson().<List<FamousCity>>fromJson(json, new TypeToken<List<FamousCity>>() {
            }.getType());
        } catch (RuntimeException e) {
            // Malformed JSON is treated like no data, so callers see null in both cases.
            return null;
        }
    }

    public WeatherEntity getWeatherData(Context context, double lat, double lng) {
        // Doubles become key text through String.valueOf, so 48.85 and 2.35 give
        // "WEATHER_48.85,2.35". The string overload must be given the same text, because "48.850"
        // would be a different key.
        return getWeatherData(context, String.valueOf(lat), String.valueOf(lng));
    }

    public WeatherEntity getWeatherData(Context context, String lat, String lng) {
        return PreferenceHelper.getObjectSPR(weatherKey(lat, lng), WeatherEntity.class, context);
    }

    public void saveWeatherData(Context context, String lat, String lng, WeatherEntity weather) {
        PreferenceHelper.saveObjectSPR(weather, weatherKey(lat, lng), context);
    }

    private static String weatherKey(String lat, String lng) {
        return "WEATHER_" + lat + "," + lng;
    }
}
