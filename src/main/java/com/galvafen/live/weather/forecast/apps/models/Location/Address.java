package com.galvafen.live.weather.forecast.apps.models.Location;

import java.io.Serializable;

/**
 * A place with a weather page. Saved as Gson JSON and passed in fragment arguments. A current
 * address may have no geometry until a location is detected; an ad page has none at all.
 */
public class Address implements Serializable {

    private String formatted_address;
    private Geometry geometry;
    private boolean isAdView;
    public boolean isCurrentAddress;

    public Address() {
    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
