package com.galvafen.live.weather.forecast.apps.weather.events.reset;

/**
 * Single no-argument callback, so no reset details are passed.
 */
public interface OnResetListener {

    void onPressureUnitChanged();
}
