package com.galvafen.live.weather.forecast.apps.network;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.galvafen.live.weather.forecast.apps.BaseApplication;

/**
 * Asks for the forecast of a place; the Dark-Sky-shaped body goes to onSuccess with the
 * address asked. While one request runs, another is refused with onError code -101.
 */
public class WeatherRequest {

    private final RequestType requestType;
    private final WeatherListener listener;
    private String formattedAddress;
    private boolean requesting;

    public WeatherRequest(WeatherListener listener) {
        this(RequestType.WEATHER_REQUEST, listener);
    }

    public WeatherRequest(RequestType requestType, WeatherListener listener) {
        this.requestType = requestType;
        this.listener = listener;
    }

    /**
     * @param time seconds; 0 or less asks for now
     */
    public void requestWeather(double lat, double lng, long time) {
        send(requestType, ApiUrls.getWeatherUrl(lat, lng, time));
    }

    /**
     * The hours of the day that holds time (seconds); answers WEATHER_REQUEST_HOURLY.
     */
    public void requestHourlyWeather(double lat, double lng, long time) {
        send(RequestType.WEATHER_REQUEST_HOURLY, ApiUrls.getWeatherUrl(lat, lng, time));
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * Tags the requests in the queue with the address they are for.
     */
    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    private void send(final RequestType type, final String url) {
        if (requesting) {
            listener.onError(type, -101, "");
            return;
        }
        requesting = true;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            requesting = false;
            listener.onSuccess(type, response, url);
        }, error -> {
            requesting = false;
            listener.onError(type, NetworkClient.statusOf(error), NetworkClient.messageOf(error));
        });
        request.setShouldCache(false);
        BaseApplication.getInstance().addToRequestQueue(request, formattedAddress);
    }
}
