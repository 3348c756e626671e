package com.galvafen.live.weather.forecast.apps.weather.events.reset;

/**
 * Told by ResetDispatcher when the pressure unit changes.
 */
public interface OnResetListener {

    void onPressureUnitChanged();
}
