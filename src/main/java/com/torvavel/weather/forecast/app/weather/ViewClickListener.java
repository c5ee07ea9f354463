/*
 * Callback for a navigation click, with the view and a touch flag.
 */
package com.torvavel.weather.forecast.app.weather;

import android.view.View;

public interface ViewClickListener {
    void onNavigationClick(View view, boolean touchState);
}
