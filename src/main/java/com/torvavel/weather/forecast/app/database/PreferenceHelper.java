/*
 * Reads and writes settings in the app's default SharedPreferences, with objects stored as Gson
 * JSON strings. Each call looks the preferences up again through the application context. Writes
 * use apply, so they are queued and not confirmed to the caller.
 */
package com.torvavel.weather.forecast.app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** The app's settings and stored objects, in the default shared preferences. */
public class PreferenceHelper {

    static SharedPreferences prefs(Context context) {
        // Using the application context means every caller reaches the same preferences, whatever
        // Context it passes.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean getBooleanSPR(String key, Context context) {
        // The first-launch flag reads true until it is stored false; every other flag starts off.
        return prefs(context).getBoolean(key, "KEY_FIRT_SETTINGS".equals(key));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    public static <T> T getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        try {
            // Returns null when the key is absent or the JSON doesn't fit the type, instead of
            // throwing.
            return json == null ? null : new Gson().<T>fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
