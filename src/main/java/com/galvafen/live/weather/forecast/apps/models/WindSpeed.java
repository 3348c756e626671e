package com.galvafen.live.weather.forecast.apps.models;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wind speed units. The name is stored under WIND_SPEED_UNIT; the data comes in mph.
 */
public enum WindSpeed {
    Mph(R.string.distance_mi), Kmh(R.string.distance_km), Ms(R.string.distance_ms), Knot(R.string.distance_knot), Fts(R.string.distance_fts);

    private final int label;

    WindSpeed(int label) {
        this.label = label;
    }

    /**
     * The labels in the order of values(), as the unit dialogs list them.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(context.getString(unit.label));
        }
        return list;
    }
}
