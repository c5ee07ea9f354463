package com.torvavel.weather.forecast.app.models.weather;

/** One day of the daily forecast: the day's values as for a moment, plus its extremes and sun times (Unix seconds). */
public class DataDay extends Currently {
    private long sunriseTime, sunsetTime;
    private double temperatureMin, temperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }
}
