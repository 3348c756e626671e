/*
 * Keeps the geocoding results in reply order; the list starts empty, and getResults returns that
 * same list, not a copy.
 */
package com.galvafen.live.weather.forecast.apps.models.CurrentLocation;

import java.util.ArrayList;

/**
 * Reverse-geocoding reply: {results: [{formatted_address, address_components}]}.
 */
public class CurrentLocation {

    private ArrayList<AddressLocation> results = new ArrayList<>();

    public ArrayList<AddressLocation> getResults() {
        return results;
    }
}
