/*
 * Sends one GET through the shared Volley queue and hands the raw body, or a failure, to the
 * BaseActivity given at construction. Both outcomes are tagged CURRENT_LOCATION_IP. The requesting
 * flag is raised before the call and cleared in either listener, so isRequesting reports whether
 * an answer is still pending.
 */
package com.torvavel.weather.forecast.app.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.activities.BaseActivity;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;

/** Looks up the current place from the caller's address (GET base/json). */
public class LocationRequester {
    private final BaseActivity activity;
    private boolean requesting;

    public LocationRequester(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void startRequest(final Context context) {
        requesting = true;
        BaseApplication.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, WeatherConstants.BASE_URL + "/json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requesting = false;
                        activity.onRequestSuccess(RequestType.CURRENT_LOCATION_IP, response, "");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requesting = false;
                NetworkResponse response = error.networkResponse;
                // With no server reply, for example when the network is down, Volley's own message
                // is used. With a reply, WeatherRequest.errorText gives the body's error field or
                // else the whole body.
                String message = response == null ? error.getMessage() : WeatherRequest.errorText(response.data);
                // If neither source gives any text, a string resource is used.
                if (message == null || message.isEmpty()) {
                    message = context.getString(R.string.msg_location_lookup_failed);
                }
                // A status of 0 means no HTTP reply arrived.
                activity.onRequestError(RequestType.CURRENT_LOCATION_IP, response == null ? 0 : response.statusCode, message);
            }
        }));
    }
}
