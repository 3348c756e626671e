/*
 * Keeps the weather news on/off switch, a once-a-day display stamp and a turn-off-description
 * counter in preferences. It also manages one screen-state broadcast receiver held in a static
 * field. shouldShowWeatherNews compares a stored dd/MM/yyyy stamp with today's date.
 * markShownToday writes that stamp, after which the check returns false until the date changes.
 * Changing the switch posts an EventBus event.
 */
package com.galvafen.live.weather.forecast.apps.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.models.Event;
import com.galvafen.live.weather.forecast.apps.receiver.ScreenStateReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeatherNewsHelper {

  // receiver registered by registerScreenStateReceiver, so that it can be unregistered later
  private static ScreenStateReceiver screenStateReceiver;

  /**
   * Returns true only when four conditions hold: the feature is enabled, a stamp exists, the hour
   * is 5 or later, and the stamp is not today's. On the first call no stamp exists, so today's
   * stamp is written and false is returned. News can therefore first appear the next day from
   * 05:00.
   */
  public static boolean shouldShowWeatherNews(Context context) {
    if (SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true)) {
      // and check if it showed today
      String flagStored = SharedPreference.getString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", "");
      if (flagStored.isEmpty()) {
        markShownToday(context);
        return false;
      }
      // check if time day less than 5
      int hours = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
      if (hours < 5) {
        return false;
      }
      String flagToday = formatDate(System.currentTimeMillis(), "dd/MM/yyyy");

      DebugLog.logd("\n---"
          + "\nflagToday: " + flagToday
          + "\nflagStored: " + flagStored
          + "\n---");
      
      // This is a plain string comparison, so any stored stamp other than today's text, such as
      // yesterday's, gives true.
      return !flagStored.equals(flagToday);
    }

    return false;
  }

  /**
   * The locale is fixed to English, so the stamp text does not change with the device language.
   */
  private static String formatDate(long timeMillis, String formatDate) {
    DateTimeFormatter fmt = DateTimeFormat.forPattern(formatDate);
    fmt = fmt.withLocale(Locale.ENGLISH);
    return fmt.print(timeMillis);
  }

  public static void markShownToday(Context context) {
    String flagToday = formatDate(System.currentTimeMillis(), "dd/MM/yyyy");
    SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", flagToday);
  }

  static void increaseTurnOffCount(Context context) {
    // This counter is stored through PreferenceHelper, not through SharedPreference like the other
    // keys in this class.
    int count = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
    PreferenceHelper.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", ++count);
  }

  static boolean canShowTurnOffDescription(Context context) {
    int count = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
    // Counts 0 through 9 allow the description. After ten calls to increaseTurnOffCount this stays
    // false.
    return count < 10;
  }

  public static void setWeatherNewsEnabled(Context context, boolean enabled) {
    SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", enabled);
    // The event is posted after the value is saved, so subscribers that read isWeatherNewsEnabled
    // see the new value.
    EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
  }

  public static boolean isWeatherNewsEnabled(Context context) {
    // The default is enabled, matching the default used in shouldShowWeatherNews.
    return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true);
  }

  public static void registerScreenStateReceiver(Context context) {
    try {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_USER_PRESENT);
      ScreenStateReceiver receiver = new ScreenStateReceiver();
      context.registerReceiver(receiver, filter);
      // Stored only after registerReceiver succeeds. A later call replaces this reference, so only
      // the most recent receiver can be unregistered through this class.
      screenStateReceiver = receiver;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void unregisterScreenStateReceiver(Context context) {
    try {
      ScreenStateReceiver receiver = screenStateReceiver;
      // The static reference is cleared before unregistering, so it is dropped even if
      // unregisterReceiver throws.
      screenStateReceiver = null;
      context.unregisterReceiver(receiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
