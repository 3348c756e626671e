package com.galvafen.live.weather.forecast.apps.weather.events.reset;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered page that the pressure unit changed.
 */
public class ResetDispatcher {

    private List<OnResetListener> listeners = new ArrayList<>();

    public ResetDispatcher() {

    }

    public void register(OnResetListener listener) {
        listeners.add(listener);
    }

    public void unregister(OnResetListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener has its own try, so one failing page does not keep the change from the others.
     */
    public void notifyListeners() {
        for (OnResetListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onPressureUnitChanged();
            } catch (Exception ignored) {
            }
        }
    }

}
