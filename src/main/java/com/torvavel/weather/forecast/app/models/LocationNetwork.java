package com.torvavel.weather.forecast.app.models;

/** The IP lookup's answer: the place for the caller's address. */
public class LocationNetwork {
    private String city, country;
    private double latitude, longitude;

    public String getCity() {
        return city;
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
