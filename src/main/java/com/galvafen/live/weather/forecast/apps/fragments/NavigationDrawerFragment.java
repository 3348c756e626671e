/*
 * Runs the app's navigation drawer: its menu entries and its setting toggles for lock screen,
 * scheduled and ongoing notifications, daily weather news and dark background. Each toggle
 * listener saves its state to preferences, starts or stops the matching service, job or
 * notification, and then asks MainActivity to update its auto-start warning. The toggles are
 * reloaded from preferences in onResume, on an unlock broadcast and on EventBus events. Two flags
 * keep changes made from code from being handled as user choices. The language entry finds a
 * country code, first from the SIM and then by an IP lookup, lists the supported languages and
 * restarts MainActivity after a new choice.
 */
package com.galvafen.live.weather.forecast.apps.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galvafen.live.weather.forecast.apps.FeatureFlags;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.jobs.OngoingNotificationJob;
import com.galvafen.live.weather.forecast.apps.models.Event;
import com.galvafen.live.weather.forecast.apps.network.HttpClient;
import com.galvafen.live.weather.forecast.apps.news.WeatherNewsHelper;
import com.galvafen.live.weather.forecast.apps.service.ServiceLockScreen;
import com.galvafen.live.weather.forecast.apps.utils.AppState;
import com.galvafen.live.weather.forecast.apps.utils.AutoStartHelper;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.utils.NotificationPermissionChecker;
import com.galvafen.live.weather.forecast.apps.utils.NotificationScheduler;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnResultListener;
import com.galvafen.live.weather.forecast.apps.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosted by MainActivity, which must also implement NavigationDrawerCallbacks, since onCreate
 * casts the activity and onAttach throws otherwise.
 */
public class NavigationDrawerFragment extends WeatherFragment implements View.OnClickListener, OnResultListener {
    /**
     * Set in onAttach and cleared in onDetach, so selectItem checks it for null before forwarding
     * a selection.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Mirrors the "navigation_drawer_learned" default preference; it is read in onCreate and set
     * once the drawer is first opened.
     */
    private boolean drawerLearned;
    /**
     * Static and set by setUp, so these drawer references are shared by every instance and outlive
     * a single fragment.
     */
    public static View drawerView;
    private static ActionBarDrawerToggle drawerToggle;
    public static DrawerLayout drawerLayout;
    private View rootView;
    private ToggleButton lockScreenToggle, notificationToggle, notificationOngoingToggle, dailyWeatherNewsToggle, darkBackgroundToggle;
    /**
     * The message string from the last onResult call, kept as received.
     */
    private String lastLockScreenSource;
    /**
     * Receives lock screen on/off results from this fragment; it is supplied from outside through
     * setLockStateListener.
     */
    private OnResultListener lockStateListener;
    private MainActivity hostActivity;

    private LinearLayout rateLayout;
    private NotificationPermissionChecker notificationStatusChecker;
    /**
     * Only the ongoing notification listener reads this flag. It stays true until one second after
     * initViews, so changes to that toggle in that window are ignored.
     */
    private boolean togglesNotReady = true;
    /**
     * Defaults to 1, the position llHome selects. It is saved in onSaveInstanceState and restored
     * in onCreate.
     */
    private int selectedPosition = 1;
    private View fullVersionLayout;
    // Set before a toggle is changed from code so that its listener skips the change
    private boolean ignoreToggleChanges = false;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;

    /**
     * Refreshes the lock screen and notification toggles from preferences when the unlock
     * broadcast registered in onCreate arrives.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the lock screen listener reads this flag, so the notification toggle's listener
            // still runs when setChecked below changes its state.
            ignoreToggleChanges = true;
            lockScreenToggle.setChecked(PreferenceHelper.isLockScreenEnable(getActivity()));
            notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            ignoreToggleChanges = false;
        }
    };

    Unbinder unbinder;

    /**
     * Must be called before the user turns the lock screen on or confirms turning it off, because
     * both paths call lockStateListener without a null check.
     */
    public void setLockStateListener(OnResultListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads every toggle from its stored value, because settings may have changed while the
        // fragment was paused. A change here still fires the notification and daily news
        // listeners; the ongoing listener fires too once togglesNotReady is cleared.
        ignoreToggleChanges = true;
        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        notificationOngoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyWeatherNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        ignoreToggleChanges = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queried by the notification listeners and initViews to decide whether notification
        // toggles may act.
        notificationStatusChecker = new NotificationPermissionChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // Cast fails unless the host is MainActivity. The same reference is used to unregister the
        // receiver in onDestroy, which pairs with the registration below.
        hostActivity = (MainActivity) getActivity();
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.galvafen.live.weather.forecast.apps.unlock"));
        setHasOptionsMenu(true);
        // Registered for the fragment's whole lifetime (onCreate to onDestroy), not just while
        // views exist, so the event handler guards against a null toggle.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            // Null until onCreateView has run. The listener this triggers does nothing, because
            // the toggle then already matches WeatherNewsHelper.isWeatherNewsEnabled.
            if (dailyWeatherNewsToggle != null)
                dailyWeatherNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the last position passed to selectItem so onCreate can restore it after
        // recreation.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binds the @BindView and @OnClick members; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        initViews();
        // Registers this fragment with MainActivity as its lock state listener, so the activity
        // can push lock changes into the toggle through onResult.
        hostActivity.setLockStateListener(this);
        return rootView;
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);

        // Version lookup failures are ignored and leave the version text as laid out.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {

        }

        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llLanguages = (LinearLayout) rootView.findViewById(R.id.ll_languages_settings);
        View viewAutoStartDescription = rootView.findViewById(R.id.iv_auto_start_description);
        rateLayout = (LinearLayout) rootView.findViewById(R.id.llRate);

        // Hidden at start; showAutoStartLayout and hideAutoStartLayoutIfUnneeded change it later.
        rlAutoStartManager.setVisibility(View.GONE);

        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);

        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        notificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        notificationOngoingToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyWeatherNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = (ToggleButton) rootView.findViewById(R.id.tg_dark_background);

        // The radar entry is offered only from Lollipop (API 21) onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llLanguages.setOnClickListener(this);
        viewAutoStartDescription.setOnClickListener(this);

        // When notifications are blocked for the app, the daily notification toggle cannot be
        // tapped, so its listener's toast branch is reached mostly through changes made from code.
        if (notificationStatusChecker.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
            notificationOngoingToggle.setChecked(true);
        } else {
            notificationToggle.setClickable(false);
            notificationOngoingToggle.setChecked(false);
        }

        // Initial states are set before the listeners are attached below, so loading them does not
        // trigger any listener.
        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        notificationOngoingToggle.setChecked(WeatherUtils.isOngoingNotificationEnabled(getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        lockScreenToggle.setOnCheckedChangeListener(this::onLockScreenToggled);

        notificationToggle.setOnCheckedChangeListener(this::onNotificationToggled);

        notificationOngoingToggle.setOnCheckedChangeListener(this::onNotificationOngoingToggled);

        dailyWeatherNewsToggle.setOnCheckedChangeListener(this::onDailyNewsToggled);

        darkBackgroundToggle.setOnCheckedChangeListener(this::onDarkBackgroundToggled);

        hideFullVersionIfPremium();

        // Keeps the ongoing notification listener inactive for the first second after the views
        // are built.
        new Handler().postDelayed(() -> enableToggleListeners(), 1000);
    }

    /**
     * Turning the toggle off only opens a confirmation dialog; the service and preference change
     * after the user confirms.
     */
    private void onLockScreenToggled(CompoundButton compoundButton, boolean isChecked) {
        // Skips exactly one change event and clears the flag, so the next change is handled
        // normally.
        if (ignoreToggleChanges) {
            ignoreToggleChanges = false;
            return;
        }

        if (!isChecked) {
            showTurnOffLockScreenDialog();
        } else {
            // Turning the lock screen on requires overlay permission; without it, nothing is saved
            // and the system permission request is opened instead.
            if (WeatherUtils.hasOverlayPermission(getActivity())) {
                // lockStateListener must have been set through setLockStateListener before this toggle
                // is used.
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                lockStateListener.onResult(true, "LOCK_SETTINGS");
                startLockScreenService();
            } else {
                // Marks the next change of this toggle to be skipped, so it is not handled as a
                // user choice.
                ignoreToggleChanges = true;
                WeatherUtils.requestOverlayPermission(getActivity());
            }
        }
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    /**
     * Both branches save "true" or "false" as a string under KEY_NOTIFICATION, the form
     * parseBoolean reads back in onResume and the unlock receiver.
     */
    private void onNotificationToggled(CompoundButton compoundButton, boolean isChecked) {
        // With notifications blocked, only a toast is shown: the toggle keeps its new state and
        // nothing is saved or scheduled.
        if (notificationStatusChecker.areNotificationsEnabled()) {
            DebugLog.loge("isChecked: " + isChecked);
            if (isChecked) {
                NotificationScheduler.scheduleNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationScheduler.cancelScheduledNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onNotificationOngoingToggled(CompoundButton compoundButton, boolean isChecked) {
        if (togglesNotReady) {
            return;
        }
        if (notificationStatusChecker.areNotificationsEnabled()) {
            if (isChecked) {
                // The periodic job is scheduled only when the ongoing notification was not already
                // enabled, before the notification is started and the preference saved.
                if (!WeatherUtils.isOngoingNotificationEnabled(getContext()))
                    OngoingNotificationJob.scheduleOngoingNotification();
                NotificationScheduler.startOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                // Turning off cancels through cancelAllNotifications, not a method aimed at the
                // ongoing notification alone.
                NotificationScheduler.cancelAllNotifications(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: when the user unchecks the toggle with news enabled and no settings request
     * pending, showTurnOffNewsDialog re-checks it. That fires this listener with true while news
     * is still enabled, so nothing changes until the dialog is answered.
     */
    private void onDailyNewsToggled(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // News is enabled and the permission dialog shown only on a real change from off to
            // on, so re-checks from showTurnOffNewsDialog or onMessageEvent do nothing here.
            if (!WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                WeatherNewsHelper.setWeatherNewsEnabled(getContext(), true);
                ((MainActivity) getContext()).showNewsPermissionDialog(false);
            }
        } else {
            if (WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                // When MainActivity has flagged a pending settings request, news is turned off at
                // once without asking, and the flag is cleared so the next uncheck asks again.
                if (((MainActivity) getContext()).openSettingsRequested) {
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                    dailyWeatherNewsToggle.setChecked(false);
                    ((MainActivity) getContext()).openSettingsRequested = false;
                } else {
                    showTurnOffNewsDialog();
                }
            }
        }
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    private void onDarkBackgroundToggled(CompoundButton compoundButton, boolean isChecked) {
        // Both branches post the same event, so the on or off state is carried only by the stored
        // preference.
        if(isChecked){
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        // Widgets are redrawn so they pick up the new background setting.
        WeatherUtils.refreshAllWidgets(getContext());
    }

    private void enableToggleListeners() {
        togglesNotReady = false;
    }

    public void showTurnOffNewsDialog() {
        // Restores the checked state, because the user's uncheck is not applied until they
        // confirm.
        dailyWeatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> onTurnOffNewsConfirmed(dialog, which))
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    private void onTurnOffNewsConfirmed(MaterialDialog dialog, DialogAction which) {
        // The preference is cleared before the toggle is unchecked, so the listener sees news
        // already disabled and does not open the dialog again.
        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
        dailyWeatherNewsToggle.setChecked(false);
    }

    public void showAutoStartLayout() {
        // Null before onCreateView binds it and after onDestroyView unbinds it; in those windows
        // the call does nothing.
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    public void hideAutoStartLayoutIfUnneeded()
    {
        // The auto-start section stays visible while any of the four background features (ongoing
        // notification, daily notification, lock screen, weather news) is enabled; it is hidden
        // only when all are off.
        if(WeatherUtils.isOngoingNotificationEnabled(getContext()) || WeatherUtils.isDailyNotificationEnabled(getContext())
                || PreferenceHelper.isLockScreenEnable(getContext()) || WeatherNewsHelper.isWeatherNewsEnabled(getContext()))
        {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }

        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.GONE);
        }
    }

    public void hideFullVersionIfPremium() {
        // Controlled by a build-time flag, so pro builds never show the full version entry.
        if (FeatureFlags.PRO_VERSION) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    public void setRateLayoutHidden(boolean isHidden) {
        // Null until initViews has run, in which case the call is ignored.
        if (rateLayout != null)
            if (isHidden) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
    }

    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        // Started only after the preference was saved and lockStateListener was notified in
        // onLockScreenToggled.
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
    }

    private void showTurnOffLockScreenDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off),
                (dialog, which) -> onTurnOffLockScreenConfirmed(dialog, which));
        builder.setNegativeButton(getContext().getString(R.string.txt_keep),
                (dialog, which) -> onKeepLockScreen(dialog, which));
        // Not cancelable, so the user must pick one of the two buttons and the toggle cannot be
        // left unchecked with the lock screen still on.
        builder.setCancelable(false);
        builder.show();
    }

    private void onTurnOffLockScreenConfirmed(DialogInterface dialog, int which) {
        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
        // Turning off stops the service first, then saves the preference and tells the listener.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
        lockStateListener.onResult(false, "LOCK_SETTINGS");
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    private void onKeepLockScreen(DialogInterface dialog, int which) {
        // Restores the checked state, and the flag makes the listener skip that change instead of
        // opening this dialog again.
        ignoreToggleChanges = true;
        lockScreenToggle.setChecked(true);
    }

    private void showUnitSettingsDialog() {
        // Any existing fragment tagged "dialog" is removed in the same transaction that will add
        // the new one, so only one such dialog is shown.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The transaction is not committed here: show(ft, "dialog") adds the dialog and commits it
        // after the 500 ms delay.
        new Handler().postDelayed(() -> showUnitDialog(ft), 500);
    }

    private static void showUnitDialog(FragmentTransaction ft) {
        UnitSettingsDialogFragment newFragment = UnitSettingsDialogFragment.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Builds the language list in this order: the auto label, English, an optional copy of the
     * country's language, then all other supported languages sorted by their own display names.
     * Example: for items de, en and fr where the country maps to fr, the list is auto, English,
     * French, German, French.
     */
    private void showLanguageDialog(String countryCode) {
        String[] localeStrings = getContext().getResources()
                .getStringArray(R.array.key_language_support);
        List<String> languageNamesList = new ArrayList<>();
        // Starts as the auto label, so when no stored language matches an item, the preselected
        // row is row 0.
        String lastSelectedLanguage = getContext().getString(R.string.lbl_auto);
        String languageNameByCountry = WeatherUtils.getLanguageByCountry(getContext(), countryCode);

        boolean needAddCountry = false;

        for (String item : localeStrings) {
            Locale locale;
            String[] split = item.split("-");
            // An item like "pt-BR" becomes language plus region, and an item like "fr" becomes a
            // language-only Locale; each name is shown in its own language.
            if (split.length > 1) {
                locale = new Locale(split[0], split[1]);
            } else {
                locale = new Locale(item);
            }

            // Remembers the uncapitalized display name of the stored language; the match below
            // ignores case, so capitalization does not matter.
            if (item.equalsIgnoreCase(LocaleHelper.getLanguage(getContext()))) {
                lastSelectedLanguage = locale.getDisplayName(locale);
            }
            // English is left out here because it is always inserted at row 1 below.
            if (!item.equalsIgnoreCase("en")) {
                if (item.equalsIgnoreCase(languageNameByCountry)) {
                    needAddCountry = true;
                }
                languageNamesList.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
            }
        }
        int currentPosition = 0;

        Collections.sort(languageNamesList);

        // Puts the country's language at the top of the sorted part without removing its sorted
        // entry, so that name can appear twice; the preselection loop matches the upper copy
        // first.
        if (!languageNameByCountry.equalsIgnoreCase("en") && needAddCountry) {
            languageNamesList.add(0, WeatherUtils.capitalize(new Locale(languageNameByCountry).getDisplayName(new Locale(languageNameByCountry))));
        }
        languageNamesList.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languageNamesList.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));

        // Finds the first row matching the stored language by case-insensitive name; with no match
        // the position stays 0 (auto).
        for (int i = 0; i < languageNamesList.size(); i++) {
            if (languageNamesList.get(i).equalsIgnoreCase(lastSelectedLanguage)) {
                currentPosition = i;
                break;
            }
        }

        LocaleHelper.getLanguage(getContext());

        // A copy is needed because currentPosition is reassigned in the loop and so cannot be
        // captured by the lambda below.
        int preselectedPosition = currentPosition;

        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languageNamesList)
                .itemsCallbackSingleChoice(currentPosition, NavigationDrawerFragment::alwaysAllowSelection)
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> onLanguageSelected(preselectedPosition, languageNamesList, localeStrings, dialog, which))
                .show();
    }

    /**
     * Does nothing if the selected row is the one shown at opening. Otherwise row 0 stores "auto",
     * and any other row is mapped back to its code by comparing the row text, ignoring case, with
     * each item's display name; the first match is stored, followed by the restart dialog.
     */
    private void onLanguageSelected(int preselectedPosition, List<String> languageNamesList, String[] localeStrings, MaterialDialog dialog, DialogAction which) {
        if (dialog.getSelectedIndex() != preselectedPosition) {
            if (dialog.getSelectedIndex() == 0) {
                LocaleHelper.setLanguage(getContext(), "auto");
                showRestartRequiredDialog();
            } else {
                String selectedText = languageNamesList.get(dialog.getSelectedIndex());
                for (int i = 0; i < localeStrings.length; i++) {
                    Locale locale;
                    String[] split = localeStrings[i].split("-");
                    if (split.length > 1) {
                        locale = new Locale(split[0], split[1]);
                    } else {
                        locale = new Locale(localeStrings[i]);
                    }
                    if (selectedText.equalsIgnoreCase(locale.getDisplayName(locale))) {
                        LocaleHelper.setLanguage(getContext(), localeStrings[i]);
                        showRestartRequiredDialog();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows a message that cannot be dismissed, then restarts the app after three seconds so the
     * new language takes effect.
     */
    private void showRestartRequiredDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false).canceledOnTouchOutside(false)
                .show();

        new Handler().postDelayed(() -> restartApp(dialog), 3000);
    }

    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        // Restarts the ongoing notification, if its toggle is checked, and refreshes widgets
        // before relaunching, so both are rebuilt under the new language setting.
        if (notificationOngoingToggle.isChecked()) {
            NotificationScheduler.startOngoingNotification(getContext());
        }
        WeatherUtils.refreshAllWidgets(getContext());
        Intent mStartActivity = new Intent(getContext(), MainActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK together with CLEAR_TASK clears the current task, so MainActivity starts fresh
        // with the new configuration.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(mStartActivity);
    }

    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        // concat subscribes to the IP source only after the SIM source completes, and first()
        // stops at the first non-empty code. A network call therefore happens only when the SIM
        // gives no usable code, and if neither does, "US" is used.
        Observable.concat(getCountryFromSimObservable(), getCountryFromIpObservable())
                .filter(NavigationDrawerFragment::isNonEmptyCountryCode)
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountryDetected, this::onCountryLookupFailed);
    }

    private static boolean isNonEmptyCountryCode(String c) {
        DebugLog.loge("concat filter: " + c);
        return !TextUtils.isEmpty(c);
    }

    private void onCountryDetected(String countryCode) {
        showLanguageDialog(countryCode);
    }

    private void onCountryLookupFailed(Throwable t) {
        // Any error in the chain still opens the dialog, with the same "US" default used when no
        // code is found.
        showLanguageDialog("US");
    }


    public Observable<String> getCountryFromIpObservable() {
        return Observable.create(this::emitCountryFromIp);
    }

    /**
     * A cached code is emitted as stored. A network response is cached when non-empty and emitted
     * in lowercase. A failed preference read emits "", which the filter drops.
     */
    private void emitCountryFromIp(ObservableEmitter<String> emitter) {
        try {
            String countryCode = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCode.isEmpty()) {
                DebugLog.loge("countryCode in Preference: " + countryCode);
                emitter.onNext(countryCode);
                emitter.onComplete();
                return;
            }
        } catch (Exception ex) {
            emitter.onNext("");
            emitter.onComplete();
            return;
        }
        try {
            String response = new HttpClient().get("http://gsp1.apple.com/pep/gcc");
            if (response != null && !response.isEmpty()) {
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", response);
            }
            DebugLog.loge("response: " + response);
            // A null response makes toLowerCase throw; the empty catch then leaves the source
            // completing without a value, so the chain falls back to "US".
            emitter.onNext(response.toLowerCase());
        } catch (Exception ex) {
        }
        emitter.onComplete();
    }

    private Observable<String> getCountryFromSimObservable() {
        return Observable.create(this::emitCountryFromSim);
    }

    /**
     * Emits a lowercase two-letter code from the SIM or, on non-CDMA phones, from the network.
     * CDMA phones without a SIM code emit nothing, which lets concat move on to the IP lookup.
     */
    private void emitCountryFromSim(ObservableEmitter<String> emitter) {
        try {
            String iso;
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            iso = tm.getSimCountryIso();
            if (iso != null && iso.length() == 2) // only interested in ISO 3166-1 alpha-2 country codes
            {
                emitter.onNext(iso.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) // special case for CDMA Devices
            {
                iso = tm.getNetworkCountryIso();
                if (iso != null && iso.length() == 2) // only interested in ISO 3166-1 alpha-2 country codes
                    emitter.onNext(iso.toLowerCase(Locale.US));
            }
        } catch (Exception ex) {
            // Failures such as a missing telephony service emit "", which the filter drops.
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    private void closeDrawer() {
        // drawerLayout is static and set only by setUp, so without setUp this does nothing.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed while the location screen (position 0) is shown.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                AppState.shareApp(getActivity());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                AppState.reportProblem(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppState.openMoreApps(getContext());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppState.openProVersionStore(getContext());
                break;
            case R.id.llWeatherRadar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarScreen();
                }
                // The radar screen opens first, and the drawer closes 1.5 seconds later.
                new Handler().postDelayed(() -> closeDrawer(), 1500);
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                detectCountryAndShowLanguages();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
            default:
                break;
        }
    }

    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build().show();
    }

    /**
     * Must be called by the host after the fragment is attached, since it needs getActivity(). It
     * stores the drawer references in static fields and creates the shared toggle used by
     * onOptionsItemSelected.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would be null, so they stop early.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Records the first open once, in memory and in the default preferences read by
                // onCreate.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Posted so the indicator change and state sync run after the drawer layout has been laid
        // out.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast doubles as the check that the host implements the callback interface; a
            // failure is rethrown with a clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Relies on setUp having created drawerToggle; the toggle gets first chance to handle the
        // item.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position for state saving, optionally closes the drawer, then forwards the
     * position to the host if still attached.
     */
    public void selectItem(int position, boolean mCloseDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && mCloseDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onResult(boolean b, String message) {
        // Sets the toggle to match a lock state pushed from MainActivity without running the
        // dialog or service logic. The flag is cleared again afterwards in case setChecked made no
        // change and so fired no event.
        ignoreToggleChanges = true;
        lockScreenToggle.setChecked(b);
        ignoreToggleChanges = false;
        lastLockScreenSource = message;
    }


    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, so rlAutoStartManager becomes null until the view is
        // recreated.
        unbinder.unbind();
    }

    /**
     * Returning true lets MaterialDialogs accept every radio selection; the choice is read later
     * from getSelectedIndex in onLanguageSelected.
     */
    private static boolean alwaysAllowSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        return true;
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        // Uses MainActivity's autoStartDialogListener, so this requires the MainActivity host.
        AutoStartHelper.showAutoStartDialog(getContext(), ((MainActivity) getContext()).autoStartDialogListener);
    }
}
