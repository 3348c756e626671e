package com.galvafen.live.weather.forecast.apps.weather.events.complete;

/**
 * Single no-argument callback, so implementations receive no completion data.
 */
public interface OnCompleteListener {

    void onPrecipitationUnitChanged();
}
