package com.galvafen.live.weather.forecast.apps.network;

/**
 * What a reply answers; handed back with every WeatherListener callback.
 */
public enum RequestType {
    CURRENT_LOCATION_IP, ADDRESS_DETAILS, WEATHER_REQUEST, WEATHER_REQUEST_HOURLY, NOTIFI_WEATHER, NOTIFI_TEMP_WEATHER
}
