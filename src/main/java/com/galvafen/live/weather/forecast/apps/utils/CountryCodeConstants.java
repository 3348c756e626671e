package com.galvafen.live.weather.forecast.apps.utils;

/**
 * The date patterns offered in the unit settings, in the order the system's pattern is matched
 * against them, and the countries that have local-city data (string local_cities_ + code).
 */
public interface CountryCodeConstants extends CountryCodes {
    String[] DATE_FORMATS = new String[]{"dd/MM/yyyy", "MM/dd/yyyy", "yyyy/MM/dd", "dd-MM-yyyy", "MM-dd-yyyy",
            "yyyy-MM-dd", "dd.MM.yyyy", "d MMM yyyy", "MMM d, yyyy", "EEE, d MMM yyyy"};
    String[] localCityCountryCodes = new String[]{"US", "GB", "VN", "IN"};
}
