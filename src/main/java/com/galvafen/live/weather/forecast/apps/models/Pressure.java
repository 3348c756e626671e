package com.galvafen.live.weather.forecast.apps.models;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units. The name is stored under PRESSURE_UNIT; the data comes in hPa.
 */
public enum Pressure {
    mmHg(R.string.unit_mmHg), inHg(R.string.unit_inHg), hPa(R.string.unit_hPa), mbar(R.string.unit_mbar);

    private final int label;

    Pressure(int label) {
        this.label = label;
    }

    /**
     * The labels in the order of values(), as the unit dialogs list them.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure unit : values()) {
            list.add(context.getString(unit.label));
        }
        return list;
    }
}
