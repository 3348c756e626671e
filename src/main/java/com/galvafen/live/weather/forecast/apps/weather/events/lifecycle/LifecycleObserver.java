package com.galvafen.live.weather.forecast.apps.weather.events.lifecycle;

/**
 * All three callbacks are invoked through LifecycleDispatcher's dispatch methods.
 */
public interface LifecycleObserver {

    void onStart();

    void onStop();

    void onResume();
}
