package com.galvafen.live.weather.forecast.apps.weather.events.select;

/**
 * Declared in the select package. Its single method is onWindSpeedUnitChanged.
 */
public interface OnRefreshListener {

    void onWindSpeedUnitChanged();
}
