/*
 * One result of a remembered search: the coordinates and the address text.
 */
package com.galvafen.live.weather.forecast.apps.models.search;

public class SearchAddressEntity {

    public double latitude;
    public double longitude;
    public String address_name;
}
