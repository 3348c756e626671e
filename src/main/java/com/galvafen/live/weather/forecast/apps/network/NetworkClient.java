package com.galvafen.live.weather.forecast.apps.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galvafen.live.weather.forecast.apps.BaseApplication;

/**
 * Sends a GET through the application's Volley queue; the body goes to onSuccess with the tag,
 * a failure to onError with the HTTP status (-1 without a reply).
 */
public class NetworkClient {

    public void sendRequest(final String url, final String tag, boolean shouldCache,
                            final WeatherListener listener, final RequestType requestType) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> listener.onSuccess(requestType, response, tag),
                error -> listener.onError(requestType, statusOf(error), messageOf(error)));
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    static int statusOf(VolleyError error) {
        return error.networkResponse != null ? error.networkResponse.statusCode : -1;
    }

    static String messageOf(VolleyError error) {
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }
}
