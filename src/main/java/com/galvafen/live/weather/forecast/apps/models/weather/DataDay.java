package com.galvafen.live.weather.forecast.apps.models.weather;

/**
 * One day of the weather reply's daily.data: the fields of an hour plus the day's own, in the
 * units of DataHour; sunrise and sunset in seconds (UTC), moon phase as a fraction of the
 * lunation (0 new, 0.5 full).
 */
public class DataDay extends DataHour {

    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }
}
