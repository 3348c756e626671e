package com.galvafen.live.weather.forecast.apps.models.CurrentLocation;

import java.util.ArrayList;

/**
 * One address component, e.g. long_name "Bavaria" with types ["administrative_area_level_1"].
 */
public class Components {

    public String long_name;
    public ArrayList<String> types;
}
