/*
 * Tags which request an answer or error belongs to: a forecast or the IP location lookup.
 */
package com.torvavel.weather.forecast.app.network;

public enum RequestType {
    WEATHER_REQUEST, CURRENT_LOCATION_IP
}
