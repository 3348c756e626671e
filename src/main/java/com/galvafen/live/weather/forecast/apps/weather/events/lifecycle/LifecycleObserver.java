package com.galvafen.live.weather.forecast.apps.weather.events.lifecycle;

/**
 * All three callbacks are invoked through LifecycleDispatcher's dispatch methods.
 */
public interface LifecycleObserver {

    /** The 12/24-hour time format changed. */
    void onTimeFormatChanged();

    /** The date format changed. */
    void onDateFormatChanged();

    /** A minute passed (system time tick). */
    void onTimeTick();
}
