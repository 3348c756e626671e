/*
 * Holds static, app-wide state reachable from any class: shared ad views, one fade animation, a
 * click counter, fragment tags, a debug flag and one dispatcher per event kind. Every field except
 * fadeAnimation is public and non-final, so any class can replace or reset it.
 */
package com.galvafen.live.weather.forecast.apps.weather;

import android.view.animation.AlphaAnimation;

import com.google.android.gms.ads.AdView;
import com.galvafen.live.weather.forecast.apps.weather.events.select.SelectDispatcher;
import com.galvafen.live.weather.forecast.apps.weather.events.complete.CompleteDispatcher;
import com.galvafen.live.weather.forecast.apps.weather.events.reset.ResetDispatcher;
import com.galvafen.live.weather.forecast.apps.weather.events.refresh.RefreshDispatcher;
import com.galvafen.live.weather.forecast.apps.weather.events.lifecycle.LifecycleDispatcher;

public class AppConstants {

    public static AdView pageBannerAdView,
            dialogBannerAdView,
            bannerAdView;

    /**
     * One animation instance that goes from full opacity to 0.2 alpha; any setting changed on it
     * applies to every view that starts it.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.2f);

    public static int clickCount = 0;

    /**
     * Each dispatcher is created once, when the class loads, so code that registers and code that
     * notifies through these fields share one dispatcher object per event kind.
     */
    public static LifecycleDispatcher lifecycleDispatcher = new LifecycleDispatcher();
    public static RefreshDispatcher refreshDispatcher = new RefreshDispatcher();
    public static SelectDispatcher selectDispatcher = new SelectDispatcher();
    public static ResetDispatcher resetDispatcher = new ResetDispatcher();
    public static CompleteDispatcher completeDispatcher = new CompleteDispatcher();

    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";

    public static String supportEmail = "support@weatherapp.example";

    public static boolean isDebug = false;
}
