package com.galvafen.live.weather.forecast.apps.models;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Precipitation units. The name is stored under PRECIPITATION_UNIT; the data comes in inches.
 */
public enum Precipitation {
    mm(R.string.unit_mm), in(R.string.unit_in);

    private final int label;

    Precipitation(int label) {
        this.label = label;
    }

    /**
     * The labels in the order of values(), as the unit dialogs list them.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(context.getString(unit.label));
        }
        return list;
    }
}
