/*
 * First-run settings screen that collects temperature, time format, lock screen and notification
 * choices, then persists them and opens MainActivity. If a remembered flag is already stored, it
 * redirects at once and skips the setup. Toggle listeners write only into the in-memory Settings
 * object. The Done button saves it to preferences, schedules or cancels notifications, notifies
 * the app dispatchers and finishes. Defaults are guessed along the way: the time and date format
 * come from the device, and a country code from an IP location reply presets Fahrenheit, mph and
 * inches.
 */
package com.galvafen.live.weather.forecast.apps.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.network.HttpClient;
import com.galvafen.live.weather.forecast.apps.network.LocationRequester;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.jobs.OngoingNotificationJob;
import com.galvafen.live.weather.forecast.apps.utils.AppState;
import com.galvafen.live.weather.forecast.apps.utils.CountryCodeConstants;
import com.galvafen.live.weather.forecast.apps.utils.CountryCodes;
import com.galvafen.live.weather.forecast.apps.utils.NotificationScheduler;
import com.galvafen.live.weather.forecast.apps.utils.NotificationPermissionChecker;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.LocationNetwork;
import com.galvafen.live.weather.forecast.apps.models.Precipitation;
import com.galvafen.live.weather.forecast.apps.models.Settings;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.galvafen.live.weather.forecast.apps.news.WeatherNewsHelper;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.List;

public class SettingActivity extends BaseActivity {
    /**
     * Holds the toggle choices until Done saves them. Wind speed and precipitation units skip this
     * object and are written to preferences straight away.
     */
    private Settings settings = new Settings();
    private TextView windSpeedText;
    private View windSpeedRow;
    private ToggleButton temperatureToggle, timeFormatToggle, lockScreenToggle;
    private NotificationPermissionChecker notificationStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppState.cachedText = "";

        DebugLog.loge(UtilsLib.getInfoDevices(this));

        // A missing key reads as true, so the first launch marks news as shown for today and then
        // clears the flag.
        boolean isFirstAppOpen = PreferenceHelper.getBoolean(currentContext(), "KEY_FIRST_APP_INSTALLED", true);
        if (isFirstAppOpen) {
            WeatherNewsHelper.markShownToday(currentContext());
            PreferenceHelper.saveBoolean(currentContext(), "KEY_FIRST_APP_INSTALLED", false);
        }

        // Started before the redirect check, so the country code lookup runs even when the screen
        // closes at once.
        fetchCountryCodeByIp();
        // Returning here leaves the views below unlooked-up and without listeners.
        if (redirectIfRemembered()) return;

        final TextView done = (TextView) findViewById(R.id.tvDone);
        notificationStatus = new NotificationPermissionChecker(currentContext());
        temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
        windSpeedText = (TextView) findViewById(R.id.tv_wind_speed_format);
        windSpeedRow = findViewById(R.id.rl_wind_speed_format);
        final ToggleButton tgNotifi = findViewById(R.id.tgNotifi_settings);
        final ToggleButton tgNotifiSecond = findViewById(R.id.tg_notifi_second_settings);

        // Must run after timeFormatToggle is assigned, since it may check it. It also runs before
        // the listener at 243 is attached, which is why it sets settings directly as well.
        detectDefaultTimeFormat();
        detectDateFormat();
        // Shows the stored unit, with Kmh when none is stored. WindSpeed.valueOf throws if the
        // stored string is not one of its constant names.
        windSpeedText.setText(WeatherUtils.getWindSpeedUnitName(currentContext(), WindSpeed.valueOf(SharedPreference.getString(currentContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));
        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                settings.isTemperatureF = isCheck;
            }
        });
        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                settings.isTimeFormat12 = isCheck;
            }
        });
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         final boolean isChecked) {
                // Enabling asks for overlay permission but records the checked state anyway.
                // onActivityResult unchecks the toggle for request code 1102 when permission is
                // still absent.
                if (isChecked && !WeatherUtils.hasOverlayPermission(SettingActivity.this)) {
                    WeatherUtils.requestOverlayPermission(SettingActivity.this);
                }

                settings.isLockScreen = isChecked;
            }
        });

        tgNotifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isShowNotification) {
                settings.isDailyNotification = isShowNotification;
            }
        });
        tgNotifiSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isShowNotification) {
                settings.isOngoingNotification = isShowNotification;
            }
        });
        // Making the toggles unclickable only blocks taps. Their checked state and the settings
        // fields stay as they are.
        if (notificationStatus.areNotificationsEnabled()) {
            tgNotifi.setClickable(true);
            tgNotifiSecond.setClickable(true);
        } else {
            tgNotifi.setClickable(false);
            tgNotifiSecond.setClickable(false);
        }

        windSpeedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWindSpeedDialog();
            }
        });

        assert done != null;
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(currentContext(), MainActivity.class);
                startActivity(intent);
                SettingActivity.this.overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
                // Several values are stored as the strings "true" or "false" and others as
                // booleans, so anything reading these keys must use the matching type. getInstance
                // returns the last created or resumed activity, which here is this one.
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, currentContext());
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", String.valueOf(true), BaseActivity.getInstance());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", currentContext());
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", BaseActivity.getInstance());
                PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", settings.isTemperatureF + "", BaseActivity.getInstance());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, currentContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", settings.isDailyNotification + "", currentContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, currentContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, currentContext());

                // Daily and ongoing notifications are decided separately, each only when the
                // system allows notifications.
                if (notificationStatus.areNotificationsEnabled()) {
                    if (settings.isDailyNotification) {
                        NotificationScheduler.scheduleNotifications(currentContext());
                    } else {
                        NotificationScheduler.cancelScheduledNotifications(currentContext());
                    }
                } else {
                    Toast.makeText(currentContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                if (notificationStatus.areNotificationsEnabled()) {
                    if (settings.isOngoingNotification) {
                        OngoingNotificationJob.scheduleOngoingNotification();
                        NotificationScheduler.startOngoingNotification(currentContext());
                    } else {
                        NotificationScheduler.cancelAllNotifications(currentContext());
                    }
                } else {
                    Toast.makeText(currentContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                // Listeners are notified only after every preference above is written, so they
                // read the new values.
                AppConstants.selectDispatcher.notifyListeners();
                AppConstants.refreshDispatcher.notifyListeners();
                AppConstants.lifecycleDispatcher.notifyTimeFormatChanged();
                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void fetchCountryCodeByIp() {
        // The emitted value is not used; the country code is stored in preferences.
        Observable.create(emitter -> fetchCountryCode(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> { });
    }

    private void fetchCountryCode(ObservableEmitter<Object> emitter) {
        try {
            HttpClient httpClient = new HttpClient();
            // A blocking network call, which is why the work is subscribed on the io scheduler.
            String countryCode = httpClient.get("http://gsp1.apple.com/pep/gcc");

            // Only a non-empty reply replaces the stored code; otherwise the earlier value stays.
            if (countryCode != null && !countryCode.isEmpty()) {
                SharedPreference.setString(currentContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
                DebugLog.loge("CountryCodeByIP: " + countryCode);
            }
            emitter.onNext(countryCode.toLowerCase());
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    public void detectDefaultTimeFormat() {
        try {
            java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
            // A space left after trimming, as in "3:45 PM", is taken to mean 12-hour time, while
            // "15:45" leaves the default. This method can only switch to 12-hour, never back.
            String defaultTimeFormat = df.format(System.currentTimeMillis()).trim();
            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void showWindSpeedDialog() {
        List<String> list = WindSpeed.getList(currentContext());
        // Kmh is the default when no unit is stored. The match uses WindSpeed.values() order,
        // while onWindSpeedSelected maps indexes 0 to 4 as Mph, Kmh, Ms, Knot, Fts, so the list,
        // the enum order and that mapping must agree.
        String windSpeedUnit = SharedPreference.getString(currentContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int selectedPos = 0;
        // With no match the dialog preselects index 0. If more than one matches, the last one
        // wins.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selectedPos = i;
            }
        }
        new MaterialDialog.Builder(currentContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(list)
                .itemsCallbackSingleChoice(selectedPos, (materialDialog, view, i, charSequence) -> {
                    onWindSpeedSelected(materialDialog, view, i, charSequence);
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    private boolean onWindSpeedSelected(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        // The unit is saved at once, not through settings, so it persists even if Done is never
        // pressed. Indexes outside 0 to 4 change nothing.
        if (i == 0) {
            SharedPreference.setString(currentContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitName(currentContext(), WindSpeed.Mph));
        } else if (i == 1) {
            SharedPreference.setString(currentContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitName(currentContext(), WindSpeed.Kmh));
        } else if (i == 2) {
            SharedPreference.setString(currentContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitName(currentContext(), WindSpeed.Ms));
        } else if (i == 3) {
            SharedPreference.setString(currentContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitName(currentContext(), WindSpeed.Knot));
        } else if (i == 4) {
            SharedPreference.setString(currentContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedUnitName(currentContext(), WindSpeed.Fts));
        }
        return true;
    }

    /**
     * Uses the system date setting if set, otherwise the locale medium format. Today's date in
     * that format is compared with each candidate pattern, and the first equal result is stored.
     * When day and month share a number, several patterns can match, so the order of DATE_FORMATS
     * decides. With no match, DATE_FORMAT is left unchanged.
     */
    public void detectDateFormat() {
        try {
            java.text.DateFormat dateFormat;
            // The device's own date setting is tried first, then the locale format is used as a
            // fallback.
            String pattern = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(pattern)) {
                dateFormat = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                dateFormat = new SimpleDateFormat(pattern);
            }
            // The field order is only logged and plays no part in choosing the pattern.
            char[] chars = android.text.format.DateFormat.getDateFormatOrder(getApplicationContext());
            DebugLog.loge("chars:\n" + chars.toString());
            for (int i = 0; i < chars.length; i++) {
                DebugLog.loge("chars:\n" + chars[i]);
            }
            String currentTime = dateFormat.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + currentTime);
            for (int i = 0; i < CountryCodeConstants.DATE_FORMATS.length; i++) {
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), CountryCodeConstants.DATE_FORMATS[i]).trim();
                if (time.equals(currentTime)) {
                    SharedPreference.setString(this, "DATE_FORMAT", CountryCodeConstants.DATE_FORMATS[i]);
                    DebugLog.loge("Date pattern: " + CountryCodeConstants.DATE_FORMATS[i]);
                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public boolean redirectIfRemembered() {
        // Stored as a string. parseBoolean gives false for null or any text other than "true" in
        // any case, so a missing key means no redirect.
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if(isRemember) {
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, any activities above an existing MainActivity in the task are
            // removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A location passed in by a widget launch is forwarded, along with a flag that marks
            // the launch as coming from a widget.
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET",
                        getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // A zero transition, together with FLAG_ACTIVITY_NO_ANIMATION, makes the redirect show
            // no animation.
            overridePendingTransition(0, 0);
            finish();
        }

        return isRemember;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        super.onSuccess(requestType, response, extra);
        // A cheap text check filters replies before any JSON parsing; other request types are
        // ignored.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code")) {
            try {
                Gson gson = new Gson();
                JsonObject obj = gson.fromJson(response, JsonObject.class);
                LocationNetwork locationNetwork = gson.fromJson(obj, new TypeToken<LocationNetwork>() {}.getType());
                String countryCode = locationNetwork.country_code;
                // A code in the limited list turns on Fahrenheit. The listener is attached by now,
                // so setChecked also sets the same field again.
                for (int i = 0; i < CountryCodes.limitedCountryCodes.length; i++) {
                    if (CountryCodes.limitedCountryCodes[i].equals(countryCode)) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }
                // A code in this list writes mph and inches to preferences right away and updates
                // the label; the first match ends the loop.
                for (int i = 0; i < CountryCodes.countryCodes.length; i++) {
                    if (CountryCodes.countryCodes[i].equals(countryCode)) {
                        //Mile
                        SharedPreference.setString(currentContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                        SharedPreference.setString(currentContext(), "PRECIPITATION_UNIT", Precipitation.in.toString());
                        windSpeedText.setText(WeatherUtils.getWindSpeedUnitName(currentContext(), WindSpeed.Mph));
                        break;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume; the reply arrives through onSuccess.
        new LocationRequester(this).requestCurrentLocation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The toggle is cleared only if permission is still missing after returning; unchecking
        // fires its listener, which sets isLockScreen to false.
        if (requestCode == 1102) {
            if (!WeatherUtils.hasOverlayPermission(this)) {
                lockScreenToggle.setChecked(false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        // The base guard limits its own finish call, but the finish() here still runs on every
        // call.
        super.finishOnce();
        finish();
    }
}
