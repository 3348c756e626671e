/*
 * A local city for the search list: display, search and split names, plus coordinates.
 */
package com.galvafen.live.weather.forecast.apps.models;

public class LocalCity {

    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
