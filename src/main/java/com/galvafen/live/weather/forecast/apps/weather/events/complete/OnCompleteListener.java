package com.galvafen.live.weather.forecast.apps.weather.events.complete;

/**
 * Told by CompleteDispatcher when the precipitation unit changes.
 */
public interface OnCompleteListener {

    void onPrecipitationUnitChanged();
}
