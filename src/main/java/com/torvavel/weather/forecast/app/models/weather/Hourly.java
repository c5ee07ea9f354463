/*
 * The hours of a forecast; the list starts empty, not null.
 */
package com.torvavel.weather.forecast.app.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
