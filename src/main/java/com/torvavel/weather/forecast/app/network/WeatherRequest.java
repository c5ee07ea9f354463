package com.torvavel.weather.forecast.app.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvavel.weather.forecast.app.fragments.BaseWeatherFragment;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.WeatherConstants;

import java.nio.charset.StandardCharsets;

/** Fetches a forecast for one place and answers the fragment that asked. */
public class WeatherRequest {
    private final BaseWeatherFragment fragment;
    private boolean loading;

    public WeatherRequest(BaseWeatherFragment fragment) {
        this.fragment = fragment;
    }

    /** A page that left its screen while waiting has nothing to show the answer on. */
    private boolean detached() {
        if (fragment.getContext() == null) {
            WeatherUtils.hideLoading();
            return true;
        }
        return false;
    }

    public void requestWeather(double lat, double lng, long unixTime) {
        if (loading) {
            // One request at a time: the newer call is answered at once and the running one goes on.
            fragment.onError(RequestType.WEATHER_REQUEST, -101, "");
            return;
        }
        loading = true;
        String url = WeatherConstants.BASE_URL + "/forecast/" + lat + "," + lng + (unixTime > 0 ? "," + unixTime : "");
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading = false;
                if (detached()) {
                    return;
                }
                fragment.onSuccess(RequestType.WEATHER_REQUEST, response, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                if (detached()) {
                    return;
                }
                if (error.networkResponse == null) {
                    fragment.onErrorResponse(error);
                } else {
                    fragment.onError(RequestType.WEATHER_REQUEST, error.networkResponse.statusCode, errorText(error.networkResponse.data));
                }
            }
        });
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /** The server's "error" text from an error body, or the body itself when it is not such JSON. */
    public static String errorText(byte[] body) {
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (json.has("error")) {
                return json.get("error").getAsString();
            }
        } catch (RuntimeException ignored) {
        }
        return text;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
