package com.torvavel.weather.forecast.app.models.weather;

/** One hour of the hourly forecast; it carries the same values as the current conditions. */
public class DataHour extends Currently {
}
