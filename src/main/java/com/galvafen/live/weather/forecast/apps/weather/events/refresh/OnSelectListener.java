package com.galvafen.live.weather.forecast.apps.weather.events.refresh;

/**
 * Declared in the refresh package. onTemperatureUnitChanged receives no arguments.
 */
public interface OnSelectListener {

    void onTemperatureUnitChanged();
}
