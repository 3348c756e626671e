package com.galvafen.live.weather.forecast.apps.weather.events.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {

    /**
     * Duplicates are allowed. A listener added twice is called twice, and remove drops only one
     * entry.
     */
    private List<LifecycleObserver> listeners = new ArrayList<>();

    public LifecycleDispatcher() {

    }

    public void addListener(LifecycleObserver listener) {
        listeners.add(listener);
    }

    public void removeListener(LifecycleObserver listener) {
        listeners.remove(listener);
    }

    public void dispatchStart() {

        // One try surrounds the whole loop. The first listener exception ends dispatch for the
        // remaining listeners and is swallowed. The same happens to a
        // ConcurrentModificationException from add or remove during dispatch.
        try {
            for (LifecycleObserver listener : listeners) {
                listener.onStop();
            }
        } catch (Exception ignored) {
        }
    }

    public void dispatchStop() {

        try {
            for (LifecycleObserver listener : listeners) {
                listener.onResume();
            }
        } catch (Exception ignored) {
        }
    }

    public void dispatchResume() {

        try {
            for (LifecycleObserver listener : listeners) {
                listener.onStart();
            }
        } catch (Exception ignored) {
        }
    }

}
