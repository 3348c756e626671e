/*
 * Callback reporting whether a result is valid, with a reason string.
 */
package com.galvafen.live.weather.forecast.apps.weather.listeners;

public interface OnResultListener {
    void onResult(boolean isValid, String reason);
}
