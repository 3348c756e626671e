package com.galvafen.live.weather.forecast.apps.weather.events.select;

/**
 * Told by SelectDispatcher when the wind speed unit changes.
 */
public interface OnRefreshListener {

    void onWindSpeedUnitChanged();
}
