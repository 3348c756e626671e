package com.galvafen.live.weather.forecast.apps.weather.events.lifecycle;

/**
 * All three callbacks are invoked through LifecycleDispatcher's dispatch methods.
 */
public interface LifecycleObserver {

    /** The 12/24-hour time format changed. */
    void onUpdate();

    /** The date format changed. */
    void onChange();

    /** A minute passed (system time tick). */
    void onCancel();
}
