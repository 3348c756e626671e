/*
 * Builds and shows three weather detail pop-ups: one for current conditions with the day's range,
 * one for extra current readings plus sunrise, sunset and moon phase from the first daily entry,
 * and one for a single day or hour. Each pop-up inflates its layout once, keeps the child views in
 * fields, and on later calls refills the same views and puts them into a newly created Dialog, so
 * an instance holds view state between calls and must be used from the UI thread. Values are
 * converted by unit choices read from two stores: PreferenceHelper holds the temperature scale and
 * clock format, and SharedPreference holds the wind, pressure and precipitation units.
 * Temperatures are shown as stored when the Fahrenheit flag is set and pass through
 * fahrenheitToCelsius otherwise. The first two methods catch every exception, so bad data means no
 * dialog appears, while showHourlyItem has no catch and lets errors reach its caller.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.Precipitation;
import com.galvafen.live.weather.forecast.apps.models.Pressure;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.galvafen.live.weather.forecast.apps.models.weather.Currently;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.models.weather.DataHour;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * Holds one lazily inflated view tree per dialog kind. The fields outlive each call, so a second
 * call reuses and overwrites the views that the first call filled.
 */
public class WeatherDetailDialogs {

    // region Currently dialog views
    private View currentView;
    /**
     * Children of the currently layout, looked up once right after inflation and rewritten on
     * every showCurrently call.
     */
    private TextView currentDate, currentHour, currentTemperature, currentTemperatureUnit,
            currentMaxTemperature, currentMinTemperature, currentWind, currentRainProbability, currentSummary;
    private ImageView currentSummaryIcon, currentCloseButton;
    private View currentContainer;

    // endregion

    // region Weather detail dialog views
    private View weatherView;
    /**
     * Children of the detail layout. weatherFeelsLike is bound to the tvWillHome id and receives
     * the apparent temperature.
     */
    private TextView weatherHumidity, weatherChanceOfRain, weatherPrecipitation, weatherFeelsLike,
            weatherSunrise, weatherDewPoint, weatherCloudCover, weatherUvIndex, weatherPressure,
            weatherSunset, weatherMoonPhases;
    private ImageView weatherHomeIcon, weatherMoonIcon, weatherCloseButton;

    /**
     * Looked up in showHourlyItem and written only in its hour branch, where it gets "F" or "C".
     */
    TextView itemTemperatureUnit;
    // endregion

    // region day/hour detail dialog views
    private View itemView;
    /**
     * Children of the day/hour layout, shared by both branches of showHourlyItem. itemWindChill
     * shows apparent temperature, and itemDate receives either a day name or a formatted date
     * depending on the branch.
     */
    TextView itemSummary, itemTime, itemDate, itemHumidity, itemChanceOfRain,
            itemPrecipitation, itemWindSpeed, itemWindChill, itemDewPoint,
            itemCloudCover, itemPressure, itemTemperature, itemMinTemperature, itemMaxTemperature,
            itemWindBearing, itemOzone, itemDay, itemUvIndex, itemMoonPhases;
    ImageView itemIcon;
    /**
     * Toggled per branch: the day branch shows the min/max layout and hides the single
     * temperature, and the hour branch does the reverse.
     */
    LinearLayout itemTemperatureLayout, itemMinMaxLayout;
    View itemCloseButton;
    // endregion

    public void showCurrently(Context context, Currently currently, int timezoneOffset, DataDay data) {
        // Inflates with a null parent only on the first call and caches the children. Every later
        // call skips this block and reuses the same tree, filling it from currently for the live
        // readings and from data for the day's min and max.
        if (currentView == null) {
            currentView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            currentDate = currentView.findViewById(R.id.tvDate);
            currentHour = currentView.findViewById(R.id.tvHour);
            currentTemperature = currentView.findViewById(R.id.tvTemperature);
            currentTemperatureUnit = currentView.findViewById(R.id.tvTypeTemperature);
            currentMaxTemperature = currentView.findViewById(R.id.tvMaxTemperature);
            currentMinTemperature = currentView.findViewById(R.id.tvMinTemperature);
            currentRainProbability = currentView.findViewById(R.id.tv_rain_probability);
            currentWind = currentView.findViewById(R.id.tvWind);
            currentSummary = currentView.findViewById(R.id.tvSummary);
            currentSummaryIcon = currentView.findViewById(R.id.iv_summary);
            currentCloseButton = currentView.findViewById(R.id.iv_close_dialog);
            currentContainer = currentView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // A reused tree still sits inside the content frame of the previous dialog, and
            // setContentView rejects a view that already has a parent. Emptying that old frame
            // detaches it so the new dialog can take it.
            if (currentView.getParent() != null) {
                ((ViewGroup) currentView.getParent()).removeAllViews();
            }
            // The icon code picks the drawable, but any summary containing "Humid"
            // (case-sensitive) overrides it with the humidity icon. A null summary throws here and
            // the outer catch ends the call with no dialog.
            int currIcon = WeatherUtils.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                currIcon = R.drawable.humidity;
            }

            currentSummaryIcon.setImageResource(currIcon);
            currentDate.setText(DateFormatter.formatCurrentDate(context, timezoneOffset));
            // The 12-hour flag picks the pattern. In standard pattern syntax HH:mm renders 14:05,
            // and hh:mm a renders 02:05 followed by the locale's AM/PM marker.
            if (!is12HourFormat(context)) {
                currentHour.setText(DateFormatter.formatCurrentTime(timezoneOffset, "HH:mm"));
            } else {
                currentHour.setText(DateFormatter.formatCurrentTime(timezoneOffset, "hh:mm a"));
            }

            currentSummary.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), context));

            // In Fahrenheit the stored values are only rounded, so 71.6 shows 72. The unit letter
            // is set in the same branch, so it always matches the numbers.
            if (isFahrenheit(context)) {
                currentTemperature.setText("" + Math.round(currently.getTemperature()));
                currentMinTemperature.setText("" + Math.round(data.getTemperatureMin()));
                currentMaxTemperature.setText("" + Math.round(data.getTemperatureMax()));
                currentTemperatureUnit.setText("F");
            } else {

                // A current Celsius value from 1 to 9 gets a leading zero, so a value rounding to
                // 7 shows "07". A value of 0, a negative value such as -3, and any value of 10 or
                // more are shown unpadded. The single & evaluates both sides but acts as a plain
                // boolean and. Min and max are never padded.
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    currentTemperature.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    currentTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }

                currentMinTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(data.getTemperatureMin())));
                currentMaxTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(data.getTemperatureMax())));
                currentTemperatureUnit.setText("C");
            }

            // Builds "(type) N%": the precipitation type text in brackets, a space, then the
            // probability times 100 cut toward zero. "0.25" gives "(type) 25%", and "0.257" gives
            // 25, not 26. A null probability is parsed as "0".
            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain
                    .append("(")
                    .append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()))
                    .append(")");
            try {
                chanceOfRain.append(" ");
                int chancePercent =
                        (int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100);
                chanceOfRain.append(chancePercent);
            } catch (NumberFormatException e) {
                // Non-numeric probability text ends up here after the space has already been
                // appended, so the chance is reported as 0 percent.
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");

            currentRainProbability.setText(chanceOfRain.toString().trim());
            StringBuilder wind = new StringBuilder();
            // The wind unit is read again for each comparison, with Kmh as the default, so an
            // unset preference shows km. A stored value matching none of the four enum names falls
            // to the last branch, which prints the stored speed rounded with the mile label and no
            // conversion.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))))
                        .append(" ").append(context.getString(R.string.distance_km));


            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))))
                        .append(" ").append(context.getString(R.string.distance_ms));


            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed()))))
                        .append(" ").append(context.getString(R.string.distance_knot));

            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))))
                        .append(" ").append(context.getString(R.string.distance_fts));

            } else {
                wind.append(String.valueOf(Math.round(currently.getWindSpeed())))
                        .append(" ").append(context.getString(R.string.distance_mi));

            }
            // The direction text derived from the bearing is appended after one more space. The
            // builder is passed straight to setText as a CharSequence.
            currentWind.setText(wind.append(" ").append(WeatherUtils.getWindDirection(currently.getWindBearing(), context)));


            // A new Dialog is built on every call while the view tree is shared, so only the
            // latest dialog holds the view.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentView);
            dialog.show();
            // Copies the window's current attributes so that only size and placement change: full
            // width, height wrapped to the content, centred.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // The listener is replaced on every call, so the close button dismisses the dialog
            // created by this call. Errors from dismiss are logged, not thrown.
            currentCloseButton.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            });
        } catch (Exception e) {
            // Any failure above, including null model fields or unparseable text, lands here and
            // only prints a stack trace. If it happened before show(), the user sees nothing.
            e.printStackTrace();
        }

    }

    /**
     * Shows humidity, cloud cover, dew point, feels-like, precipitation, pressure, UV and rain
     * chance from currently. Sunrise, sunset and moon phase come from index 0 of entity's daily
     * data, with times shifted by timezoneOffset.
     */
    public void showWeatherDetail(Context context, WeatherEntity entity, Currently currently, int timezoneOffset) {
        // Uses the same lazy inflation as showCurrently, with its own tree, so the two dialogs
        // never share views.
        if (weatherView == null) {
            weatherView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            weatherHumidity = weatherView.findViewById(R.id.tvHumidity);
            weatherChanceOfRain = weatherView.findViewById(R.id.tv_chance_of_rain);
            weatherPrecipitation = weatherView.findViewById(R.id.tvPrecipitation);
            weatherFeelsLike = weatherView.findViewById(R.id.tvWillHome);
            weatherSunrise = weatherView.findViewById(R.id.tvSunrise);
            weatherDewPoint = weatherView.findViewById(R.id.tvDewPoint);
            weatherCloudCover = weatherView.findViewById(R.id.tvCloudCover);
            weatherUvIndex = weatherView.findViewById(R.id.tv_uv_index);
            weatherPressure = weatherView.findViewById(R.id.tvPressure);
            weatherSunset = weatherView.findViewById(R.id.tvSunset);
            weatherMoonPhases = weatherView.findViewById(R.id.tv_moon_phases);
            weatherHomeIcon = weatherView.findViewById(R.id.ivWeatherHome);
            weatherMoonIcon = weatherView.findViewById(R.id.iv_moon_phases);
            weatherCloseButton = weatherView.findViewById(R.id.iv_close_dialog);
        }
        try {
            // Detaches the reused tree from any earlier dialog before refilling it, for the same
            // setContentView reason as in showCurrently.
            if (weatherView.getParent() != null) {
                ((ViewGroup) weatherView.getParent())
                        .removeAllViews();
            }
            int currIcon = WeatherUtils.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                currIcon = R.drawable.humidity;
            }
            // Cloud cover and humidity are fractions scaled to percent and rounded, so 0.456
            // becomes "46%". This dialog puts no space before the percent sign.
            weatherCloudCover.setText((Math.round(currently.getCloudCover() * 100.0)) + "%");
            weatherHomeIcon.setImageResource(currIcon);
            weatherHumidity.setText((Math.round(currently.getHumidity() * 100.0)) + "%");
            // Dew point and apparent temperature follow the scale flag. This dialog writes no unit
            // letter, so the number alone shows.
            if (isFahrenheit(context)) {
                weatherDewPoint.setText(String.valueOf(Math.round(currently.getDewPoint())));
                weatherFeelsLike.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                weatherDewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                weatherFeelsLike.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }

            // Allows up to six decimals with at least one integer digit and no trailing zeros.
            // 0.0123 prints "0.0123", 2.0 prints "2", and 0.00000049 rounds away to "0".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");

            // Millimetres are the default. Any other stored value, not only the inch name, shows
            // the stored intensity unchanged with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                weatherPrecipitation.setText((decimalFormat.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " +
                        context.getString(R.string.unit_mm)));
            } else {
                weatherPrecipitation.setText((decimalFormat.format(currently.getPrecipIntensity()) + " " +
                        context.getString(R.string.unit_in)));
            }
            // The pressure unit defaults to mbar. mmHg and inHg are converted first, while hPa and
            // mbar both print the stored value and differ only in label. Every result is rounded
            // to a whole number, so an inHg result of 30.12 shows 30.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {
                weatherPressure.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(currently.getPressure()))) + " " +
                        context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                weatherPressure.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(currently.getPressure()))) + " " +
                        context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.hPa.toString())) {
                weatherPressure.setText(String.valueOf(Math.round(currently.getPressure())) + " " +
                        context.getString(R.string.unit_hPa));
            } else weatherPressure.setText(String.valueOf(Math.round(currently.getPressure())) + " " +
                    context.getString(R.string.unit_mbar));


            // The number is cut toward zero while the description gets the full double. An index
            // of 5.8 therefore shows 5 next to the description chosen for 5.8.
            int uvIndex = (int) currently.getUvIndex();
            String uv = WeatherUtils.getUvIndexDescription(context, currently.getUvIndex());
            weatherUvIndex.setText(uvIndex + " (" + uv + ")");

            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain
                    .append("(")
                    .append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()))
                    .append(")");

            try {
                chanceOfRain.append(" ");
                int chancePercent =
                        (int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100);
                chanceOfRain.append(chancePercent);
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }
            chanceOfRain.append("%");
            weatherChanceOfRain.setText(chanceOfRain.toString().trim());
            // Sunrise and sunset are seconds from the first daily entry. Multiplying by 1000L
            // gives milliseconds in long arithmetic. An empty daily list throws here, and the
            // outer catch logs it with no dialog shown.
            if (!is12HourFormat(context)) {
                weatherSunrise.setText(DateFormatter.formatTime((entity.getDaily().getData().get(0).getSunriseTime()) * 1000L, timezoneOffset, "HH:mm"));
                weatherSunset.setText(DateFormatter.formatTime((entity.getDaily().getData().get(0).getSunsetTime()) * 1000L, timezoneOffset, "HH:mm"));
            } else {
                weatherSunrise.setText(DateFormatter.formatTime((entity.getDaily().getData().get(0).getSunriseTime()) * 1000L, timezoneOffset, "hh:mm a"));
                weatherSunset.setText(DateFormatter.formatTime((entity.getDaily().getData().get(0).getSunsetTime()) * 1000L, timezoneOffset, "hh:mm a"));
            }
            // The moon phase is stored as text and parsed twice, once for the name and once for
            // the icon. Non-numeric or null text throws, and the outer catch logs it.
            weatherMoonPhases.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase()), context));
            weatherMoonIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));

            // The dialog is built and sized as in showCurrently: a new Dialog around the shared
            // tree, full width, wrapped height, centred.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherView);
            dialog.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            weatherCloseButton.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                } catch (Exception err) {
                    DebugLog.loge(err);
                }
            });
        } catch (Exception err) {
            // Failures here go to DebugLog.loge, whereas showCurrently prints the stack trace.
            DebugLog.loge(err);
        }
    }

    /**
     * Fills the shared item dialog from day when it is non-null, ignoring hour, and from hour
     * otherwise. offset shifts every formatted time, timezone is used only for the day name, and
     * moonPhase only in the hour branch. With no try block, null fields and parse errors propagate
     * to the caller, and any that occur before show() leave no dialog on screen.
     */
    public void showHourlyItem(Context context,
                               DataDay day,
                               DataHour hour,
                               int offset,
                               String timezone,
                               String moonPhase) {
        // Inflates and caches the item layout on the first call only. Later calls, day or hour,
        // reuse the same views.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);

            itemSummary = itemView.findViewById(R.id.tv_summary_item);
            itemTime = itemView.findViewById(R.id.tvTimeHour);

            itemDate = itemView.findViewById(R.id.tvDateHourly);
            itemHumidity = itemView.findViewById(R.id.tvHumidity);
            itemChanceOfRain = itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitation = itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeed = itemView.findViewById(R.id.tvWidSpeed);
            itemWindChill = itemView.findViewById(R.id.tvWillChill);
            itemDewPoint = itemView.findViewById(R.id.tvDewPoint);
            itemCloudCover = itemView.findViewById(R.id.tvCloudCover);
            itemPressure = itemView.findViewById(R.id.tvPressure);
            itemIcon = itemView.findViewById(R.id.ivWeather);
            itemTemperature = itemView.findViewById(R.id.tvTemperature);
            itemMinTemperature = itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperature = itemView.findViewById(R.id.tvMaxTemperature);
            itemWindBearing = itemView.findViewById(R.id.tvWindDrect);
            itemDay = itemView.findViewById(R.id.tvDay);
            itemTemperatureUnit = itemView.findViewById(R.id.tvTypeTemperature);
            itemTemperatureLayout = itemView.findViewById(R.id.llTemperature);
            itemMinMaxLayout = itemView.findViewById(R.id.llMinMaxTemperature);
            itemOzone = itemView.findViewById(R.id.tv_ozone);

            itemUvIndex = itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhases = itemView.findViewById(R.id.tv_moon_phases);
            itemCloseButton = itemView.findViewById(R.id.iv_close_dialog);
        }

        // Allows five decimals here against six in showWeatherDetail, so 0.0000123 prints
        // "0.00001".
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");

        // This fallback icon survives only when both day and hour are null. In that case no other
        // view is written, and the reused tree keeps the previous call's values.
        int itemRes = R.drawable.ic_cloudy_max;
        if (day != null) {
            // Visibility is set explicitly in both branches because the tree is reused. A day
            // dialog must undo whatever an earlier hour dialog made visible.
            itemDay.setVisibility(View.VISIBLE);
            itemTemperatureLayout.setVisibility(View.GONE);
            itemMinMaxLayout.setVisibility(View.VISIBLE);
            if (isFahrenheit(context)) {

                // For a day, the wind-chill field shows the maximum apparent temperature, while
                // the hour branch shows that hour's apparent temperature.
                itemWindChill
                        .setText(String.valueOf(Math.round(day.getApparentTemperatureMax())));
                itemDewPoint.setText(String.valueOf(Math.round(day.getDewPoint())));
                itemMaxTemperature.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                itemMinTemperature.setText(String.valueOf(Math.round(day.getTemperatureMin())));
            } else {

                itemWindChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
                itemDewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));
                itemMaxTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
                itemMinTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
            }
            // Uses the same millimetre default and inch fallback as the detail dialog, but
            // formatted with five decimals.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT",
                    Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                itemPrecipitation.setText((decimalFormat.format(WeatherUtils.inchToMillimeter(day.getPrecipIntensity())) + " " +
                        context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitation.setText((decimalFormat.format(day.getPrecipIntensity()) + " " +
                        context.getString(R.string.unit_in)));
            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {
                itemPressure.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(day.getPressure()))) + " " +
                        context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                itemPressure.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(day.getPressure()))) + " " +
                        context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.hPa.toString())) {
                itemPressure.setText(String.valueOf(Math.round(day.getPressure())) + " " +
                        context.getString(R.string.unit_hPa));
            } else itemPressure.setText(String.valueOf(Math.round(day.getPressure())) + " " +
                    context.getString(R.string.unit_mbar));

            // Uses the same wind unit choice as showCurrently, with Kmh as the default and the
            // mile label for unknown values. The text is built by string concatenation instead of
            // a builder.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToKmh(day.getWindSpeed())) + " " +
                        context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToMs(day.getWindSpeed())) + " " +
                        context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToKnot(day.getWindSpeed())) + " " +
                        context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToFts(day.getWindSpeed())) + " " +
                        context.getString(R.string.distance_fts));
            } else itemWindSpeed.setText(Math.round(day.getWindSpeed()) + " " +
                    context.getString(R.string.distance_mi));


            // The number is cut toward zero while the description gets the full double value.
            int uvIndex = (int) day.getUvIndex();
            String uv = WeatherUtils.getUvIndexDescription(context, day.getUvIndex());
            itemUvIndex.setText(uvIndex + " (" + uv + ")");
            // Day and hour percentages put a space before the sign, so 0.456 shows "46 %".
            itemCloudCover
                    .setText(String.valueOf(Math.round(day.getCloudCover() * 100.0)) + " " + "%");
            // The day name goes into the date field, and itemDay, although visible, is cleared.
            // The time uses WeatherUtils.getTimePattern rather than reading the 12-hour flag here.
            String dayName = WeatherUtils.getDayName(day.getTime(), timezone, context);
            itemSummary.setText(WeatherUtils.getLocalizedSummary(day.getSummary(), context));
            itemDay.setText("");
            itemDate.setText(dayName);
            itemTime.setText(DateFormatter.formatTime(day.getTime() * 1000L, offset, WeatherUtils.getTimePattern(context)));
            itemHumidity.setText(String.valueOf(Math.round(day.getHumidity() * 100.0)) + " " + "%");
            // The single temperature is hidden as well as its layout, so the hour branch has to
            // make both visible again.
            itemTemperature.setVisibility(View.GONE);

            itemWindBearing.setText(WeatherUtils.getWindDirection(day.getWindBearing(), context));
            // A day uses its own moon phase. The hourly branch uses moonPhase instead, which
            // must be numeric text.
            itemMoonPhases.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), context));


            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain
                    .append("(")
                    .append(WeatherUtils.getPrecipTypeText(context, day.getPrecipType()))
                    .append(")");

            try {
                chanceOfRain.append(" ");
                int chancePercent =
                        (int) (Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100);
                chanceOfRain.append(chancePercent);
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }

            chanceOfRain.append("%");

            itemChanceOfRain.setText(chanceOfRain.toString().trim());
            // Ozone is written as stored, without rounding, followed by the Dobson unit label.
            itemOzone.setText(day.getOzone() + " " +
                    context.getString(R.string.unit_dobson));
            // The icon is chosen last so the "Humid" override wins. A null summary throws earlier,
            // in getLocalizedSummary's caller chain or here, and propagates out with no dialog
            // shown.
            itemRes = WeatherUtils.getWeatherIcon(day.getIcon());
            if (day.getSummary().contains("Humid")) {
                itemRes = R.drawable.humidity;
            }

        } else if (hour != null) {

            // Reverses the day branch's choices: the date line loses itemDay, the single
            // temperature with its unit letter is shown, and min/max is hidden.
            itemDay.setVisibility(View.GONE);
            itemTemperatureLayout.setVisibility(View.VISIBLE);
            itemTemperature.setVisibility(View.VISIBLE);
            itemMinMaxLayout.setVisibility(View.GONE);
            // Only this branch writes the unit letter next to the temperature.
            if (isFahrenheit(context)) {

                itemDewPoint.setText(String.valueOf(Math.round(hour.getDewPoint())));
                itemWindChill.setText(String.valueOf(Math.round(hour.getApparentTemperature())));
                itemTemperature.setText(String.valueOf(Math.round(hour.getTemperature())));
                itemTemperatureUnit.setText("F");
            } else {

                itemDewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
                itemWindChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));

                itemTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
                itemTemperatureUnit.setText("C");
            }
            // Uses the same pressure rule as elsewhere: mmHg and inHg are converted, hPa and the
            // mbar default print the stored value, and all are rounded.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {
                itemPressure.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(hour.getPressure()))) + " " +
                        context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                itemPressure.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(hour.getPressure()))) + " " +
                        context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.hPa.toString())) {
                itemPressure.setText(String.valueOf(Math.round(hour.getPressure())) + " " +
                        context.getString(R.string.unit_hPa));
            } else itemPressure.setText(String.valueOf(Math.round(hour.getPressure())) + " " +
                    context.getString(R.string.unit_mbar));

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT",
                    Precipitation.mm.toString())
                    .equals(Precipitation.mm.toString())) {
                itemPrecipitation.setText(decimalFormat.format(WeatherUtils.inchToMillimeter(hour.getPrecipIntensity())) + " " +
                        context.getString(R.string.unit_mm));
            } else {
                itemPrecipitation.setText(decimalFormat.format(hour.getPrecipIntensity()) + " " +
                        context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Kmh.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToKmh(hour.getWindSpeed())) + " " +
                        context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Ms.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToMs(hour.getWindSpeed())) + " " +
                        context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Knot.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToKnot(hour.getWindSpeed())) + " " +
                        context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equals(WindSpeed.Fts.toString())) {
                itemWindSpeed.setText(Math.round(WeatherUtils.mphToFts(hour.getWindSpeed())) + " " +
                        context.getString(R.string.distance_fts));
            } else itemWindSpeed.setText(Math.round(hour.getWindSpeed()) + " " +
                    context.getString(R.string.distance_mi));


            int uvIndex = (int) hour.getUvIndex();
            String uv = WeatherUtils.getUvIndexDescription(context, hour.getUvIndex());
            itemUvIndex.setText(uvIndex + " (" + uv + ")");
            // Hour times read the 12-hour flag directly, choosing HH:mm or hh:mm a.
            if (!is12HourFormat(context)) {
                itemTime.setText(DateFormatter.formatTime(hour.getTime() * 1000L, offset, "HH:mm"));
            } else {
                itemTime.setText(DateFormatter.formatTime(hour.getTime() * 1000L, offset, "hh:mm a"));

            }
            itemSummary.setText(WeatherUtils.getLocalizedSummary(hour.getSummary(), context));
            // The date comes from the hour's timestamp in seconds, times 1000L to give
            // milliseconds, shifted by offset.
            itemDate.setText(DateFormatter.formatLocalizedDate(context, hour.getTime() * 1000L, offset));
            itemCloudCover.setText(String.valueOf(Math.round(hour.getCloudCover() * 100.0)) + " " + "%");
            itemHumidity.setText(String.valueOf(Math.round(hour.getHumidity() * 100.0)) + " " + "%");
            itemWindBearing.setText(WeatherUtils.getWindDirection(hour.getWindBearing(), context));
            // moonPhase is parsed only here. Null or non-numeric text throws out of the method
            // before the dialog is shown.
            itemMoonPhases.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain
                    .append("(")
                    .append(WeatherUtils.getPrecipTypeText(context, hour.getPrecipType()))
                    .append(")");

            try {
                chanceOfRain.append(" ");
                int chancePercent =
                        (int) (Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100);
                chanceOfRain.append(chancePercent);
            } catch (NumberFormatException e) {
                chanceOfRain.append(" 0");
            }

            chanceOfRain.append("%");

            itemChanceOfRain.setText(chanceOfRain.toString().trim());

            itemOzone.setText(hour.getOzone() + " " +
                    context.getString(R.string.unit_dobson));
            itemRes = WeatherUtils.getWeatherIcon(hour.getIcon());
            if (hour.getSummary().contains("Humid")) {
                itemRes = R.drawable.humidity;
            }


        }

        // Applied after the branches so the chosen icon, or the fallback when both inputs are
        // null, is set in every case.
        itemIcon.setImageResource(itemRes);

        // Here the tree is detached after it is filled rather than before. Either order works
        // because only setContentView needs the view to have no parent.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }

        // The dialog is built and sized as in the other two methods: full width, wrapped height,
        // centred.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // The listener is replaced on every call, so the close button targets the dialog just
        // created.
        itemCloseButton.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    /**
     * Dismisses the dialog and logs any exception instead of letting it escape the click handler.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * True only when the stored string is "true" in any letter case. Null or any other text gives
     * false, so Celsius is the default. The flag is read on every call, so a changed preference
     * applies to the next dialog.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    /**
     * Uses the same parse rule: only "true" in any case selects the hh:mm a pattern, and anything
     * else keeps the 24-hour HH:mm pattern.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
