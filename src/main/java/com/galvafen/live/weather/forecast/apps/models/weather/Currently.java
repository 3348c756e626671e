package com.galvafen.live.weather.forecast.apps.models.weather;

/**
 * The weather reply's currently block: the same fields as an hour.
 */
public class Currently extends DataHour {
}
