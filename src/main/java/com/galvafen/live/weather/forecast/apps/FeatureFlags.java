/*
 * Boolean switches parsed from string constants: pro version off, ads on, and the enabled flag
 * off.
 */
package com.galvafen.live.weather.forecast.apps;

public final class FeatureFlags {

    public static final boolean PRO_VERSION = Boolean.parseBoolean("false");
    public static final boolean ADS_ENABLED = Boolean.parseBoolean("true");
    public static final boolean enabled = Boolean.parseBoolean("false");

}
