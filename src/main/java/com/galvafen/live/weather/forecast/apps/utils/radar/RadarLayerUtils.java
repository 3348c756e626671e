package com.galvafen.live.weather.forecast.apps.utils.radar;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Precipitation;
import com.galvafen.live.weather.forecast.apps.models.Pressure;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.utility.SharedPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The radar page's layers. A type is the name of a RadarMetric; an empty or unknown type is the
 * default layer. Each layer has the page's overlay name and shows values in the unit chosen in
 * the unit settings.
 */
public class RadarLayerUtils {

    public enum RadarMetric {
        RAIN("rain", R.string.precip_rain),
        TEMPERATURE("temp", R.string.lbl_radar_temperature),
        WIND("wind", R.string.lbl_radar_wind),
        CLOUDS("clouds", R.string.lbl_radar_clouds),
        PRESSURE("pressure", R.string.lbl_pressure);

        final String overlay;
        final int title;

        RadarMetric(String overlay, int title) {
            this.overlay = overlay;
            this.title = title;
        }
    }

    public static final String DEFAULT_TYPE = RadarMetric.RAIN.toString();

    public static String getTypeTitle(Context context, String type) {
        return context.getString(toMetric(type).title);
    }

    public static String getOverlayName(String type) {
        return toMetric(type).overlay;
    }

    /**
     * The page's name of the chosen unit for that layer; "" where the layer has no unit or the
     * page lacks the chosen one.
     */
    public static String getMetricName(Context context, String type) {
        switch (toMetric(type)) {
            case TEMPERATURE:
                return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context)) ? "°F" : "°C";
            case WIND:
                switch (WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))) {
                    case Mph: return "mph";
                    case Ms: return "m/s";
                    case Knot: return "kt";
                    case Kmh: return "km/h";
                    default: return "";
                }
            case RAIN:
                return SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                        .equals(Precipitation.in.toString()) ? "in" : "mm";
            case PRESSURE:
                String pressure = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
                return pressure.equals(Pressure.mmHg.toString()) || pressure.equals(Pressure.inHg.toString()) ? pressure : "hPa";
            default:
                return "";
        }
    }

    /**
     * The page address's "&metric=" part, or "" for a layer without a unit.
     */
    public static String getMetricParam(Context context, String type) {
        String metric = getMetricName(context, type);
        try {
            return metric.isEmpty() ? "" : "&metric=" + URLEncoder.encode(metric, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static RadarMetric toMetric(String type) {
        for (RadarMetric metric : RadarMetric.values()) {
            if (metric.toString().equalsIgnoreCase(type)) {
                return metric;
            }
        }
        return RadarMetric.RAIN;
    }
}
