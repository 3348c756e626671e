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

        // Each listener has its own try, so one that throws does not keep the others from their
        // call; the loop walks a copy, so a listener may add or remove itself meanwhile.
        for (LifecycleObserver listener : new ArrayList<>(listeners)) {
            try {
                listener.onTimeFormatChanged();
            } catch (Exception ignored) {
            }
        }
    }

    public void notifyDateFormatChanged() {

        for (LifecycleObserver listener : new ArrayList<>(listeners)) {
            try {
                listener.onDateFormatChanged();
            } catch (Exception ignored) {
            }
        }
    }

    public void notifyTimeTick() {

        for (LifecycleObserver listener : new ArrayList<>(listeners)) {
            try {
                listener.onTimeTick();
            } catch (Exception ignored) {
            }
        }
    }

}
