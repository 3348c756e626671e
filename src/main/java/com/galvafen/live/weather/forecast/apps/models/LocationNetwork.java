package com.galvafen.live.weather.forecast.apps.models;

/**
 * IP-location reply: {city, country, country_code, latitude, longitude}. country is the name,
 * country_code the ISO code.
 */
public class LocationNetwork {

    private String city;
    private String country;
    public String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
