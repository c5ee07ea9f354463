/*
 * The days of a forecast; the list starts empty, not null.
 */
package com.torvavel.weather.forecast.app.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
