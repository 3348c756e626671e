package com.galvafen.live.weather.forecast.apps.weather.events.select;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered page that the wind speed unit changed.
 */
public class SelectDispatcher {

    private List<OnRefreshListener> listeners = new ArrayList<>();

    public SelectDispatcher() {

    }

    public void register(OnRefreshListener listener) {
        listeners.add(listener);
    }

    public void unregister(OnRefreshListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener has its own try, so one failing page does not keep the change from the others.
     */
    public void notifyListeners() {
        for (OnRefreshListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onWindSpeedUnitChanged();
            } catch (Exception ignored) {
            }
        }
    }

}
