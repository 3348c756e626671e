/*
 * Builds the card from an inflated layout whose views ButterKnife binds in show, fills it from the
 * first day of daily data, and adds it to the window manager as a full-screen overlay. The card
 * stays until dismiss removes the window and unbinds the views. The outside picture, the got-it
 * button, the details button and the settings link all end in dismiss; the last two start
 * MainActivity first.
 */
package com.galvafen.live.weather.forecast.apps.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.utils.DateFormatter;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.TimeZone;

/**
 * Today's weather of a place as a card over other apps (overlay permission), shown once a day by
 * GetDataNewsService. The feature is turned off from the app's settings, which the card links to.
 */
public class WeatherNewsDialog {

  /**
   * These views are valid only between ButterKnife.bind in show and unbind in dismiss or in a
   * failed show.
   */
  @BindView(R.id.iv_background_weather_news) ImageView ivBackgroundWeatherNews;
  @BindView(R.id.tv_address_name) TextView tvAddressName;
  @BindView(R.id.tvDate) TextView tvDate;
  @BindView(R.id.tvHour) TextView tvHour;
  @BindView(R.id.tvHourType) TextView tvHourType;
  @BindView(R.id.tv_temp_min) TextView tvTempMin;
  @BindView(R.id.tv_temp_min_unit) TextView tvTempMinUnit;
  @BindView(R.id.tv_temp_max) TextView tvTempMax;
  @BindView(R.id.tv_temp_max_unit) TextView tvTempMaxUnit;
  @BindView(R.id.ivPrecipType) ImageView ivSummary;
  @BindView(R.id.tvSummary) TextView tvSummary;
  @BindView(R.id.tvWind) TextView tvWind;
  @BindView(R.id.tv_rain_probability) TextView tvRainProbability;
  @BindView(R.id.tvMaxTemperature) TextView tvMaxTemperature;
  @BindView(R.id.tvMinTemperature) TextView tvMinTemperature;
  @BindView(R.id.tv_link_app_settings) TextView tvLinkToAppSettings;
  @BindView(R.id.ll_ads_weather_news) LinearLayout llAdsWeatherNews;
  @BindView(R.id.ll_turn_off_feature) LinearLayout llTurnOffFeature;
  @BindView(R.id.ll_content_news) LinearLayout llContentNews;
  @BindView(R.id.container_weather_news) CardView containerWeatherNews;
  @BindView(R.id.rl_container) RelativeLayout rlContainer;

  private final Context context;
  private final WindowManager windowManager;
  /**
   * Set when show inflates the layout, and cleared when the window is removed or could not be
   * added; dismiss does nothing while it is null, so repeated calls are harmless.
   */
  private View rootView;
  private Unbinder unbinder;

  public WeatherNewsDialog(Context context) {
    // Views inflated from a service context get the app theme through this wrapper; the window
    // manager comes from the unwrapped context.
    this.context = new ContextThemeWrapper(context, R.style.AppTheme);
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * Fills the card with the place's day and adds it over the screen; it counts as today's showing.
   */
  public void show(Address address, WeatherEntity weather) {
    rootView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_news, null);
    unbinder = ButterKnife.bind(this, rootView);
    bindWeather(address, weather);
    // The link to the settings is described on the first ten showings only
    if (WeatherNewsHelper.canShowTurnOffDescription(context)) {
      WeatherNewsHelper.increaseTurnOffCount(context);
      llTurnOffFeature.setVisibility(View.VISIBLE);
    } else {
      llTurnOffFeature.setVisibility(View.GONE);
    }
    // The window is full-screen and not focusable, so key input goes to the window behind while
    // the card takes the touches; TYPE_APPLICATION_OVERLAY is used from API 26 on.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    try {
      windowManager.addView(rootView, params);
      // Today is recorded only after the window was added, so a card that failed to appear does
      // not count.
      WeatherNewsHelper.markShownToday(context);
    } catch (Exception e) {
      // no overlay permission any more
      DebugLog.loge(e);
      unbinder.unbind();
      rootView = null;
    }
  }

  private void bindWeather(Address address, WeatherEntity weather) {
    // The device's offset is the fallback when the reply's offset is missing or not a number.
    int offsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis());
    try {
      // Converts hours to ms: an offset of "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms, which
      // DateFormatter receives for the shown date and time.
      offsetMs = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
    } catch (Exception ignored) {
    }
    // The first entry of daily.data is the day shown; an empty list throws here, before anything
    // is added to the screen.
    DataDay today = weather.getDaily().getData().get(0);
    boolean fahrenheit = WeatherUtils.isTemperatureFahrenheit(context);

    tvAddressName.setText(address.getFormatted_address());
    tvDate.setText(DateFormatter.formatCurrentDate(context, offsetMs));
    if (WeatherUtils.is12HourFormat(context)) {
      tvHour.setText(DateFormatter.formatCurrentTime(offsetMs, "hh:mm"));
      tvHourType.setText(DateFormatter.formatCurrentTime(offsetMs, "a"));
    } else {
      tvHour.setText(DateFormatter.formatCurrentTime(offsetMs, "HH:mm"));
      tvHourType.setText("");
    }

    // The reply's values are in °F; Celsius users get them converted first, then Math.round rounds
    // half up, so 72.5 shows as 73.
    String min = String.valueOf(Math.round(fahrenheit ? today.getTemperatureMin() : WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
    String max = String.valueOf(Math.round(fahrenheit ? today.getTemperatureMax() : WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
    String unit = fahrenheit ? "°F" : "°C";
    tvTempMin.setText(min);
    tvTempMinUnit.setText(unit);
    tvTempMax.setText(max);
    tvTempMaxUnit.setText(unit);
    tvMinTemperature.setText(min + "°");
    tvMaxTemperature.setText(max + "°");

    ivSummary.setImageResource(WeatherUtils.getWeatherIcon(today.getSummary(), today.getIcon(), true));
    ivBackgroundWeatherNews.setImageResource(WeatherUtils.getBackgroundImage(today.getIcon()));
    tvSummary.setText(WeatherUtils.getLocalizedSummary(today.getSummary(), context));

    // The stored name must be a WindSpeed constant, with Kmh when unset; any other name makes
    // valueOf throw.
    WindSpeed windUnit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
    double mph = today.getWindSpeed();
    // The daily wind speed is taken as mph and converted to the chosen unit; a unit not tested
    // here shows the mph value unchanged.
    double speed = windUnit == WindSpeed.Kmh ? WeatherUtils.mphToKmh(mph) : windUnit == WindSpeed.Ms ? WeatherUtils.mphToMs(mph)
        : windUnit == WindSpeed.Knot ? WeatherUtils.mphToKnot(mph) : windUnit == WindSpeed.Fts ? WeatherUtils.mphToFts(mph) : mph;
    tvWind.setText(Math.round(speed) + " " + WeatherUtils.getWindSpeedUnitName(context, windUnit) + " "
        + WeatherUtils.getWindDirection(today.getWindBearing(), context));

    int probability = 0;
    try {
      // Converts the fraction to a percent: "0.37" gives 37; a missing or non-numeric value leaves
      // 0%.
      probability = Math.round(Float.parseFloat(today.getPrecipProbability()) * 100f);
    } catch (Exception ignored) {
    }
    tvRainProbability.setText(WeatherUtils.getPrecipTypeText(context, today.getPrecipType()) + " " + probability + "%");
  }

  public void dismiss() {
    if (rootView == null) return;
    try {
      windowManager.removeView(rootView);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
    unbinder.unbind();
    rootView = null;
  }

  /**
   * The picture around the card: a tap outside the card closes it.
   */
  @OnClick(R.id.iv_background_weather_news)
  void onClickContainer() {
    dismiss();
  }

  /**
   * Opens the app with its settings drawer, where the news toggle turns the feature off without
   * asking again.
   */
  @OnClick(R.id.tv_link_app_settings)
  void onOpenAppSettings() {
    openApp(true);
  }

  @OnClick(R.id.btn_got_it)
  void onGotIt() {
    dismiss();
  }

  @OnClick(R.id.btn_more_details)
  void onMoreDetails() {
    openApp(false);
  }

  private void openApp(boolean settings) {
    Intent intent = new Intent(context, MainActivity.class);
    // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses a
    // MainActivity already in the task and clears what is above it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // MainActivity gets OPEN_APP_SETTINGS only from the settings link; the details button opens it
    // plainly.
    if (settings) intent.putExtra("OPEN_APP_SETTINGS", true);
    context.startActivity(intent);
    dismiss();
  }
}
