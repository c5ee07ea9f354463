/*
 * A place the app can store whole, because it is Serializable: its display text, its coordinates
 * under geometry, and two flags. Only formatted_address and geometry have setters.
 */
package com.torvavel.weather.forecast.app.models.location;

import java.io.Serializable;

public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    private boolean adView;
    /**
     * A public field set directly; LocationService sets it to true for the device's own place.
     */
    public boolean isCurrentAddress;

    public Address() {
    }

    /**
     * Geometry stays null until setGeometry is called.
     */
    public Address(String formattedAddress, boolean adView) {
        this.formatted_address = formattedAddress;
        this.adView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formattedAddress) {
        this.formatted_address = formattedAddress;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }
}
