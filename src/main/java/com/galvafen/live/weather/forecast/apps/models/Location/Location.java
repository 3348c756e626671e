package com.galvafen.live.weather.forecast.apps.models.Location;

import java.io.Serializable;

/**
 * A point in degrees, named as in the geocoding reply's geometry.location {lat, lng}.
 */
public class Location implements Serializable {

    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
