/*
 * Shows a dialog where the user picks temperature scale, clock format, date format and wind speed,
 * pressure and precipitation units. loadSettings copies the stored values into pending fields and
 * on-screen labels. The toggles and the four row pickers change only those pending fields and
 * labels, and nothing is written until the done button runs saveSettings. saveSettings then stores
 * each value and notifies an AppConstants dispatcher, which reaches registered fragments such as
 * WeatherFragment. Each picker is a MaterialDialog single-choice list whose positions map back to
 * enum constants through a fixed table.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.utils.CountryCodeConstants;
import com.galvafen.live.weather.forecast.apps.utils.NotificationScheduler;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.models.Precipitation;
import com.galvafen.live.weather.forecast.apps.models.Pressure;
import com.galvafen.live.weather.forecast.apps.models.WindSpeed;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialogFragment
        extends DialogFragment implements View.OnClickListener {

    /**
     * The arguments are an empty Bundle; all state comes from stored preferences once the view is
     * created.
     */
    public static UnitSettingsDialogFragment newInstance() {
        Bundle args = new Bundle();

        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ToggleButton temperatureToggle, timeFormatToggle;
    private TextView dateFormatText, distanceFormatText, pressureFormatText, precipitationFormatText,        precipitationText;
    private View distanceRow, pressureRow, precipitationRow, dateFormatRow, doneButton;
    /**
     * Picker labels, built the first time each dialog opens and then reused while the fragment
     * lives.
     */
    private List<String> pressureUnits, precipitationUnits, windSpeedUnits;
    private View rootView;
    /**
     * The host activity, captured in onCreate. loadSettings and the picker callbacks read
     * resources and preferences through it, so none of them may run before onCreate.
     */
    private Context context;

    /**
     * Pending choices, edited by the toggles and pickers and persisted only by saveSettings.
     * dateFormat holds a pattern from CountryCodeConstants.DATE_FORMATS, the marker
     * "SYSTEM_DATE_FORMAT", or an empty string; the unit fields hold enum constants as produced by
     * toString.
     */
    boolean useFahrenheit = false, use12HourFormat = false;
    String dateFormat = "", windSpeedUnit = "", pressureUnit = "", precipitationUnit = "";

    public UnitSettingsDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so context is ready by the time onCreateView calls
        // loadSettings.
        context = getActivity();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // initViews must run before loadSettings, which writes into the views that initViews looks
        // up.
        initViews();
        loadSettings();
        // The no-title feature has to be requested before the dialog's content view is set, which
        // DialogFragment does only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void initViews() {
        temperatureToggle = rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format);
        dateFormatText = rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = rootView.findViewById(R.id.tv_precipitation_format);
        precipitationText = rootView.findViewById(R.id.tv_precipitation);
        distanceFormatText = rootView.findViewById(R.id.tv_distance_format);
        distanceRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateFormatRow = rootView.findViewById(R.id.rl_date_format);
        doneButton = rootView.findViewById(R.id.btn_done);

        // add click listener to views
        dateFormatRow.setOnClickListener(this);
        distanceRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // add listeners to toggle buttons
        temperatureToggle.setOnCheckedChangeListener(this::onTemperatureChanged);
        timeFormatToggle.setOnCheckedChangeListener(this::onTimeFormatChanged);

        // replaceAll reads ":" as a regex matching a literal colon, so a label such as
        // "Precipitation:" is shown as "Precipitation".
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    /**
     * The toggle handlers only update the pending flag. Leaving the dialog without pressing done
     * keeps the stored value as it was.
     */
    private void onTemperatureChanged(CompoundButton compoundButton, boolean selected) {
        useFahrenheit = selected;
    }

    private void onTimeFormatChanged(CompoundButton compoundButton, boolean selected) {
        use12HourFormat = selected;
    }

    private void loadSettings() {
        // Temperature and clock format are stored as "true"/"false" strings. parseBoolean yields
        // false for a missing or unrecognised value, so the defaults are not-Fahrenheit and
        // 24-hour.
        use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        useFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // When nothing is stored, the unit defaults are WindSpeed.Kmh, Pressure.mbar and
        // Precipitation.mm.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(use12HourFormat);
        temperatureToggle.setChecked(useFahrenheit);
        // An empty pattern and the "SYSTEM_DATE_FORMAT" marker both show the system label. Any
        // other value is used as a pattern, and today's date is rendered with it as a preview.
        dateFormatText.setText(dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")
                ? context.getString(R.string.lbl_system) : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));

        // Enum.valueOf turns the stored strings back into constants. It throws
        // IllegalArgumentException for a string that names no constant, so stored values must stay
        // in step with the enum names.
        distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherUtils.getPressureUnitName(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitName(context, Precipitation.valueOf(precipitationUnit)));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Copies the current window attributes and changes only size and gravity, so the dialog
        // spans the screen width, fits its content height and sits centred.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        getDialog().getWindow().setAttributes(params);
        // Reloads from storage on every resume, including the first show right after onCreateView.
        // Whenever the fragment resumes, pending choices that were not yet saved are replaced by
        // the stored values.
        loadSettings();
    }

    private void saveSettings() {
        // Compares the pending values with the stored ones as strings. Only a change in
        // temperature or time format stops the ongoing notification (when enabled) and triggers
        // a redraw of the widgets.
        if (!String.valueOf(useFahrenheit).equals(String.valueOf(WeatherUtils.isTemperatureFahrenheit(context)))
                || !String.valueOf(use12HourFormat).equals(String.valueOf(WeatherUtils.is12HourFormat(context)))) {
            if (WeatherUtils.isOngoingNotificationEnabled(context)) NotificationScheduler.startOngoingNotification(getActivity());
            WeatherUtils.refreshAllWidgets(getContext());
        }

        // Each value is written before its dispatcher fires, so a listener that reads preferences
        // in its callback sees the new value. All six notifications fire on every save, whether or
        // not that value changed.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", String.valueOf(useFahrenheit), getActivity());
        AppConstants.refreshDispatcher.notifyListeners();
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12HourFormat), getActivity());
        AppConstants.lifecycleDispatcher.notifyTimeFormatChanged();
        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        AppConstants.lifecycleDispatcher.notifyDateFormatChanged();
        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        AppConstants.selectDispatcher.notifyListeners();
        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        AppConstants.resetDispatcher.notifyListeners();
        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        AppConstants.completeDispatcher.notifyListeners();
        // Runs only after every write and notification, so all values are stored before the host's
        // back handling starts.
        getActivity().onBackPressed();
    }

    /**
     * Builds the preview for the system entry from the device's date-format setting. When that
     * setting is null or empty, it falls back to the medium date format of the application
     * context; otherwise the setting is used as a SimpleDateFormat pattern. Surrounding whitespace
     * is trimmed from the result.
     */
    private String formatCurrentDate() {
        String dateFormat = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);

        java.text.DateFormat sdf = null;
        if (TextUtils.isEmpty(dateFormat)) {
            sdf = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
        } else {
            sdf = new SimpleDateFormat(dateFormat);
        }
        return sdf.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        String currentDefaultFormat = "";

        // format the current system date according to the current default date format for
        // the Android phone. This is the first option in the list
        currentDefaultFormat = formatCurrentDate() + " (" + getContext().getString(R.string.lbl_system) + ")";

        // Item 0 is the system entry, and item i+1 previews DATE_FORMATS[i] followed by the
        // pattern in brackets, so the list has DATE_FORMATS.length + 1 entries.
        List<String> items = new ArrayList<>();
        items.add(currentDefaultFormat);
        for (int i = 0; i < CountryCodeConstants.DATE_FORMATS.length; i++) {
            items.add(UtilsLib.getDateTime(System.currentTimeMillis(), CountryCodeConstants.DATE_FORMATS[i])
                    + " (" + CountryCodeConstants.DATE_FORMATS[i] + ")");
        }

        // The selection defaults to the system entry, and a matching pattern is shifted by one
        // past it. For example, if dateFormat equals DATE_FORMATS[2], currentSelection becomes 3.
        // An empty string, the marker, or a pattern not in the list all leave it at 0.
        int currentSelection = 0;

        for (int i = 0; i < CountryCodeConstants.DATE_FORMATS.length; i++) {
            if (dateFormat.equals(CountryCodeConstants.DATE_FORMATS[i])) currentSelection = i + 1;
        }

        new com.afollestad.materialdialogs.MaterialDialog.Builder(
                getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(items)
                .itemsCallbackSingleChoice(currentSelection, this::onDateFormatSelected)
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private boolean onDateFormatSelected(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
        // Position 0 stores the "SYSTEM_DATE_FORMAT" marker rather than a pattern; loadSettings
        // and showDateFormatDialog both treat that marker as the system entry.
        if (which == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = CountryCodeConstants.DATE_FORMATS[which - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }

        // Returning true lets MaterialDialog accept the choice; the value stays pending until done
        // is pressed.
        return true;
    }


    private void showWindSpeedDialog() {
        if (windSpeedUnits == null) windSpeedUnits = WindSpeed.getList(context);

        // The preselection uses the position in WindSpeed.values(), while onWindSpeedSelected maps
        // positions to constants through a fixed table. The order of values(), of getList and of
        // that table must therefore agree, or the highlighted item will not match the stored unit.
        // A string that matches nothing leaves position 0.
        int currentSelection = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) currentSelection = i;
        }

        new com.afollestad.materialdialogs.MaterialDialog.Builder(
                getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedUnits)
                .itemsCallbackSingleChoice(currentSelection, this::onWindSpeedSelected)
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private boolean onWindSpeedSelected(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
        // Positions 0 to 4 map to Mph, Kmh, Ms, Knot and Fts; any other position leaves the
        // pending unit and its label unchanged.
        if (which == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(context, WindSpeed.Mph));
        } else if (which == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(context, WindSpeed.Kmh));
        } else if (which == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(context, WindSpeed.Ms));
        } else if (which == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(context, WindSpeed.Knot));
        } else if (which == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(context, WindSpeed.Fts));
        }

        return true;
    }

    private void showPressureDialog() {
        if (pressureUnits == null) pressureUnits = Pressure.getList(context);

        // Uses the same scheme as the wind speed picker: the position in Pressure.values() sets
        // the preselection, which defaults to 0 when nothing matches.
        int currentSelection = 0;
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) currentSelection = i;
        }

        new com.afollestad.materialdialogs.MaterialDialog.Builder(
                getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureUnits)
                .itemsCallbackSingleChoice(currentSelection, this::onPressureSelected)
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }


    private boolean onPressureSelected(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
        // Positions 0 to 3 map to mmHg, inHg, hPa and mbar; a larger position changes nothing.
        if (which == 0) {
            pressureUnit = Pressure.mmHg.toString();
            pressureFormatText.setText(WeatherUtils.getPressureUnitName(context, Pressure.mmHg));
        } else if (which == 1) {
            pressureUnit = Pressure.inHg.toString();
            pressureFormatText.setText(WeatherUtils.getPressureUnitName(context, Pressure.inHg));
        } else if (which == 2) {
            pressureUnit = Pressure.hPa.toString();
            pressureFormatText.setText(WeatherUtils.getPressureUnitName(context, Pressure.hPa));
        } else if (which == 3) {
            pressureUnit = Pressure.mbar.toString();
            pressureFormatText.setText(WeatherUtils.getPressureUnitName(context, Pressure.mbar));
        }

        return true;
    }

    private void showPrecipitationDialog() {
        if (precipitationUnits == null) precipitationUnits = Precipitation.getList(context);

        // Preselects by position in Precipitation.values(), defaulting to 0 when nothing matches.
        int currentSelection = 0;
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString()))
                currentSelection = i;
        }

        new com.afollestad.materialdialogs.MaterialDialog.Builder(
                getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationUnits)
                .itemsCallbackSingleChoice(currentSelection, this::onPrecipitationSelected)
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private boolean onPrecipitationSelected(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
        // Position 0 is mm and position 1 is in; any other position changes nothing.
        if (which == 0) {
            precipitationUnit = Precipitation.mm.toString();
            precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitName(context, Precipitation.mm));
        } else if (which == 1) {
            precipitationUnit = Precipitation.in.toString();
            precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitName(context, Precipitation.in));
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the four rows and the done button use this listener, since the toggles have their
        // own handlers; an unknown id falls through without effect.
        switch (v.getId()) {
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.btn_done:
                // The only path that persists the pending values; every other route out of the
                // dialog discards them.
                saveSettings();
                break;
        }
    }
}
