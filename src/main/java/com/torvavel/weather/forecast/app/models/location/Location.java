/*
 * A latitude and longitude pair, set once in the constructor and only read afterward;
 * LocationService fills it from a device fix.
 */
package com.torvavel.weather.forecast.app.models.location;

import java.io.Serializable;

public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
