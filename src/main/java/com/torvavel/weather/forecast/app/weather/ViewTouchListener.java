/*
 * Callback for a touch on a row, with the view and action code.
 */
package com.torvavel.weather.forecast.app.weather;

import android.view.View;

public interface ViewTouchListener {
    void onRowTouch(View view, int action);
}
