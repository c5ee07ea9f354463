/*
 * Callback for a click on a day row, with its position and touch flag.
 */
package com.torvavel.weather.forecast.app.weather;

import android.view.View;

public interface ViewItemClickListener {
    void onDayItemClick(View view, int position, boolean touchState);
}
