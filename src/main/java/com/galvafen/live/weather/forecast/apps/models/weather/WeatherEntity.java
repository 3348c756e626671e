package com.galvafen.live.weather.forecast.apps.models.weather;

/**
 * The weather reply {timezone, offset, currently, hourly, daily}, kept with the time it was saved
 * (ms) and the address it was fetched for. offset is the place's UTC offset in hours, e.g. "5.5".
 */
public class WeatherEntity {

    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
