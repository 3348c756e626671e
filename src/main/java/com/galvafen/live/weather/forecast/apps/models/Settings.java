package com.galvafen.live.weather.forecast.apps.models;

/**
 * The first-run choices; each starts as its toggle does, unchecked.
 */
public class Settings {

    public boolean isTemperatureF;
    public boolean isTimeFormat12;
    public boolean isLockScreen;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
}
