package com.galvafen.live.weather.forecast.apps.models.radar;

/**
 * One radar layer in the drop menu: its id, title and the two icon states.
 */
public class RadarType {

    public String type;
    public String title;
    public int icon;
    public int iconActive;
}
