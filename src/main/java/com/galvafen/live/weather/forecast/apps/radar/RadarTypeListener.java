package com.galvafen.live.weather.forecast.apps.radar;

import com.galvafen.live.weather.forecast.apps.models.radar.RadarType;

/**
 * Receives the radar type picked in the drop menu. RadarCallback extends it.
 */
public interface RadarTypeListener {

    /**
     * called when an item is selected
     *
     * @param radarType the type of item selected
     */
    void onTypeSelected(RadarType radarType);
}
