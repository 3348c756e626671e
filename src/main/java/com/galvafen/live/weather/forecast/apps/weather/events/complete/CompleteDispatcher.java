package com.galvafen.live.weather.forecast.apps.weather.events.complete;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered page that the precipitation unit changed.
 */
public class CompleteDispatcher {

    private List<OnCompleteListener> listeners = new ArrayList<>();

    public CompleteDispatcher() {

    }

    public void register(OnCompleteListener listener) {
        listeners.add(listener);
    }

    public void unregister(OnCompleteListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener has its own try, so one failing page does not keep the change from the others.
     */
    public void notifyListeners() {
        for (OnCompleteListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onPrecipitationUnitChanged();
            } catch (Exception ignored) {
            }
        }
    }

}
