/*
 * Ties together one place's forecast: the current conditions, the hourly and daily lists, and the
 * time zone and offset as strings. updatedTime and addressFormatted are the only fields with
 * setters. NotificationService and ServiceLockScreen read a stored copy and show addressFormatted
 * next to the current temperature.
 */
package com.torvavel.weather.forecast.app.models.weather;

import java.io.Serializable;

/** One forecast answer for a place, as the weather server sends it, plus when and for whom it was fetched. */
public class WeatherEntity implements Serializable {
    /**
     * The offset is kept as text, not a number.
     */
    private String timezone, offset, addressFormatted;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
