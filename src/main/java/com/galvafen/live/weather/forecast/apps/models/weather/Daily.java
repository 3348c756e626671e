/*
 * The list starts empty, and getData returns that same list, not a copy, so edits to it change
 * this object.
 */
package com.galvafen.live.weather.forecast.apps.models.weather;

import java.util.ArrayList;

/**
 * The weather reply's daily block.
 */
public class Daily {

    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
