package com.galvafen.live.weather.forecast.apps.radar.dropmenu;

import com.galvafen.live.weather.forecast.apps.models.radar.RadarType;

/**
 * Hook the adapter calls for a tapped radar type. RadarMenuView implements it and relays the type
 * to RadarTypeListener.
 */
public interface RadarTypeSelector {
    /**
     * called when an item is selected
     *
     * @param type the type of item selected
     */
    void onTypeSelected(RadarType type);

}
