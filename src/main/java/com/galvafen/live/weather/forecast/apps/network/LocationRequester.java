/*
 * Sends one Volley GET to the IP-location address and passes the raw body, or the failure, to the
 * listener, keeping a flag that is true while a reply is awaited.
 */
package com.galvafen.live.weather.forecast.apps.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.galvafen.live.weather.forecast.apps.BaseApplication;

/**
 * Finds the current place from the device's IP address; the reply
 * {city, country, country_code, latitude, longitude} goes to onSuccess as CURRENT_LOCATION_IP.
 */
public class LocationRequester {

    private final WeatherListener listener;
    /**
     * Set on each call and cleared by whichever callback runs; a second call while it is set still
     * sends another request.
     */
    private boolean requesting;

    public LocationRequester(WeatherListener listener) {
        this.listener = listener;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void requestCurrentLocation(Context context) {
        final String url = ApiUrls.getLocationUrl();
        requesting = true;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            requesting = false;
            listener.onSuccess(RequestType.CURRENT_LOCATION_IP, response, url);
        }, error -> {
            requesting = false;
            listener.onError(RequestType.CURRENT_LOCATION_IP, NetworkClient.statusOf(error),
                    NetworkClient.messageOf(error));
        });
        // Caching is off, so every call reaches the network.
        request.setShouldCache(false);
        BaseApplication.getInstance().addToRequestQueue(request, "CURRENT_LOCATION_IP");
    }
}
