/*
 * A fixed set of signals, each constant carrying no data of its own.
 */
package com.galvafen.live.weather.forecast.apps.models;

/**
 * Posted on the EventBus.
 */
public enum Event {
    DARK_BACKGROUND_ENABLE,
    OPEN_NAV_MENU,
    CHECK_AUTO_START_MANAGER,
    WEATHER_NEWS_STATUS_CHANGED,
    CURRENT_ADDRESS_CHANGED
}
