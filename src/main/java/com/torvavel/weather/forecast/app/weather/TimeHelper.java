/*
 * Keeps the registered weather pages and calls updateTimeText on each one when onTimeTick runs;
 * register ignores a page already present.
 */
package com.torvavel.weather.forecast.app.weather;

import com.torvavel.weather.forecast.app.fragments.BaseWeatherFragment;

import java.util.ArrayList;
import java.util.List;

/** Hands the minute tick to every weather page that is shown. */
public class TimeHelper {
    private final List<BaseWeatherFragment> fragments = new ArrayList<>();

    public void register(BaseWeatherFragment fragment) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void unregister(BaseWeatherFragment fragment) {
        fragments.remove(fragment);
    }

    public void onTimeTick() {
        // Iterates over a copy, so a page can unregister during its update without a
        // ConcurrentModificationException.
        for (BaseWeatherFragment fragment : new ArrayList<>(fragments)) {
            fragment.updateTimeText();
        }
    }
}
