package com.torvavel.weather.forecast.app.models.weather;

import java.io.Serializable;

/** One day of the daily forecast; times in Unix seconds. */
public class DataDay implements Serializable {
    private long time, sunriseTime, sunsetTime;
    private String summary, icon;
    private double temperatureMin, temperatureMax, apparentTemperatureMin, apparentTemperatureMax, dewPoint, humidity,
            pressure, windSpeed, windBearing, cloudCover, precipIntensity, precipProbability;
    private int uvIndex;

    public long getTime() {
        return time;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMin() {
        return apparentTemperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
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

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
