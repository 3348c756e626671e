package com.galvafen.live.weather.forecast.apps.weather.events.refresh;

/**
 * Told by RefreshDispatcher when the temperature unit changes.
 */
public interface OnSelectListener {

    void onTemperatureUnitChanged();
}
