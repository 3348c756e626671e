/*
 * Wraps the hourly block's list of DataHour entries; the list starts empty rather than null.
 */
package com.galvafen.live.weather.forecast.apps.models.weather;

import java.util.ArrayList;

/**
 * The weather reply's hourly block.
 */
public class Hourly {

    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
