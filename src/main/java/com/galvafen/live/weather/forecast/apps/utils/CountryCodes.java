/*
 * Two constant arrays of uppercase two-letter country codes, exposed as implicitly public static
 * final interface fields.
 */
package com.galvafen.live.weather.forecast.apps.utils;

public interface CountryCodes {
    String[] limitedCountryCodes = new String[]{"BS", "BZ", "KY", "PW", "US"};
    String[] countryCodes = new String[]{"GB", "US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM"};
}
