/*
 * Sends real requests through WeatherRequest and LocationRequester and records every listener
 * callback in arrival order. Each record pairs the request type with either the response body or
 * the error code. awaitReply polls until the given number of replies has arrived, so tests index
 * replies by their order, and the server is started before each test.
 */
package com.galvafen.live.weather.forecast.apps.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.models.LocationNetwork;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests go through the application's Volley queue to the stand-in server on the port of
 * api_base_url (AppRun); replies arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRequestTest {

    /**
     * Written by the listener and read by the test. A fresh list comes with each test because
     * JUnit builds a new instance per test method.
     */
    private final List<Object[]> replies = new ArrayList<>();
    private final WeatherListener listener = new WeatherListener() {
        @Override
        public void onSuccess(RequestType requestType, String response, String extra) {
            replies.add(new Object[]{requestType, response});
        }

        @Override
        public void onError(RequestType requestType, int code, String message) {
            replies.add(new Object[]{requestType, code});
        }
    };

    @Before
    public void startServer() throws Exception {
        AppRun.startServer();
    }

    /**
     * If the wait times out, get(count - 1) throws IndexOutOfBoundsException, which fails the test
     * with no reply.
     */
    private Object[] awaitReply(int count) throws InterruptedException {
        AppRun.await(() -> replies.size() >= count, 10000);
        return replies.get(count - 1);
    }

    @Test
    public void weatherOfAPlaceReachesTheListenerAndParses() throws Exception {
        new WeatherRequest(listener).requestWeather(21.0285, 105.8542, 0);

        Object[] reply = awaitReply(1);
        assertEquals(RequestType.WEATHER_REQUEST, reply[0]);
        WeatherEntity weather = WeatherUtils.parseWeather((String) reply[1]);
        assertEquals("Asia/Ho_Chi_Minh", weather.getTimezone());
        // The offset arrives as a string, hence parseFloat, compared with zero tolerance.
        assertEquals(7, Float.parseFloat(weather.getOffset()), 0);
        assertEquals(48, weather.getHourly().getData().size());
        assertEquals(8, weather.getDaily().getData().size());
        assertTrue(weather.getCurrently().getTemperature() > 32);
    }

    @Test
    public void aRefusedRequestAndOneWhileAnotherRunsReachOnError() throws Exception {
        WeatherRequest request = new WeatherRequest(RequestType.NOTIFI_WEATHER, listener);
        // Latitude 100 is out of range and ends in code 400, which is the second reply awaited
        // below. The second call, made while the first is still running, reaches onError at once
        // with -101, which is why it is first in replies without any wait.
        request.requestWeather(100, 0, 0);
        request.requestWeather(21.0285, 105.8542, 0);

        assertEquals(-101, replies.get(0)[1]);
        assertEquals(400, awaitReply(2)[1]);
        assertEquals(RequestType.NOTIFI_WEATHER, replies.get(1)[0]);
    }

    @Test
    public void ipLocationFillsLocationNetwork() throws Exception {
        LocationRequester requester = new LocationRequester(listener);
        requester.requestCurrentLocation(RuntimeEnvironment.getApplication());
        // isRequesting is true right after the call and false once the reply arrives, as checked
        // after awaitReply.
        assertTrue(requester.isRequesting());

        Object[] reply = awaitReply(1);
        assertEquals(RequestType.CURRENT_LOCATION_IP, reply[0]);
        assertFalse(requester.isRequesting());
        LocationNetwork place = new Gson().fromJson((String) reply[1], LocationNetwork.class);
        assertEquals("Hanoi", place.getCity());
        assertEquals("VN", place.country_code);
        assertEquals(105.8542, place.getLongitude(), 1e-4);
    }
}
