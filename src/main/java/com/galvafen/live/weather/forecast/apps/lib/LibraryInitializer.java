package com.galvafen.live.weather.forecast.apps.lib;

import android.content.Context;

import com.utility.SharedPreference;

public class LibraryInitializer {

    /**
     * Counts the app's launches, which the exit prompt waits for.
     */
    public static void init(Context context) throws Exception {
        int launches = SharedPreference.getInt(context, AppSession.KEY_LAUNCH_COUNT, 0);
        SharedPreference.setInt(context, AppSession.KEY_LAUNCH_COUNT, launches + 1);
    }
}
