// Stand-in for the com.utility helper library: typed values in one named SharedPreferences file.
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.utility.PREFERENCES", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
