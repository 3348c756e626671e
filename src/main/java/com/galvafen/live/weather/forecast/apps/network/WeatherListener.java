package com.galvafen.live.weather.forecast.apps.network;

/**
 * Answers of WeatherRequest, LocationRequester and NetworkClient.
 */
public interface WeatherListener {

    /**
     * @param response the reply's body
     * @param extra    the address that was asked (NetworkClient: the request's tag)
     */
    void onSuccess(RequestType requestType, String response, String extra);

    /**
     * @param code the HTTP status, -1 without a reply, -101 while a request is already running
     */
    void onError(RequestType requestType, int code, String message);
}
