package com.torvavel.weather.forecast.app.weather;

import android.os.SystemClock;
import android.view.View;

/** Passes on a click only when the previous one on the same listener is at least a second old. */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClick = -1000;

    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= 1000) {
            lastClick = now;
            onDebouncedClick(view);
        }
    }
}
