/*
 * Base for the app's screens: a back press goes through onBackAction, which keeps the default
 * behaviour unless a subclass overrides it. The request callbacks and Volley's error listener do
 * nothing here; a subclass overrides them to receive answers.
 */
package com.torvavel.weather.forecast.app.activities;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.network.RequestType;

/** The app's screens: dialogs and permission requests are given the activity itself; back goes to onBackAction. */
public class BaseActivity extends AppCompatActivity implements Response.ErrorListener {

    public BaseActivity getAppContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * A subclass can override this to run its own back step, and call it to keep the default.
     */
    public void onBackAction() {
        super.onBackPressed();
    }

    public void onRequestSuccess(RequestType tag, String response, String id) {
    }

    public void onRequestError(RequestType tag, int statusCode, String message) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
