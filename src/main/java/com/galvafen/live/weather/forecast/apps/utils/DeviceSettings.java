package com.galvafen.live.weather.forecast.apps.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * The device's location state.
 */
public class DeviceSettings {

    private static final DeviceSettings instance = new DeviceSettings();

    public static DeviceSettings getInstance() {
        return instance;
    }

    /**
     * True when GPS or the network location provider is on.
     */
    public boolean isLocationEnabled(Context context) {
        return WeatherUtils.isLocationServiceEnabled(context);
    }

    /**
     * True when the app may read the location now: permission granted and location on.
     */
    public boolean hasLocationAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && isLocationEnabled(context);
    }
}
