/*
 * Maps a weather icon name to a widget background drawable resource id with a single string
 * switch.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import com.galvafen.live.weather.forecast.apps.R;

public class WeatherBackgrounds {
    /**
     * A null name gives the default background. Any unlisted name, such as "hail" or a different
     * case such as "Rain", falls back to the partly-cloudy-day background, so the two fallbacks
     * differ.
     */
    public static int getWidgetBackground(String icon){
        if (icon == null){
            return R.drawable.default_bg_widget;
        }
        int background = R.drawable.partly_cloudy_day_widget_bg;

            // Matching uses String.equals, so names must be lowercase and hyphenated exactly as in
            // the cases. The "partly-cloudy-day" case assigns the same value that the fallback
            // already holds.
            switch (icon) {
                case "clear-day":
                    background = R.drawable.clear_day_widget_bg;
                    break;
                case "clear-night":
                    background = R.drawable.clear_night_widget_bg;
                    break;
                case "wind":
                    background = R.drawable.wind_widget_bg;
                    break;
                case "fog":
                    background = R.drawable.fog_widget_bg;
                    break;
                case "cloudy":
                    background = R.drawable.cloudy_widget_bg;
                    break;
                case "partly-cloudy-day":
                    background = R.drawable.partly_cloudy_day_widget_bg;
                    break;
                case "partly-cloudy-night":
                    background = R.drawable.partly_cloudy_night_widget_bg;
                    break;
                case "sleet":
                    background = R.drawable.sleet_widget_bg;
                    break;
                case "snow":
                    background = R.drawable.snow_widget_bg;
                    break;
                case "rain":
                    background = R.drawable.rain_widget_bg;
                    break;
                case "night":
                    background = R.drawable.night_widget_bg;
                    break;
            }

        return background;
    }
}
