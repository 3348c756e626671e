package com.galvafen.live.weather.forecast.apps.weather.events.refresh;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered page that the temperature unit changed.
 */
public class RefreshDispatcher {

    private List<OnSelectListener> listeners = new ArrayList<>();

    public RefreshDispatcher() {

    }

    public void register(OnSelectListener listener) {
        listeners.add(listener);
    }

    public void unregister(OnSelectListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener has its own try, so one failing page does not keep the change from the others.
     */
    public void notifyListeners() {
        for (OnSelectListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onTemperatureUnitChanged();
            } catch (Exception ignored) {
            }
        }
    }

}
