/*
 * One entry of a reverse-geocoding reply: the address as a single line, plus its named components.
 */
package com.galvafen.live.weather.forecast.apps.models.CurrentLocation;

import java.util.ArrayList;

public class AddressLocation {

    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
