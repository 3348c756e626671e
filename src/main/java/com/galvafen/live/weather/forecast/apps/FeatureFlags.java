package com.galvafen.live.weather.forecast.apps;

public final class FeatureFlags {

    /**
     * Parsed at run time, so these are not compile-time constants.
     */
    public static final boolean FLAG_ONE = Boolean.parseBoolean("false");
    public static final boolean FLAG_TWO = Boolean.parseBoolean("true");
    public static final boolean FLAG_THREE = Boolean.parseBoolean("false");

}
