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

    public void register(LifecycleObserver listener) {
        listeners.add(listener);
    }

    public void unregister(LifecycleObserver listener) {
        listeners.remove(listener);
    }

    public void notifyTimeFormatChanged() {

        // One try surrounds the whole loop. The first listener exception ends dispatch for the
        // remaining listeners and is swallowed. The same happens to a
        // ConcurrentModificationException from add or remove during dispatch.
        try {
            for (LifecycleObserver listener : listeners) {
                listener.onUpdate();
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyListeners() {

        try {
            for (LifecycleObserver listener : listeners) {
                listener.onChange();
            }
        } catch (Exception ignored) {
        }
    }

    public void onTimeTick() {

        try {
            for (LifecycleObserver listener : listeners) {
                listener.onCancel();
            }
        } catch (Exception ignored) {
        }
    }

}
