package com.galvafen.live.weather.forecast.apps.models;

/**
 * A detected place's names, cached by its coordinates as text.
 */
public class GeoPlace {

    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
