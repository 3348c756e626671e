package com.galvafen.live.weather.forecast.apps.lib;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ads SDK before the first banner loads.
 */
public class LibraryInitializer {

    public static void init(Context context) throws Exception {
        MobileAds.initialize(context.getApplicationContext());
    }
}
