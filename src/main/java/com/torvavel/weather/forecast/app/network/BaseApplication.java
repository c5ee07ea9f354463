package com.torvavel.weather.forecast.app.network;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/** The application: holds Volley's request queue. */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built by hand: Volley.newRequestQueue also names the old Apache HTTP client, which newer platforms lack.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    // MainActivity reports when it is in front or not; nothing here needs to know yet.
    public static void activityResumed() {
    }

    public static void activityPaused() {
    }
}
