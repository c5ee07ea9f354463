/*
 * Stores and loads the user's saved places as one JSON list under a single preferences key,
 * through PreferenceHelper. Loading gives null when nothing is stored or the JSON doesn't parse;
 * saving replaces the whole list.
 */
package com.torvavel.weather.forecast.app.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torvavel.weather.forecast.app.models.location.Address;

import java.util.ArrayList;

/** The places the user saved. */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    public static ArrayList<Address> getAddressList(Context context) {
        return PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST, new TypeToken<ArrayList<Address>>() {
        }.getType(), context);
    }

    public static void saveAddressList(Context context, ArrayList<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }
}
