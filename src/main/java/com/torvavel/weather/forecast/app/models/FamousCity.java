/*
 * A read-only record of a city's name, country and coordinates; no constructor or setter here
 * fills it.
 */
package com.torvavel.weather.forecast.app.models;

public class FamousCity {
    private String name, country;
    private double latitude, longitude;

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
