package com.galvafen.live.weather.forecast.apps.models;

/**
 * Units the radar page shows: temperature "F" or "C", and a WindSpeed name.
 */
public class AppSettings {

    public String temperatureUnit;
    public String windSpeedUnit;

    public AppSettings(String temperatureUnit, String windSpeedUnit) {
        this.temperatureUnit = temperatureUnit;
        this.windSpeedUnit = windSpeedUnit;
    }
}
