package com.galvafen.live.weather.forecast.apps.weather.events.select;

/**
 * Declared in the select package. Its single method is onRefresh2.
 */
public interface OnRefreshListener {

    void onRefresh2();
}
