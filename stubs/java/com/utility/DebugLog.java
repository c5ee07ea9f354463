// Stand-in for the com.utility helper library: debug logging to android.util.Log under one tag.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "WeatherApp";

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
