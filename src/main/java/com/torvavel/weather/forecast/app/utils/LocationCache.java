/*
 * Keeps location lookup results in the default shared preferences, one string key each; apply
 * writes them in the background.
 */
package com.torvavel.weather.forecast.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Stores what the location lookups found: the country and the famous-city list (JSON). */
public class LocationCache {

    private static SharedPreferences prefs(Context context) {
        // Every method resolves the same default file, whatever context is passed.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void saveCountry(Context context, String country) {
        prefs(context).edit().putString("KEY_COUNTRY", country).apply();
    }

    public static void saveFamousCities(Context context, String json) {
        prefs(context).edit().putString("KEY_FAMOUS_CITIES", json).apply();
    }

    public static String getFamousCities(Context context) {
        // Null until saveFamousCities has stored a list.
        return prefs(context).getString("KEY_FAMOUS_CITIES", null);
    }
}
