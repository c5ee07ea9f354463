/*
 * Holds one moment's weather as read-only fields. DataDay and DataHour extend it, so daily and
 * hourly entries share these getters. It is Serializable, so a WeatherEntity holding it can be
 * stored whole.
 */
package com.torvavel.weather.forecast.app.models.weather;

import java.io.Serializable;

/** The weather at one moment: temperatures in °F, wind in mph, precipitation in inches, fractions 0..1. */
public class Currently implements Serializable {
    private long time;
    /**
     * Summary is not shown raw: NotificationService and ServiceLockScreen pass it through
     * WeatherUtils.getSummaryText first.
     */
    private String summary, icon;
    private double precipIntensity, precipProbability, temperature, apparentTemperature, dewPoint, humidity, pressure,
            windSpeed, windBearing, cloudCover;
    /**
     * A whole number, unlike the other readings, which are doubles.
     */
    private int uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    /**
     * In °F; NotificationService.temperature converts it when the Celsius setting is on.
     */
    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
