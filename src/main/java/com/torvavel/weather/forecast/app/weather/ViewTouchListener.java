package com.torvavel.weather.forecast.app.weather;

import android.view.View;

public interface ViewTouchListener {
    void onAdTouchStart(View view, int action);
}
