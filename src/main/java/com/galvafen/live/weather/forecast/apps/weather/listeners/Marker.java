/*
 * An interface with no methods, so it serves only as a type tag.
 */
package com.galvafen.live.weather.forecast.apps.weather.listeners;

public interface Marker {
}
