package com.galvafen.live.weather.forecast.apps.models.search;

import java.util.List;

/**
 * The results of one search, with the text that was searched as key.
 */
public class SearchAddress {

    public List<SearchAddressEntity> results;
    public String key;
}
