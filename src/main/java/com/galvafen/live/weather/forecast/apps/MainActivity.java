/*
 * Runs the home screen: a pager of stored addresses with an ad placeholder entry kept last, a
 * toolbar title, a navigation drawer, lock-screen and location buttons, and the exit flow.
 * onCreate binds views, registers five broadcast receivers and EventBus, starts loading an
 * open-app interstitial and runs a splash timer that either shows that ad or goes straight on to
 * the permission, GPS, lock-screen, pro-version and news-overlay checks. The current location
 * comes from LocationService broadcasts or from an IP lookup whose onSuccess and onError callbacks
 * rebuild addressList and the pager. Other screens are started for a result and handled by request
 * code in onActivityResult. Flags such as stopped, active, detectLocationPending and the
 * ad-pending booleans are shared between these callbacks and decide what a late callback may still
 * do.
 */
package com.galvafen.live.weather.forecast.apps;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.galvafen.live.weather.forecast.apps.activities.BaseActivity;
import com.galvafen.live.weather.forecast.apps.adapters.LocationPagerAdapter;
import com.galvafen.live.weather.forecast.apps.activities.MyLocationActivity;
import com.galvafen.live.weather.forecast.apps.custom.CustomViewPager;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.Preference;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;
import com.galvafen.live.weather.forecast.apps.fragments.DailyForecastFragment;
import com.galvafen.live.weather.forecast.apps.fragments.HourlyForecastFragment;
import com.galvafen.live.weather.forecast.apps.lib.AppSession;
import com.galvafen.live.weather.forecast.apps.lib.LibraryInitializer;
import com.galvafen.live.weather.forecast.apps.utils.LocaleHelper;
import com.galvafen.live.weather.forecast.apps.network.LocationRequester;
import com.galvafen.live.weather.forecast.apps.network.RequestType;
import com.galvafen.live.weather.forecast.apps.news.WeatherNewsHelper;
import com.galvafen.live.weather.forecast.apps.utils.AppState;
import com.galvafen.live.weather.forecast.apps.utils.AutoStartHelper;
import com.galvafen.live.weather.forecast.apps.utils.CityStore;
import com.galvafen.live.weather.forecast.apps.utils.ViewUtils;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.fragments.NavigationDrawerFragment;
import com.galvafen.live.weather.forecast.apps.fragments.HourlyDetailFragment;
import com.galvafen.live.weather.forecast.apps.models.Event;
import com.galvafen.live.weather.forecast.apps.models.FamousCity;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.Location.Geometry;
import com.galvafen.live.weather.forecast.apps.models.Location.Location;
import com.galvafen.live.weather.forecast.apps.models.LocationNetwork;
import com.galvafen.live.weather.forecast.apps.radar.RadarActivity;
import com.galvafen.live.weather.forecast.apps.service.LocationService;
import com.galvafen.live.weather.forecast.apps.service.OngoingNotificationService;
import com.galvafen.live.weather.forecast.apps.service.ServiceLockScreen;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.galvafen.live.weather.forecast.apps.weather.customview.LoopingPageChangeListener;
import com.galvafen.live.weather.forecast.apps.weather.listeners.DebouncedClickListener;
import com.galvafen.live.weather.forecast.apps.weather.listeners.OnResultListener;
import com.galvafen.live.weather.forecast.apps.weather.indicator.CirclePageIndicator;
import com.galvafen.live.weather.forecast.apps.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main Screen display all information
 *
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, OnResultListener {

    /**
     * Public fields that other code sets while a detail page is open; refreshPages calls
     * updateBanner on each one that is not null, and handleBack sets all three back to null when
     * it pops the back stack.
     */
    public HourlyDetailFragment weatherFragment;
    public DailyForecastFragment forecastFragment;
    public HourlyForecastFragment detailFragment;
    /**
     * Full-screen overlay shown from the splash start until the open-app ad closes or is skipped.
     * While it is visible, handleBack ignores back presses and fakeClick takes the taps made on
     * it.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    public NavigationDrawerFragment navigationDrawer;
    Handler handler;
    /**
     * Pager data: the stored addresses followed by the ad placeholder that addAdPlaceholder moves
     * or appends to the end on every rebuild. selectAddressPage treats pager page i + 1 as entry
     * i, so page 1 holds the first address.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Assigned to the running activity in onCreate; getInstance returns it.
     */
    public static MainActivity instance;
    private CustomViewPager viewPager;
    private TextView titleText;
    private LinearLayout locationLayout, titleLayout, lockHomeLayout;
    private ImageView homeImage, locationImage, giftImage, lockImage;
    private TextView lockHomeText;
    private LocationPagerAdapter pagerAdapter;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd openAppAd;
    private View splashView;
    private String title;
    private boolean currentLocationPref;
    private CirclePageIndicator pageIndicator;
    private LoopingPageChangeListener pageChangeListener;
    /**
     * Last resource given to setHomeImage. It stays 0 until then, and setBackgroundForSearch falls
     * back to bg1 in that case.
     */
    private int backgroundRes;
    private ProgressDialog progressDialog;
    /**
     * Least time in ms the splash view stays up before onTick may hide it; startSplashTimer adds
     * 5000 ms of waiting for the open-app ad on builds where FeatureFlags.PRO_VERSION is false.
     */
    private static int splashDelay = 2000;
    private boolean lockScreenEnabled = false;
    private OnResultListener lockStateListener;
    private RelativeLayout optionHomeLayout;
    /**
     * Read from KEY_FIRT_SETTINGS. checkLocationPermissions shows the GPS dialog only while this
     * is true and then clears it here and in storage, so that path offers the dialog once.
     */
    private boolean firstRun = false;
    /**
     * Set by the location button. When new addresses arrive with at least two list entries,
     * onSuccess and locationReceiver move the pager to page 1; the cancel buttons of the accuracy
     * and network dialogs and a denied location permission clear it.
     */
    private boolean detectLocationPending = false;
    /**
     * True when the launching intent has KEY_HAS_WIDGET. initPagerSelection and each IP result
     * then select the page named by KEY_LOCATION_WIDGET, until the location button sets this back
     * to false.
     */
    private boolean hasWidget = false;
    private int unusedCounter = 0;
    /**
     * Each of these counters tracks one banner slot: 0 while on the main ad ID, 1 and 2 on the two
     * retry IDs. A failure at 2 resets it to 0 and stops reloading, and any successful load also
     * resets it.
     */
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int bannerDialogRetryCount = 0;
    private int openAppRetryCount = 0;
    /**
     * Counts the back presses that closed a detail page; maybeShowInterstitialAd tries the ad when
     * it is 0 or a multiple of 3 and then increments it.
     */
    private int adShowCount = 0;
    /**
     * This class only ever sets it to true, through markNetworkError; while it is true, handleBack
     * skips the AppSession exit prompt.
     */
    public boolean networkError = false;
    /**
     * Set when the intent carries OPEN_APP_SETTINGS; the drawer is then opened 250 ms later and
     * scheduleProVersionPrompt does nothing.
     */
    public boolean openSettingsRequested = false;
    /**
     * True from onStop until onResume. While set, refreshPages skips the pager refresh and
     * showOpenAppAdOrContinue does not show the open-app ad.
     */
    public volatile boolean stopped = false;
    /**
     * Set once maybeShowInterstitialAd has shown openAppAd; from then on showExitAd goes straight
     * to the exit dialog.
     */
    private volatile boolean interstitialShown = false;
    /**
     * Static so that it outlives the instance that set it and is seen by the instance created
     * next, in onRestoreInstanceState.
     */
    private static volatile boolean restartRequested = false;
    private Toolbar toolbar;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;
    private AlertDialog networkDialog;
    /**
     * Cleared in onDestroy; onSuccess and onError act on IP location results only while it is
     * true.
     */
    private volatile boolean active = true;
    private LocationRequester ipLocationDetector;
    private ConnectivityManager connectivityManager;
    /**
     * True only while the open-app ad shown by the splash flow is on screen; that ad's onAdClosed
     * then hides the overlay and runs the permission check.
     */
    private volatile boolean openAppPending = false;
    /**
     * True from the moment showExitAd shows the ad until its onAdOpened callback clears it and
     * opens the exit dialog.
     */
    private volatile boolean pendingExitAd = false;
    /**
     * Runs exitRunnable, which polls every 100 ms until AppSession reports it is ready to exit.
     */
    private Handler exitHandler = new Handler();
    private String locationWidgetName;
    private AlertDialog exitDialog;
    private CountDownTimer splashTimer;
    private MaterialDialog newsPermissionDialog;
    private MaterialDialog proVersionDialog;

    /**
     * Both the lock button and the overlay-permission result in onActivityResult call this
     * listener directly, so it has to be set before either can run.
     */
    public void setLockStateListener(OnResultListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }

    public static MainActivity getInstance() {
        if (instance == null)
            instance = new MainActivity();
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle means the base class restores no saved fragment
        // state; onRestoreInstanceState is still called with the real bundle.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        // Binding must come first: mProgressLoading, ivDarkBackground and
        // ivWarningAutoStartManager are used by initViews, updateAutoStartWarning and
        // startSplashTimer below.
        ButterKnife.bind(this);

        AppSession.language = LocaleHelper.getCurrentLocale(getResources()).getLanguage();

        BaseApplication.debugEnabled = true;

        UtilsLib.preventCrashError(this);

        // Created before initViews, because initViews calls loadAddressesAndLocation, which may
        // call detectLocation and so use this requester.
        ipLocationDetector = new LocationRequester(this);

        // Read once here; onLocationClick clears it and initPagerSelection and onSuccess act on
        // it.
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        firstRun = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", MainActivity.this);

        // Five receivers are registered here and the same five are unregistered in onDestroy; a
        // receiver added or removed on one side must be matched on the other.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        registerReceiver(locationReceiver, new IntentFilter(
                "com.galvafen.live.weather.forecast.appsBROADCAST_LOCATION_SERVICE_ACTION"));

        registerReceiver(unlockReceiver,
                new IntentFilter("com.galvafen.live.weather.forecast.apps.unlock"));

        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Must run before startSplashTimer, which makes splashView visible, and before
        // updateAutoStartWarning, which needs navigationDrawer; both are looked up here.
        initViews();
        updateAutoStartWarning();

        // The ad load starts before the splash timer, so by the first tick openAppAd is either
        // loading or still null; if loadOpenAppAd returned early it stays null and the timer goes
        // on at once.
        new Thread(this::loadOpenAppAdAsync).run();

        startSplashTimer();

        // Opens the widget guide right away if the intent asks for it, while the splash is still
        // counting down.
        openWidgetSettingsIfRequested();

        loadFamousCities();

        instance = this;

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // After 2000 ms the libraries are set up, banner ads requested and the location service
        // started, independent of the splash timer's own length.
        new Handler().postDelayed(this::finishSplash, 2000);

        WeatherUtils.loadImage(MainActivity.this, R.drawable.bg1, homeImage, true);

        // Clears old hourly data 3000 ms later, off the startup path.
        scheduleHourlyCacheClear();

        // Register eventBus
        EventBus.getDefault().register(this);

        // force check network
        if (!UtilsLib.isNetworkConnect(this)) {
            // At this point pagerAdapter is still null, since setupPager runs 100 ms after
            // initViews, so only the flag and the drawer's rate layout change now.
            markNetworkError();
        }
    }

    private void loadOpenAppAdAsync() {
        loadOpenAppAd(getString(R.string.interstitial_open_app));
    }

    /**
     * Called once from onCreate after the 2000 ms delay; startLocationService may also run again
     * later from checkLocationPermissions.
     */
    private void finishSplash() {
        initLibrary();
        loadBannerAds();
        startLocationService();
    }

    /**
     * Shows the auto-start warning only when at least one of the four background features (ongoing
     * notification, weather news, lock screen, daily notification) is on. With none on, the icon
     * and the drawer entry are hidden.
     */
    public void updateAutoStartWarning() {
        if (!WeatherUtils.isOngoingNotificationEnabled(currentContext())
                && !WeatherNewsHelper.isWeatherNewsEnabled(currentContext())
                && !PreferenceHelper.isLockScreenEnable(currentContext())
                && !WeatherUtils.isDailyNotificationEnabled(currentContext())
                ) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawer != null) navigationDrawer.hideAutoStartLayoutIfUnneeded();
            return;
        }
        // A warning already on screen is left alone rather than checked again.
        if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE)
            return;
        // AutoStartHelper decides both whether the warning is needed and where: on the home icon
        // when a check is required, otherwise only in the drawer.
        if (AutoStartHelper.shouldShowEnableAutoStart(currentContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (AutoStartHelper.isAutoStartCheckRequired(currentContext())) {
                // Show it on the home screen
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else {
                // Show it in the navigation drawer
                if (navigationDrawer != null)
                    navigationDrawer.showAutoStartLayout();
            }
        } else {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawer != null) navigationDrawer.hideAutoStartLayoutIfUnneeded();
        }
    }

    /**
     * Posted 250 ms later, after the splash and ad overlay are gone.
     */
    private void scheduleLocationPermissionCheck() {
        new Handler().postDelayed(
                this::checkLocationPermissions, 250);
    }

    /**
     * Does the permission and GPS steps only when the network is up; the lock-screen, settings,
     * pro-version and news steps after them run in either case.
     */
    private void checkLocationPermissions() {
        if (WeatherUtils.isNetworkConnected(currentContext())) {
            if (RuntimePermissions.checkAccessLocationPermission(currentContext())) {
                // On the first run with permission but GPS off, the settings dialog is offered and
                // the first-run flag is saved as false so this branch is not taken again;
                // otherwise the location service starts.
                if (!isGpsEnabled() && firstRun) {
                    firstRun = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false,
                            currentContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(currentContext());
            }
        }
        updateLockScreenService();
        // Must run before scheduleProVersionPrompt, which reads openSettingsRequested set here to
        // skip the pro prompt when the settings drawer is about to open.
        checkOpenSettingsIntent();
        scheduleProVersionPrompt();
        // true marks an automatic check, so after two cancelled overlay requests the news feature
        // is switched off instead of asking again.
        showNewsPermissionDialog(true);
    }

    public void checkOpenSettingsIntent() {
        // Only the presence of the key matters; its value is not read.
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("OPEN_APP_SETTINGS"))
            openSettingsRequested = true;

        new Handler().postDelayed(
                this::openAppSettingsIfRequested,
                250);
    }

    /**
     * The drawer is opened through toggleNavigationDrawer, which may instead pop the back stack or
     * show an offline toast.
     */
    private void openAppSettingsIfRequested() {
        if (openSettingsRequested)
            toggleNavigationDrawer();
    }

    public void openWidgetSettingsIfRequested() {
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            Intent intent = new Intent(currentContext(), AppWidgetsGuideActivity.class);
            startActivity(intent);
            // Removing the extra stops a later call on the same intent from opening the widget
            // guide a second time.
            getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
        }
    }

    public void showExitAd() {
        // An ad already shown by maybeShowInterstitialAd is not shown again on exit; without a
        // loaded ad the exit dialog opens directly.
        if (openAppAd != null && openAppAd.isLoaded()
                && !interstitialShown
                ) {
            // showExitDialog runs from the ad listener's onAdOpened() callback once pendingExitAd is set,
            // not here.
            pendingExitAd = true;
            openAppAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * The count is kept in shared preferences, so denials add up across launches.
     */
    private void incrementOverlayCancelCount() {
        int countCancel = SharedPreference.getInt(this,
                "com.galvafen.live.weather.forecast.appsCOUNT_CANCEL_OVERLAY_PERMISSION",
                0);
        SharedPreference.setInt(this,
                "com.galvafen.live.weather.forecast.appsCOUNT_CANCEL_OVERLAY_PERMISSION",
                countCancel + 1);
    }

    private boolean isOverlayPermissionCancelled() {
        int countCancel = SharedPreference.getInt(this,
                "com.galvafen.live.weather.forecast.appsCOUNT_CANCEL_OVERLAY_PERMISSION",
                0);

        // Two or more cancels count as refused; for example, after the second Cancel press the
        // stored value is 2 and this returns true.
        return countCancel >= 2;
    }

    /**
     * Returns early when news is off, when overlay permission is already granted, or when this
     * dialog is already on screen, so at most one prompt is shown at a time.
     */
    public void showNewsPermissionDialog(boolean isAutoCheck) {
        if (!WeatherNewsHelper.isWeatherNewsEnabled(currentContext()))
            return;

        boolean hasOverlayPermission = WeatherUtils.hasOverlayPermission(this);

        if (hasOverlayPermission)
            return;

        if (newsPermissionDialog != null && newsPermissionDialog.isShowing())
            return;

        // Only the automatic check gives up after repeated cancels; a call with isAutoCheck false
        // still shows the dialog.
        if (isOverlayPermissionCancelled() && isAutoCheck) {
            WeatherNewsHelper.setWeatherNewsEnabled(currentContext(), false);
            return;
        }

        newsPermissionDialog = new MaterialDialog.Builder(currentContext())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onNewsPermissionDenied)
                .positiveText(R.string.lbl_grant)
                .onPositive(this::onNewsPermissionGranted)
                .build();

        newsPermissionDialog.show();
    }

    /**
     * Each Cancel press adds one to the stored cancel count read by isOverlayPermissionCancelled.
     */
    private void onNewsPermissionDenied(MaterialDialog materialDialog, DialogAction dialogAction) {
        incrementOverlayCancelCount();
    }

    /**
     * Grant only asks for the overlay permission; nothing here checks the outcome.
     */
    private void onNewsPermissionGranted(MaterialDialog materialDialog, DialogAction dialogAction) {
        RuntimePermissions.requestOverlayPermission(this);
    }

    private void scheduleHourlyCacheClear() {
        new Handler().postDelayed(
                this::clearOldHourlyWeather, 3000);
    }

    /**
     * Runs on the main thread 3000 ms after onCreate.
     */
    private void clearOldHourlyWeather() {
        ApplicationModules.getInstance().clearOldDataOfHourlyWeather(currentContext());
    }

    /**
     * This method use to start service for location detect
     */
    public boolean startLocationService() {
        // The low-accuracy dialog appears when the GPS provider is on but the location mode is not
        // high accuracy; the service is started either way.
        if (!isLocationEnabled() && isGpsEnabled())
            showLowAccuracyDialog();

        // Always returns true after starting the service.
        startService(new Intent(MainActivity.this, LocationService.class));
        return true;
    }

    /**
     * On KitKat and later, true only in high-accuracy mode; if the setting cannot be read,
     * locationMode stays 0 (LOCATION_MODE_OFF) and the result is false. Before KitKat, true when
     * any provider is listed as allowed.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(currentContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF
                    && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(currentContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Not cancelable, so it closes only through one of its two buttons.
     */
    private void showLowAccuracyDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(currentContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onLowAccuracyCancel)
                .positiveText(R.string.settings)
                .onPositive(this::onLowAccuracySettings).build();

        materialDialog.show();
    }

    /**
     * Cancel drops a pending location request and closes any progress dialog started for it.
     */
    private void onLowAccuracyCancel(MaterialDialog materialDialog, DialogAction dialogAction) {
        detectLocationPending = false;
        dismissProgress();
    }

    /**
     * Request code 116 makes onActivityResult check GPS again on return and then either start the
     * service or fall back to IP detection.
     */
    private void onLowAccuracySettings(MaterialDialog materialDialog, DialogAction dialogAction) {
        Intent intent =
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 116);
    }

    /**
     * EventBus delivers these on the main thread, so the view updates in each branch are safe to
     * make here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.OPEN_NAV_MENU) {
            toggleNavigationDrawer();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            updateAutoStartWarning();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before refreshPages, which skips the pager refresh while stopped is true.
        this.stopped = false;
        BaseApplication.markActive();
        updateLockIcon();
        refreshPages();
        // Also refreshes the fragment of the visible page through refreshFragment, once the
        // adapter exists.
        if (pagerAdapter != null) pagerAdapter.refreshFragment(viewPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.markInactive();
    }

    @Override
    protected void onStop() {
        // Set before super.onStop so late ad or refresh callbacks see the activity as stopped.
        this.stopped = true;
        WeatherUtils.setOngoingNotificationEnabled(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so an IP result that arrives during teardown is ignored by onSuccess and
        // onError.
        active = false;
        // Unregisters the same five receivers that onCreate registered.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);

        EventBus.getDefault().unregister(this);

        BaseApplication.debugEnabled = false;

        super.onDestroy();
    }

    private void scheduleProVersionPrompt() {
        // Nothing is scheduled on the pro build or when the settings drawer is opening.
        if (FeatureFlags.PRO_VERSION) return;
        if (openSettingsRequested)
            return;
        new Handler().postDelayed(
                this::showProVersionPromptIfDue,
                500);
    }

    /**
     * Counts calls in shared preferences and shows the dialog on the 3rd and then on every
     * multiple of 5. The 3rd call stores 5 instead of 3, so calls go 1, 2, 3 (shown, saved as 5),
     * 6 to 9, 10 (shown), 15 (shown) and so on.
     */
    private void showProVersionPromptIfDue() {
        boolean noLongerShowProDialog = SharedPreference.getBoolean(
                currentContext(),
                "GET_PRO_APP_VERSION_DISABLE",
                false);

        // Once either dialog button that disables prompts has been pressed, the counter is no
        // longer touched.
        if (noLongerShowProDialog) return;

        Integer counter = SharedPreference.getInt(
                currentContext(),
                "GET_PRO_APP_VERSION",
                Integer.valueOf(0));
        counter++;
        SharedPreference.setInt(currentContext(), "GET_PRO_APP_VERSION", counter);
        // Only a stored value below 0 can make this true.
        if (counter <= 0) return;
        if (counter == 3 || counter % 5 == 0) {
            if (counter == 3)
                SharedPreference.setInt(currentContext(), "GET_PRO_APP_VERSION", 5);
            showProDialog();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // restartRequested is set only by localeReceiver, on the instance that the locale change
        // then recreates; it is static so the new instance sees it, and cleared once used. The task
        // is rebuilt with clear flags so every screen is recreated under the new locale.
        if (restartRequested) {
            // Cleared before the restart so the new task does not restart again.
            restartRequested = false;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void loadBannerAds() {
        // Requests all three banner slots only when ads are enabled and the network is up; each
        // slot then retries on its own.
        if (!FeatureFlags.ADS_ENABLED) return;
        if (UtilsLib.isNetworkConnect(currentContext())) {
            loadBannerAd(getString(R.string.banner_id));
            loadBannerPageAd(getString(R.string.banner_medium_ad_page));
            loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog));
        }
    }

    /**
     * Stores the loaded view in the static AppConstants.bannerAdView, replacing it on every retry.
     */
    private void loadBannerAd(final String adsId) {
        if (!FeatureFlags.ADS_ENABLED) return;
        if (UtilsLib.isNetworkConnect(currentContext())) {
            AppConstants.bannerAdView = ViewUtils.loadAdBanner(currentContext(), adsId,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            AppConstants.bannerAdView.setVisibility(View.GONE);
                            DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");
                            // Up to two retries, each with a different ad ID: the first failure
                            // loads retry ID 1, the second retry ID 2, and the third resets the
                            // counter and stops.
                            if (bannerRetryCount < 2) {
                                // Detaches the failed view from its container before the field is
                                // replaced, so it no longer shows on screen.
                                if (AppConstants.bannerAdView != null && AppConstants.bannerAdView.getParent() != null)
                                    ((ViewGroup) AppConstants.bannerAdView.getParent())
                                            .removeView(AppConstants.bannerAdView);
                                bannerRetryCount++;
                                if (bannerRetryCount == 1)
                                    loadBannerAd(getString(R.string.banner_id_retry_1));
                                else if (bannerRetryCount == 2)
                                    loadBannerAd(getString(R.string.banner_id_retry_2));
                            } else {
                                bannerRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // After a load the counter resets and refreshPages redraws the current
                            // page and open fragments.
                            AppConstants.bannerAdView.setVisibility(View.VISIBLE);
                            bannerRetryCount = 0;
                            refreshPages();
                        }
                    });
        }
    }

    /**
     * Same retry pattern as loadBannerAd, for the medium banner held in
     * AppConstants.pageBannerAdView; its field is null-checked before use.
     */
    private void loadBannerPageAd(String adsId) {
        if (!FeatureFlags.ADS_ENABLED) return;
        if (UtilsLib.isNetworkConnect(currentContext())) {
            AppConstants.pageBannerAdView = ViewUtils.loadMediumBanner(currentContext(), adsId,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            if (AppConstants.pageBannerAdView != null)
                                AppConstants.pageBannerAdView.setVisibility(View.GONE);

                            DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount + "\n---");

                            if (bannerPageRetryCount < 2) {
                                if (AppConstants.pageBannerAdView != null && AppConstants.pageBannerAdView.getParent() != null) {
                                    ((ViewGroup) AppConstants.pageBannerAdView.getParent())
                                            .removeView(AppConstants.pageBannerAdView);
                                }
                                bannerPageRetryCount++;
                                if (bannerPageRetryCount == 1)
                                    loadBannerPageAd(getString(R.string.banner_medium_ad_page_retry_1));
                                else if (bannerPageRetryCount == 2)
                                    loadBannerPageAd(getString(R.string.banner_medium_ad_page_retry_2));
                            } else {
                                bannerPageRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            bannerPageRetryCount = 0;
                            if (AppConstants.pageBannerAdView != null) {
                                AppConstants.pageBannerAdView.setVisibility(View.VISIBLE);
                                refreshPages();
                            }
                        }
                    });
        }
    }

    /**
     * Same retry pattern for the medium banner in AppConstants.dialogBannerAdView, which
     * showExitDialog attaches to the exit dialog; no page refresh follows a load.
     */
    private void loadBannerDialogAd(String adsId) {
        if (!FeatureFlags.ADS_ENABLED) return;
        if (UtilsLib.isNetworkConnect(currentContext())) {
            AppConstants.dialogBannerAdView = ViewUtils.loadMediumBanner(currentContext(), adsId,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            if (AppConstants.dialogBannerAdView != null)
                                AppConstants.dialogBannerAdView.setVisibility(View.GONE);

                            DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + bannerDialogRetryCount + "\n---");

                            if (bannerDialogRetryCount < 2) {
                                if (AppConstants.dialogBannerAdView != null && AppConstants.dialogBannerAdView.getParent() != null)
                                    ((ViewGroup) AppConstants.dialogBannerAdView.getParent())
                                            .removeView(AppConstants.dialogBannerAdView);
                                bannerDialogRetryCount++;
                                if (bannerDialogRetryCount == 1)
                                    loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog_retry_1));
                                else if (bannerDialogRetryCount == 2)
                                    loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog_retry_2));
                            } else {
                                bannerDialogRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            bannerDialogRetryCount = 0;
                            if (AppConstants.dialogBannerAdView != null)
                                AppConstants.dialogBannerAdView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    private void loadOpenAppAd(final String adsId) {
        // Nothing is loaded while PreferenceHelper says the last open-app ad was shown too
        // recently; onAdOpened records that time.
        if (!PreferenceHelper.canShowAdsOPA(currentContext())) {
            DebugLog.loge("RETURN when previous show OPA less than 3 minutes");
            return;
        }
        if (!FeatureFlags.ADS_ENABLED) return;
        if (UtilsLib.isNetworkConnect(currentContext())) {
            openAppAd = ViewUtils.loadInterstitial(currentContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + openAppRetryCount + "\n---");
                    // Retries use different ad IDs as for the banners, but do not touch openAppAd
                    // before reloading.
                    if (openAppRetryCount < 2) {
                        openAppRetryCount++;
                        if (openAppRetryCount == 1)
                            loadOpenAppAd(getString(R.string.interstitial_open_app_retry_1));
                        else if (openAppRetryCount == 2)
                            loadOpenAppAd(getString(R.string.interstitial_open_app_retry_2));
                    } else {
                        // After the third failure openAppAd becomes null, which lets the splash
                        // timer's next tick go on without the ad.
                        openAppAd = null;
                        openAppRetryCount = 0;
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    PreferenceHelper.saveTimeShowAdsOPA(currentContext(), System.currentTimeMillis());
                    // Handles the exit path: the exit dialog opens as the ad opens, so it is
                    // waiting when the ad closes.
                    if (pendingExitAd) {
                        pendingExitAd = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Only the splash path sets openAppPending, so closing an ad shown from back
                    // or exit does not run the permission check again.
                    if (openAppPending) {
                        openAppPending = false;
                        mProgressLoading.setVisibility(View.GONE);
                        scheduleLocationPermissionCheck();
                    }
                }
            });
        }
    }

    /**
     * The pager refresh is skipped while stopped, but the banners of open detail fragments are
     * still updated.
     */
    private void refreshPages() {
        if (pagerAdapter != null && viewPager != null && !stopped)
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        if (forecastFragment != null)
            forecastFragment.updateBanner();
        if (weatherFragment != null)
            weatherFragment.updateBanner();
        if (detailFragment != null)
            detailFragment.updateBanner();
    }

    private void showOpenAppAdOrContinue() {
        // When the ad is shown, the permission check and hiding the overlay are left to the
        // listener's onAdClosed() callback, which acts only while openAppPending is set. Otherwise both
        // happen here at once.
        if (!stopped && openAppAd != null && openAppAd.isLoaded()) {
            openAppPending = true;
            openAppAd.show();
        } else {
            scheduleLocationPermissionCheck();
            mProgressLoading.setVisibility(View.GONE);
        }
        // The splash view is hidden in both branches, so only the progress overlay remains while
        // an ad is showing.
        splashView.setVisibility(View.GONE);
    }

    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);

        mProgressLoading.setVisibility(View.VISIBLE);

        // For example a non-pro build waits 2000 + 5000 = 7000 ms at most, a pro build 2000 ms.
        long start = splashDelay +
                (FeatureFlags.PRO_VERSION ? 0 : 5000);

        // Ticks every 100 ms for up to splashDelay plus 5000 ms when not the pro build, so 7000
        // ms, or 2000 ms for pro. It leaves early once there is no open-app ad, or once
        // openAppAd.isLoaded() is true while the app is active.
        splashTimer = new CountDownTimer(start, 100) {
            // start - millisUntilFinished is the time passed; at millisUntilFinished = 4900 of
            // 7000 that is 2100 ms, at least splashDelay, so the splash view is hidden while the
            // progress overlay keeps covering the screen.
            @Override
            public void onTick(long millisUntilFinished) {
                // Continue at once when there is no open-app ad, or when it is ready and the app is in front
                if (openAppAd == null || (openAppAd.isLoaded() && BaseApplication.isActive())) {
                    // Cancelling stops further ticks and onFinish, so showOpenAppAdOrContinue runs
                    // once on this path.
                    splashTimer.cancel();
                    showOpenAppAdOrContinue();
                } else if ((start - millisUntilFinished) >= splashDelay)
                    splashView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // When time runs out, showOpenAppAdOrContinue still shows the ad if it loaded,
                // unless the activity has been stopped.
                showOpenAppAdOrContinue();
            }
        };

        splashTimer.start();
    }

    /**
     * This method use to check gps enable or not
     */
    public boolean isGpsEnabled() {
        // Checks only the GPS provider, not the network provider.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * This method use to show a dialog that leads to the gps settings
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, this::openLocationSettings);
        builder.setNegativeButton(R.string.button_cancel, this::onGpsSettingsCancel);
        // Not cancelable, so the dialog ends only through Settings or Cancel, and each of these
        // continues the location flow.
        builder.setCancelable(false);
        builder.show();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Request code 116 sends the result to the same GPS recheck as the low-accuracy dialog.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 116);
    }

    private void onGpsSettingsCancel(DialogInterface dialog, int which) {
        // When the user tapped the location button, falls back to IP detection with a progress
        // dialog; otherwise starts the service without GPS.
        if (detectLocationPending)
            detectLocation(true);
        else
            startLocationService();

        dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case 1004: {
                // Location permission granted: first shows the GPS dialog if GPS is off and marks
                // the first run as done, otherwise starts the service. A denial clears the pending
                // flag and falls back to IP detection.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false,
                                currentContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    detectLocationPending = false;
                    detectLocation(true);
                }
                break;
            }
            case 1010:
                // For the phone-state request, a denial only shows a toast, and only when the
                // system would still show a rationale.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        UtilsLib.showToast(this,
                                getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;

        }
    }

    /**
     * This method use to open the wifi settings when there is no active connection
     */
    public boolean openWifiSettings() {
        // Returns false and does nothing while a network is connected; otherwise opens Wi-Fi
        // settings with request code 115 and returns true.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return false;
        } else {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                    115);
            return true;

        }
    }

    private void updateLockScreenService() {
        // Keeps the lock-screen service in line with the saved KEY_LOCK_SCREEN setting at each
        // permission check.
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this))
            startLockScreenService();
        else
            stopLockScreenService();
    }

    private void startLockScreenService() {
        startService(new Intent(MainActivity.this, ServiceLockScreen.class));
    }

    private void stopLockScreenService() {
        stopService(new Intent(MainActivity.this, ServiceLockScreen.class));
    }

    private void initLibrary() {
        try {
            // A failure here is logged and does not stop the splash flow.
            LibraryInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method use to show progress animation when load location weather data
     */
    private void showProgress(String message) {
        try {
            // Any earlier progress dialog is closed first, so at most one is referenced by
            // progressDialog.
            dismissProgress();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds addressList from storage and adds the ad placeholder; pager setup waits for
     * initPagerSelection.
     */
    private void loadAddressesAndLocation() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(currentContext()));
        addAdPlaceholder(addressList);
        // Saved in currentLocationPref when the list loads.
        currentLocationPref = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                MainActivity.this);

        if (WeatherUtils.isNetworkConnected(this)) {
            if (currentLocationPref) {
                Address currentAddr = ApplicationModules.getCurrentAddress(currentContext());
                // A current address that is missing or has no geometry starts IP detection; a
                // stored one is used as is.
                if (currentAddr == null || currentAddr.getGeometry() == null) {
                    detectLocation(true);
                }
            }
        } else {
            // Offline at start opens the network dialog whatever the location setting.
            showNetworkErrorDialog();
        }
    }

    private void detectLocation(boolean showProgress) {
        // Returns at once while an IP request is in flight, so repeated triggers do not start
        // parallel requests.
        if (ipLocationDetector.isRequesting()) return;
        if (WeatherUtils.isNetworkConnected(this)) {
            // Only when current location is enabled; onSuccess and onError handle the
            // CURRENT_LOCATION_IP result.
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
                DebugLog.loge("requestLocationIP");
                if (showProgress)
                    showProgress(getString(R.string.alert_detecting_data));
                ipLocationDetector.requestCurrentLocation(currentContext());
            }
        }
    }

    private void showNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel drops any pending location request so a later result does not move the
                // pager.
                detectLocationPending = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * This method use to show location weather data
     */
    private void setupPager() {
        try {
            // A new adapter is made on each call, so reloadAddresses or loadSavedAddresses
            // followed by this rebuilds all pages.
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);

            final float density = this.getResources().getDisplayMetrics().density;
            // Radius is in pixels: 5 dp, for example 10 px at density 2.0.
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new LoopingPageChangeListener(viewPager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // Page 1 holds the first address, so it is selected whenever there is at least one
            // real address besides the placeholder.
            if (addressList.size() >= 2)
                viewPager.setCurrentItem(1);

            // With only the placeholder in the list, the title becomes the advertisement label.
            setTitle(addressList.get(0).getFormatted_address());

            // A single entry is the placeholder at page 0, which is updated directly.
            if (addressList.size() == 1)
                pagerAdapter.updateFragment(0);
        } catch (Exception e) {
        }
    }

    /**
     * This method use to select page
     *
     * @param formattedAddr : select page by formatted address
     */
    private void selectAddressPage(String formattedAddr) {
        // Returns before initPagerSelection has set up the pager.
        if (viewPager == null) return;
        for (int i = 0; i < addressList.size(); i++) {
            // The first case-insensitive match wins and moves to page i + 1; with no match the
            // current page stays.
            if (addressList.get(i).getFormatted_address().equalsIgnoreCase(formattedAddr)) {
                viewPager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    private void initViews() {
        // read the current location setting
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                MainActivity.this);

        // Runs before the views are looked up; any dialog or detection it starts does not depend
        // on them.
        loadAddressesAndLocation();

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);

        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);

        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImage = (ImageView) findViewById(R.id.ivHome);
        locationImage = (ImageView) findViewById(R.id.ivLocation);
        giftImage = (ImageView) findViewById(R.id.iv_gift_home);
        lockImage = (ImageView) findViewById(R.id.iv_lock_home);
        lockHomeLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockHomeText = (TextView) findViewById(R.id.tv_lock_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        // The title starts as the advertisement label until setupPager sets the first address.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);

        // The gift button is hidden from the start; onGiftClick runs only if something shows it
        // again.
        giftImage.setVisibility(View.GONE);

        // Hidden until updateAutoStartWarning, called right after initViews, decides otherwise.
        ivWarningAutoStartManager.setVisibility(View.GONE);

        navigationDrawer = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(
                        R.id.navigation_drawer);
        // Lock toggles made in the drawer come back through onResult to update the lock icon.
        navigationDrawer.setLockStateListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        assert drawerView != null;
        // The drawer takes 80% of the screen width, e.g. 864 px on a 1080 px screen.
        drawerView.getLayoutParams().width = screenWidth * 8 / 10;

        if (currentLocation) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.VISIBLE);

        navigationDrawer
                .setUp(
                        R.id.navigation_drawer,
                        drawerLayout,
                        toolbar);

        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(
                        false);

        getSupportActionBar()
                .setDisplayShowHomeEnabled(
                        false);

        // The pager is made unclickable while the drawer is open so taps through the drawer are
        // not taken by the pages.
        drawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // disable click location viewpager when open navigation drawer
                        viewPager.setClickable(false);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // enable click location viewpager when close navigation drawer
                        viewPager.setClickable(true);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }

                    @Override
                    public void onDrawerSlide(
                            View drawerView,
                            float slideOffset) {
                    }
                });

        toolbar.setNavigationOnClickListener(this::onNavigationIconClick);

        titleLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Taps on the title are ignored while the drawer is open.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START))
                    return;
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    // The drawer stays locked closed until onActivityResult sees request code 110.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkErrorDialog();
                }
            }
        });

        assert locationLayout != null;

        locationImage.setOnClickListener(this::onLocationClick);

        giftImage.setOnClickListener(this::onGiftClick);
        lockHomeLayout.setOnClickListener(this::onLockClick);
        updateLockIcon();
        updateDarkBackground();
        // Posted 100 ms later, so the pager is set up only after onCreate has finished.
        new Handler().postDelayed(
                this::initPagerSelection, 100);
    }

    private void onNavigationIconClick(View view) {
        toggleNavigationDrawer();
    }

    private void onLocationClick(View view) {
        // A manual location request replaces the widget's page choice.
        hasWidget = false;

        // Lets the next location result jump to the first address page; the cancel paths clear it
        // again.
        detectLocationPending = true;

        if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
            if (RuntimePermissions.checkAccessLocationPermission(currentContext())) {
                // With permission and GPS on, the service is started under a progress dialog; GPS
                // off leads to the settings dialog instead.
                if (isGpsEnabled()) {
                    showProgress(getString(R.string.alert_detecting_data));
                    startLocationService();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(currentContext());
            }
        } else {
            showNetworkErrorDialog();
        }
    }

    private void onGiftClick(View view) {
        if (WeatherUtils.isNetworkConnected(currentContext())) {
            showInterstitialAd();
        } else {
            // Offline, the gift button opens Wi-Fi settings instead.
            openWifiSettings();
        }
    }

    private void onLockClick(View view) {
        // Reads the saved setting, not the icon, to decide whether this press turns the lock on or
        // off.
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",
                currentContext());
        AppConstants.isDebug = false;
        if (!lockScreenEnabled) {
            // With overlay permission, the lock is turned on at once; without it, the permission
            // is requested and onActivityResult's 1102 branch does the same steps once it is
            // granted.
            if (WeatherUtils.hasOverlayPermission(MainActivity.this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,
                        currentContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                // The listener is called along with the icon change so other views that show the
                // lock state can update.
                lockStateListener.onResult(true, "LOCK_HOME");
                Toast.makeText(currentContext(),
                        R.string.msg_lock_screen_on,
                        Toast.LENGTH_LONG).show();
                startLockScreenService();
                updateAutoStartWarning();
            } else {
                WeatherUtils.requestOverlayPermission(this);
            }
        } else {
            // Turning off always asks for confirmation first.
            showTurnOffLockDialog();
        }
    }

    private void initPagerSelection() {
        // Sets up the pager before selecting the widget's page, because selectAddressPage needs
        // viewPager and the adapter's pages.
        setupPager();
        if (hasWidget) {
            locationWidgetName = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
            selectAddressPage(locationWidgetName);
        }
    }

    public void updateDarkBackground() {
        boolean darkBackgroundEnable = SharedPreference.getBoolean(
                currentContext(),
                "KEY_DARK_BACKGROUND_ENABLE",
                false);
        if (!darkBackgroundEnable) {
            // Follows KEY_DARK_BACKGROUND_ENABLE, which EventBus's DARK_BACKGROUND_ENABLE event
            // tells this screen to re-read.
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLockHomeText() {
        return lockHomeText;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes toolbar up navigation through the same back handling as the back key.
        finishOnce();
        return super.onSupportNavigateUp();
    }

    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), this::onTurnOffLock);
        builder.setNegativeButton(getString(R.string.txt_keep), MainActivity::ignoreClick);
        builder.setCancelable(false);
        builder.show();
    }

    private void onTurnOffLock(DialogInterface dialog, int which) {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, currentContext());
        lockImage.setImageResource(R.drawable.ic_unlock_home);
        lockStateListener.onResult(false, "LOCK_HOME");
        stopLockScreenService();
        updateAutoStartWarning();
    }

    private void updateLockIcon() {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", currentContext());
        if (lockScreenEnabled) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationClickable(boolean flag) {
        locationLayout.setClickable(flag);
        titleLayout.setClickable(flag);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Also stored in title so handleBack and toggleNavigationDrawer can restore it after a detail
     * page.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        resetTitleMarquee();
        this.title = title;
    }

    /**
     * The title first shows a plain ellipsis; marqueeRunnable switches it to scrolling 3000 ms
     * later.
     */
    public void resetTitleMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);

        if (handler == null)
            handler = new Handler();

        // Removing the pending runnable restarts the 3000 ms delay when titles change quickly.
        handler.removeCallbacks(
                marqueeRunnable);

        handler.postDelayed(
                marqueeRunnable, 3000);
    }

    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(
                    TextUtils.TruncateAt.MARQUEE);
            // -1 makes the marquee repeat without end; it scrolls because initViews set the title
            // selected.
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    @TargetApi(16)
    public void changeBackground(int background) {
        // Hides the pager, the location button and the option bar so only the background shows.
        homeImage.setBackgroundResource(background);
        locationImage.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    public void setBackgroundForSearch(boolean backSearch) {
        if (!backSearch) {
            // A 0 backgroundRes means setHomeImage has not run yet, so the default bg1 is used.
            if (backgroundRes != 0)
                homeImage.setBackgroundResource(backgroundRes);
            else
                homeImage.setBackgroundResource(R.drawable.bg1);
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }

    }

    public void setHomeImage(int image) {
        // Remembered so the search background can be undone by setBackgroundForSearch and
        // toggleNavigationDrawer.
        this.backgroundRes = image;
        homeImage.setImageResource(image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read once and used by the 115 branch below.
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Back from Wi-Fi settings: if the network is up, the network dialog closes, GPS is
        // offered again on the first run, and a missing current location is fetched by the service
        // or by IP; otherwise the page is refreshed. Still offline reopens the network dialog.
        if (requestCode == 115) {
            Address currentAddr = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkConnected(this)) {
                if (networkDialog != null && networkDialog.isShowing())
                    networkDialog.dismiss();

                // The GPS dialog is offered only when permission is granted, current location is
                // on, GPS is off and it is the first run.
                if (RuntimePermissions.checkAccessLocationPermission(currentContext()) && currentLocation
                        && !isGpsEnabled() && firstRun) {
                    showGpsSettingsDialog();
                }

                if ((currentAddr == null || currentAddr.getGeometry() == null) && currentLocation) {
                    // Uses the service when location services and permission allow it, otherwise
                    // falls back to IP detection.
                    if (WeatherUtils.isLocationServiceEnabled(currentContext()) &&
                            RuntimePermissions.checkAccessLocationPermission(currentContext())) {
                        startLocationService();
                    } else {
                        detectLocation(true);
                    }
                } else if (pagerAdapter != null) {
                    pagerAdapter.updateFragment(viewPager.getCurrentItem());
                }
            } else {
                showNetworkErrorDialog();
            }
        }

        // The locations screen has closed, whatever its result: the drawer locked for it is free again.
        if (requestCode == 110)
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // The locations screen only returns extras on RESULT_OK; a changed list rebuilds the pages
        // before a chosen address is selected.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            updateLocationButton();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupPager();
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS"))
                selectAddressPage(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
        }
        // Back from location settings: GPS on starts the service under a progress dialog, GPS
        // still off falls back to IP detection.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                detectLocation(true);
            }
        }
        // Back from the overlay permission screen: without the permission the listener is told the
        // lock is off, with it the lock is turned on as in onLockClick.
        if (requestCode == 1102) {
            if (!WeatherUtils.hasOverlayPermission(MainActivity.this)) {
                lockStateListener.onResult(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, currentContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onResult(true, "LOCK_HOME");
                Toast.makeText(currentContext(),
                        R.string.msg_lock_screen_on,
                        Toast.LENGTH_LONG).show();
                startLockScreenService();
                updateAutoStartWarning();
            }
            // The icon is taken from the saved setting in both cases.
            updateLockIcon();
        }

        // The radar screen returns ADDRESS_NAME; a changed list rebuilds the pages before that
        // address is selected.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 888 && data.getExtras() != null &&
                data.getExtras().containsKey("ADDRESS_NAME")) {
            if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupPager();
            }
            selectAddressPage(data.getExtras().getString("ADDRESS_NAME"));
        }
    }

    private void reloadAddresses() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(currentContext()));
        addAdPlaceholder(addressList);
        // After the rebuild, a current-address entry first in the list with no geometry starts IP
        // detection with a progress dialog.
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress
                && addressList.get(0).getGeometry() == null)
            detectLocation(true);
    }

    /**
     * This method use to remove progress animation when weather data load
     */
    private void dismissProgress() {
        try {
            // Sets the field to null after closing, so the next showProgress starts fresh.
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method use to load the saved addresses
     */
    private void loadSavedAddresses() {
        // Fallback list read from Preference rather than ApplicationModules; used when an IP
        // lookup fails with no usable stored address.
        try {
            dismissProgress();
            addressList.clear();
            // A null stored list leaves only the placeholder, so the pager shows the ad page
            // alone.
            if (Preference.getAddressList(MainActivity.this) != null) {
                addressList.addAll(Preference.getAddressList(MainActivity.this));
            }
            addAdPlaceholder(addressList);
            setupPager();

        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // Marking a network error also hides the rate layout and the pages' rate buttons.
        markNetworkError();
        dismissProgress();
    }

    public void markNetworkError() {
        // Also read by handleBack to skip the exit prompt; the rate UI is hidden in the drawer and
        // the pages.
        networkError = true;
        if (navigationDrawer != null)
            navigationDrawer.setRateLayoutHidden(true);
        if (pagerAdapter != null)
            pagerAdapter.setRateHidden(true);
    }

    @Override
    public void onError(RequestType requestType, int errorCode,
                                String message) {
        super.onError(requestType, errorCode, message);
        // Only failures of the IP location request matter here, and only while the activity is
        // still alive.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active) {
            markNetworkError();
            dismissProgress();
            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new com.google.gson.reflect.TypeToken<Address>() {
                    }.getType(), currentContext());
            // The stored list is shown with a toast of the error only when no address with
            // coordinates is saved under KEY_OBJECT_ADDRESS; a saved one keeps the current pages.
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(this, message);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String url) {
        super.onSuccess(requestType, response, url);

        try {
            // A response without the text country_code is treated as a failed lookup and only
            // marks a network error.
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active
                    && response.contains("country_code")) {
                locationImage.setVisibility(View.VISIBLE);
                LocationNetwork locationNetwork = parseLocationNetwork(response);

                Address currentAddress = ApplicationModules.getCurrentAddress(currentContext());

                // With no stored current address a new one is made and flagged as the current
                // address.
                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }

                // The name is built as city, comma, country, e.g. Paris,France. Any exception
                // leaves the geometry as it was and gives an unnamed address the current-location
                // label; the address is still saved.
                try {
                    currentAddress.setFormatted_address(locationNetwork.getCity() + ","
                            + locationNetwork.getCountry());
                    currentAddress.setGeometry(new Geometry(new Location(locationNetwork
                            .getLatitude(), locationNetwork.getLongitude())));
                    // Turns current location on, since a location was detected.
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception e) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty())
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                }

                // Saved under KEY_OBJECT_ADDRESS, the same key that onError checks for a usable
                // address.
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS",
                        currentContext());

                //Start ongoing notification
                if (WeatherUtils.isOngoingNotificationEnabled(currentContext())) {
                    // The ongoing notification is started only when the first entry is a real
                    // address, not the ad placeholder.
                    if (!WeatherUtils.isListEmpty(addressList) && !addressList.get(0).isAdView()) {
                        OngoingNotificationService.start(currentContext(), new Intent());
                    }
                }

                // The list is rebuilt from ApplicationModules, not from the address saved above.
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(currentContext()));
                addAdPlaceholder(addressList);
                dismissProgress();
                // The first result builds the pager; later ones reload the existing fragments.
                if (pagerAdapter == null)
                    setupPager();
                else pagerAdapter.reloadFragments();

                if (viewPager != null) {
                    // Only a user-started request moves to the first address, and the flag is
                    // cleared so later results leave the page alone.
                    if (addressList.size() >= 2 && detectLocationPending) {
                        detectLocationPending = false;
                        viewPager.setCurrentItem(1);
                    }
                }
                // Page 1 is updated whether the jump happened just now or the user was already on
                // it.
                if (viewPager.getCurrentItem() == 1)
                    pagerAdapter.updateFragment(1);
                if (hasWidget)
                    selectAddressPage(locationWidgetName);

                // Loads local cities for the detected country, after the pages are updated.
                CityStore.loadLocalCitiesFor(this, locationNetwork.country_code);
            } else {
                markNetworkError();
            }
        } catch (Exception e) {
            markNetworkError();
        }
    }

    /**
     * Parses in two steps, to a JsonObject and then to LocationNetwork; any parse error is logged
     * and null is returned.
     */
    private LocationNetwork parseLocationNetwork(String result) {
        try {
            Gson gson = new Gson();
            com.google.gson.JsonObject addrJson = gson.fromJson(result,
                    com.google.gson.JsonObject.class);

            return gson.fromJson(addrJson,
                    new com.google.gson.reflect.TypeToken<LocationNetwork>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The fragment replaces whatever is in fragment_container; with addtoBackStack true,
     * handleBack and toggleNavigationDrawer can pop it and restore the home views.
     */
    public void showFragment(Fragment fragment, boolean addtoBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addtoBackStack)
                transaction.addToBackStack(null);
            transaction.commit();
            // The detail page lets the home background through: the pages and the option bar
            // are hidden until handleBack shows them again.
            viewPager.setVisibility(View.GONE);
            optionHomeLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void maybeShowInterstitialAd() {
        if (FeatureFlags.ADS_ENABLED) {
            // Tries the ad on counts 0, 3, 6 and so on; for example the first, fourth and seventh
            // detail page closed. The count goes up even when no ad is loaded.
            if (adShowCount == 0 || adShowCount % 3 == 0) {
                if (openAppAd != null && openAppAd.isLoaded()) {
                    openAppAd.show();
                    interstitialShown = true;
                }
            }

            adShowCount++;
        }
    }

    /**
     * Back presses and up navigation both end in handleBack.
     */
    @Override
    public synchronized void finishOnce() {
        handleBack();
    }

    public void handleBack() {
        try {
            // Back is ignored while the splash or ad overlay is up.
            if (mProgressLoading != null
                    && mProgressLoading.getVisibility() == View.VISIBLE) return;

            // With a detail page open, back pops it, clears the fragment fields, restores the home
            // views, title and menu icon, unlocks the drawer and may show an interstitial.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    forecastFragment = null;
                    weatherFragment = null;
                    detailFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                maybeShowInterstitialAd();
                WeatherUtils.setOngoingNotificationEnabled(this, false);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_UNLOCKED);
                setBackgroundForSearch(false);
                setTitle(title);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateLocationButton();
                optionHomeLayout.setVisibility(View.VISIBLE);
                setLocationDisabled(false);
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                // AppSession's exit prompt is tried only without a network error; when it shows,
                // exitAfterDelay waits for it to finish before closing.
                boolean exitAlertShown = !networkError && AppSession.showExitPrompt(this, 1,
                        AppConstants.supportEmail, getString(R.string.app_name));

                if (!exitAlertShown) {
                    // Once the user ticked never show again in the exit dialog, back closes the
                    // app with no ad and no dialog.
                    if (!getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE)
                            .getBoolean("EXIT_APP_SEL", false)) {
                        showExitAd();
                    } else {
                        finish();
                    }
                } else {
                    exitAfterDelay();
                }
            }
            // Runs after every branch, so the pages and banners are redrawn after a pop as well.
            refreshPages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitAfterDelay() {
        exitHandler.postDelayed(exitRunnable, 100);
    }

    /**
     * Polls every 100 ms until AppSession reports it is ready, then clears that state and finishes
     * the activity.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppSession.isExitReady()) {
                AppSession.setExitReady(false);
                exitHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                exitHandler = null;
                finish();
            } else {
                exitHandler.postDelayed(
                        this, 100);
            }
        }
    };

    private void updateLocationButton() {
        titleLayout.setEnabled(true);
        // The location button is shown only while current location is enabled.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    public void showProDialog() {
        // Once the dialog has been built, later calls return at once for the life of this
        // instance.
        if (proVersionDialog != null) return;

        // Later has no callback, so the counter keeps running; OK and No thanks both stop further
        // prompts.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(this::onProDialogGet)
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(this::onProDialogLater);

        try {
            proVersionDialog = builder.build();
            proVersionDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void onProDialogGet(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Disables further prompts before opening the store.
        SharedPreference.setBoolean(currentContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        AppState.openProVersionStore(currentContext());
    }

    private void onProDialogLater(MaterialDialog materialDialog, DialogAction dialogAction) {
        SharedPreference.setBoolean(currentContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * This method use to show exit app
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.msg_exit_app);

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View checkBoxLayout = inflater.inflate(R.layout.dialog_exit_app_2, null);
        RelativeLayout adsContainer = (RelativeLayout) checkBoxLayout.findViewById(R.id.ll_ads_container_exit);
        // The dialog banner loaded by loadBannerDialogAd is put inside the dialog's ad container.
        ViewUtils.attachAdView(adsContainer, AppConstants.dialogBannerAdView);

        CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.cb_never_show_again);
        // The choice is saved on each toggle, not on Yes, so ticking it and pressing No still
        // skips the dialog next time.
        checkBox.setOnCheckedChangeListener(this::saveExitPreference);
        builder.setView(
                checkBoxLayout);

        // Yes closes the dialog and finishes 150 ms later; No only cancels the dialog.
        builder.setPositiveButton(R.string.btn_yes, this::onExitConfirmed);
        builder.setNegativeButton(R.string.btn_no, MainActivity::onExitCancelled);

        exitDialog = builder.create();
        exitDialog.show();
    }

    private void saveExitPreference(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("EXIT_APP_SEL", isChecked);
        editor.apply();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        exitAppDelayed();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public void showInterstitialAd() {
        // Made, and its first load started, on the first call; later calls show it once loaded.
        if (mInterstitialAd == null) {
            mInterstitialAd = ViewUtils.loadInterstitial(currentContext(), getString(R.string.interstitial_open_app), new AdListener() {
            });
        } else if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd.loadAd(
                    ViewUtils.createAdRequest(
                            currentContext()));
        }
    }

    private void exitAppDelayed() {
        new Handler().postDelayed(this::finishActivity, 150);
    }

    private void finishActivity() {
        MainActivity.this.finish();
    }

    public void toggleNavigationDrawer() {
        try {
            // Offline with an empty saved list, only a toast is shown; a null saved list does not
            // count as empty here and goes on to the other branches.
            if (!WeatherUtils.isNetworkConnected(MainActivity.this)
                    && Preference.getAddressList(currentContext()) != null
                    && Preference.getAddressList(currentContext()).size() == 0) {
                Toast.makeText(currentContext(), R.string.network_not_found, Toast.LENGTH_LONG).show();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                homeImage.setBackgroundResource(backgroundRes);
                WeatherUtils.setOngoingNotificationEnabled(this, false);
                // popBackStack runs later, so the count still includes the entry being popped:
                // more than 1 means a page remains and the back icon stays; otherwise the home
                // state is restored.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundForSearch(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    setTitle(title);
                    setLocationDisabled(false);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Item 0 opens the locations screen like the title tap; item 1 moves to page 1, the first
        // address; other items do nothing here.
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkErrorDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Same as drawer item 0, without the network check.
     */
    public void openMyLocations() {
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setLocationDisabled(boolean isDisabled) {
        // Enables or disables taps on the location and title areas together.
        if (isDisabled) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    public void openRadarScreen() {
        if (!UtilsLib.isNetworkConnect(currentContext())) {
            UtilsLib.showToast(currentContext(), currentContext().getString(R.string.network_not_found));
            return;
        }
        // An empty list or one whose first entry is the ad placeholder has no address to show.
        if (WeatherUtils.isListEmpty(addressList) || addressList.get(0).isAdView()) {
            UtilsLib.showToast(currentContext(), getString(R.string.lbl_location_not_found));
            return;
        }
        // getRealPosition maps the pager page to a list index.
        String address = addressList.get(pagerAdapter.getRealPosition(viewPager.getCurrentItem()))
                .getFormatted_address();
        // The last list entry is the ad placeholder, so the first address is sent instead.
        if (pagerAdapter.getRealPosition(viewPager.getCurrentItem()) == addressList.size() - 1)
            address = addressList.get(0).getFormatted_address();
        Intent intent = new Intent(MainActivity.this, RadarActivity.class);
        intent.putExtra("ADDRESS_NAME", address);
        // Request code 888 brings back ADDRESS_NAME, which onActivityResult selects.
        startActivityForResult(intent, 888);
    }

    private void addAdPlaceholder(ArrayList<Address> addressList) {
        try {
            if (addressList == null)
                addressList = new ArrayList<>();
            Address adsViewAddress = null;
            // Only the first placeholder found is moved; for example [A, ad, B] becomes [A, B,
            // ad], [A, B] becomes [A, B, new ad], and [] becomes [new ad].
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    adsViewAddress = address;
                    addressList.remove(i);
                    break;
                }
            }
            if (adsViewAddress != null) {
                addressList.add(adsViewAddress);
            } else addressList.add(new Address(getString(R.string.txt_advertisement), true));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onResult(boolean isSuccess, String message) {
        // Called by the drawer's lock toggle to keep the home lock icon in line.
        if (isSuccess) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    @SuppressLint("CheckResult")
    public void loadFamousCities() {
        // cacheFamousCities runs on the io scheduler; the result is ignored on the main thread and
        // any error is only logged.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> cacheFamousCities(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        MainActivity::ignore,
                        MainActivity::logError);
    }

    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK arrives once a minute while registered, and each one is passed to
            // the lifecycle dispatcher.
            AppConstants.lifecycleDispatcher.notifyTimeTick();
        }
    };

    /**
     * Receive location detect changed  from location service
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A DETECT_LOCATION extra asks for IP detection instead of a list reload.
            if (intent != null && intent.getExtras() != null
                    && intent.getExtras().containsKey("DETECT_LOCATION")) {
                detectLocation(true);
                return;
            }

            dismissProgress();

            // Otherwise the service has stored new addresses; the list, placeholder and pages are
            // rebuilt as in onSuccess.
            List<Address> newAddresses = ApplicationModules.getAddressList(context);

            addressList.clear();
            addressList.addAll(newAddresses);
            addAdPlaceholder(addressList);

            if (pagerAdapter == null)
                setupPager();
            else pagerAdapter.reloadFragments();

            if (viewPager != null) {
                // Unlike onSuccess, the pending flag is not cleared here.
                if (addressList.size() >= 2 && detectLocationPending)
                    viewPager.setCurrentItem(1);

            }
            if (viewPager.getCurrentItem() == 1)
                pagerAdapter.updateFragment(1);
        }
    };

    /**
     * Receive language when user change language from setting
     */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets the flag; the restart happens in onRestoreInstanceState of the instance
            // created after the locale change.
            restartRequested = true;
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An exception while checking counts as offline.
            boolean networkConnected = false;
            try {
                networkConnected = WeatherUtils.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (networkConnected) {
                    if (networkDialog != null && networkDialog.isShowing())
                        networkDialog.dismiss();

                    boolean isLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                            MainActivity.this);

                    // Back online with no stored current address and current location on starts IP
                    // detection; otherwise the visible page is refreshed.
                    if (ApplicationModules.getCurrentAddress(currentContext()) == null
                            && isLocation) {
                        detectLocation(true);
                    } else {
                        if (pagerAdapter != null)
                            pagerAdapter.updateFragment(viewPager.getCurrentItem());
                    }

                } else {
                    // Going offline closes any progress dialog and shows a toast.
                    dismissProgress();
                    Toast.makeText(currentContext(),
                            currentContext().getString(R.string.network_not_found),
                            Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
            }
        }
    };

    // Updates the lock icon when the lock screen state changes
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the saved setting from the broadcast's context to update the icon.
            boolean lockOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockOn) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            // Lets the drawer refresh its own items through its onResume.
            if (navigationDrawer != null)
                navigationDrawer.onResume();
        }
    };

    // Inserts the bundled famous cities when none are stored yet
    private void cacheFamousCities(ObservableEmitter<Boolean> emitter) {
        try {
            List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(MainActivity.this);
            // Inserts the bundled Famous_Cities string only when nothing is stored yet, so later
            // launches skip the insert.
            if (cities == null || cities.isEmpty()) {
                String famousCity = WeatherUtils.getStringByName(MainActivity.this, "Famous_Cities");
                CityStore.insertFamousCities(MainActivity.this, famousCity);
            }
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private static void ignore(Boolean t) {
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        // Both buttons of the auto-start dialog use autoStartDialogListener, which hides the
        // warning.
        AutoStartHelper.showAutoStartDialog(currentContext(), autoStartDialogListener);
    }

    private static void ignoreClick(DialogInterface dialog, int which) {
    }

    /**
     * The empty handler makes the overlay and splash consume taps so they do not reach the views
     * below.
     */
    @OnClick({R.id.progress_loading, R.id.rl_splash})
    void fakeClick() {
    }

    public MaterialDialog.SingleButtonCallback autoStartDialogListener = (dialog, which) -> {
        // Hides the home warning and lets the drawer hide its entry when no longer needed.
        ivWarningAutoStartManager.setVisibility(View.GONE);
        if (navigationDrawer != null) navigationDrawer.hideAutoStartLayoutIfUnneeded();
    };
}
