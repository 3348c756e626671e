package com.galvafen.live.weather.forecast.apps.network;

import com.galvafen.live.weather.forecast.apps.BaseApplication;
import com.galvafen.live.weather.forecast.apps.R;

/**
 * Addresses of the weather, reverse-geocoding and IP-location replies, all under the base
 * address of the string resource api_base_url.
 */
public class ApiUrls {

    private static String getBaseUrl() {
        return BaseApplication.getInstance().getString(R.string.api_base_url);
    }

    /**
     * A time of 0 or less asks for the forecast from now on; a time in seconds asks for that
     * day, with its hours.
     */
    public static String getWeatherUrl(double lat, double lng, long time) {
        return getBaseUrl() + "forecast/" + lat + "," + lng + (time > 0 ? "," + time : "");
    }

    public static String getAddressUrl(double lat, double lng) {
        return getBaseUrl() + "geocode/json?latlng=" + lat + "," + lng;
    }

    public static String getLocationUrl() {
        return getBaseUrl() + "ip/json";
    }
}
