/*
 * Checks the two event dispatchers. SelectDispatcher calls each registered refresh listener until
 * that listener unregisters, and keeps going past one that throws. LifecycleDispatcher routes each
 * of its three notifications to the matching observer callback.
 */
package com.galvafen.live.weather.forecast.apps.weather.events;

import static org.junit.Assert.assertEquals;

import com.galvafen.live.weather.forecast.apps.weather.events.lifecycle.LifecycleDispatcher;
import com.galvafen.live.weather.forecast.apps.weather.events.lifecycle.LifecycleObserver;
import com.galvafen.live.weather.forecast.apps.weather.events.select.OnRefreshListener;
import com.galvafen.live.weather.forecast.apps.weather.events.select.SelectDispatcher;

import org.junit.Test;

public class DispatchersTest {

    @Test
    public void unitChangeReachesEveryRegisteredPageUntilItUnregisters() {
        SelectDispatcher dispatcher = new SelectDispatcher();
        // calls[0] counts the throwing listener and calls[1] the page; an array lets the lambdas
        // update the counts.
        final int[] calls = {0, 0};
        OnRefreshListener failing = () -> {
            calls[0]++;
            throw new IllegalStateException("view gone");
        };
        OnRefreshListener page = () -> calls[1]++;
        dispatcher.register(failing);
        // The failing listener is registered first, so the page is reached only if the exception
        // does not stop the loop.
        dispatcher.register(page);

        dispatcher.notifyListeners();
        dispatcher.unregister(page);
        dispatcher.notifyListeners();

        // The failing listener is called on both notifications, the page only before it
        // unregisters.
        assertEquals(2, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void timeFormatDateFormatAndTickEachReachTheirOwnCallback() {
        final StringBuilder log = new StringBuilder();
        LifecycleDispatcher dispatcher = new LifecycleDispatcher();
        dispatcher.register(new LifecycleObserver() {
            public void onTimeFormatChanged() { log.append("time "); }
            public void onDateFormatChanged() { log.append("date "); }
            public void onTimeTick() { log.append("tick "); }
        });

        dispatcher.notifyTimeFormatChanged();
        dispatcher.notifyDateFormatChanged();
        dispatcher.notifyTimeTick();

        // One entry per call, in the order the notifications were sent.
        assertEquals("time date tick ", log.toString());
    }
}
