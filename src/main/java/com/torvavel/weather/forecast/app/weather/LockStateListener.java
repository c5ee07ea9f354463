/*
 * Notified when a lock state turns on or off, with its source.
 */
package com.torvavel.weather.forecast.app.weather;

public interface LockStateListener {
    void onLockStateChanged(boolean enabled, String source);
}
