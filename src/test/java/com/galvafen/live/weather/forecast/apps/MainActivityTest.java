/*
 * Runs the full first launch through AppRun.home() on a 360x640 dp xhdpi screen and checks the
 * home that results. The checks cover the splash and ad slots hidden with the location service
 * started, per-place pages matching the server's forecast, dots following swipes including the
 * wrap to the advertisement page, and pull-to-refresh refetching stale stored weather. Touch input
 * comes from drag(), which swipe() and pull() call with points relative to the view. checkPage()
 * queries the server itself for expected values, and close() tears down the controller kept in
 * home after each test.
 */
package com.galvafen.live.weather.forecast.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.galvafen.live.weather.forecast.apps.models.weather.DataDay;
import com.galvafen.live.weather.forecast.apps.models.weather.WeatherEntity;
import com.galvafen.live.weather.forecast.apps.network.ApiUrls;
import com.galvafen.live.weather.forecast.apps.network.HttpClient;
import com.galvafen.live.weather.forecast.apps.service.LocationService;
import com.galvafen.live.weather.forecast.apps.utils.WeatherUtils;
import com.galvafen.live.weather.forecast.apps.weather.AppConstants;
import com.galvafen.live.weather.forecast.apps.weather.indicator.CirclePageIndicator;
import com.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The home screen as the launcher reaches it on a fresh install (AppRun), against the stand-in
 * weather server, on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * Set by each test so close() can take the activity down; it stays null when AppRun.home()
     * throws, and close() then skips it.
     */
    private ActivityController<MainActivity> home;

    @After
    public void close() {
        // Runs the rest of the lifecycle in the order Android would.
        if (home != null) home.pause().stop().destroy();
    }

    @Test
    public void splashAndAdSlotsGiveWayToTheHomePage() throws Exception {
        // The ad views are static; clearing them means the hidden() checks below wait for views
        // made in this run rather than seeing ones left by an earlier test.
        AppConstants.bannerAdView = AppConstants.pageBannerAdView = AppConstants.dialogBannerAdView = null;
        home = AppRun.home();

        assertEquals(View.GONE, home.get().findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.progress_loading).getVisibility());
        // no ad is served: each slot is tried and hidden
        assertTrue(AppRun.await(() -> hidden(AppConstants.bannerAdView) && hidden(AppConstants.pageBannerAdView)
                && hidden(AppConstants.dialogBannerAdView), 10000));
        // past the splash, the location check started the location service
        Intent started;
        // Drains started services until the location service appears; if none was started, the
        // queue yields null and started.getComponent() throws, failing the test.
        do {
            started = shadowOf(AppRun.app()).getNextStartedService();
        } while (!LocationService.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void currentAndSavedPlacesShowTheWeatherComputedForThem() throws Exception {
        // Saved before the launch, so the pager holds the current place and London.
        AppRun.savePlace("London,United Kingdom", 51.5074, -0.1278);
        home = AppRun.home();
        ViewPager pager = home.get().findViewById(R.id.pager);

        assertEquals("Hanoi,Vietnam", AppRun.text(home.get().getWindow().getDecorView(), R.id.tvTitle));
        String hanoi = checkPage(21.0285, 105.8542);

        // Item 2 is the second place's page: the swipe test shows the first place sits at item 1,
        // with dot 0.
        pager.setCurrentItem(2);
        assertTrue(AppRun.await(() -> AppRun.text(AppRun.currentPage(home.get()), R.id.tvTemperature).length() > 0, 10000));
        assertEquals("London,United Kingdom", AppRun.text(home.get().getWindow().getDecorView(), R.id.tvTitle));
        // Temperature, summary and high must differ between the pages, showing that London's page
        // used its own coordinates.
        assertNotEquals(hanoi, checkPage(51.5074, -0.1278));
    }

    @Test
    public void swipingBetweenPagesMovesTheDots() throws Exception {
        AppRun.savePlace("London,United Kingdom", 51.5074, -0.1278);
        home = AppRun.home();
        ViewPager pager = home.get().findViewById(R.id.pager);
        CirclePageIndicator dots = home.get().findViewById(R.id.indicatorHome);
        // Dot 0 marks the first place's page.
        assertEquals(0, dot(dots));

        // A leftward drag (-1) moves to the next page, so item 1 becomes item 2 and dot 0 becomes
        // dot 1.
        swipe(pager, -1);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, dot(dots));
        // Two rightward drags go back to the first place and then past it.
        swipe(pager, 1);
        swipe(pager, 1);
        // past the first page the pager wraps round to the advertisement page, the last dot
        assertTrue(AppRun.await(() -> pager.getCurrentItem() == 3, 5000));
        // The advertisement page is item 3 and the last of three dots, index 2.
        assertEquals(2, dot(dots));
    }

    @Test
    public void pullToRefreshAsksAgainOnceThePageIsStale() throws Exception {
        home = AppRun.home();
        // the stored weather of the current place, 20 minutes old and 100 °C
        String key = "com.galvafen.live.weather.forecast.appsWEATHER_DATA";
        // The stored weather is a JSON object keyed by place; CURRENT_ADDRESS holds the current
        // place's reply as a JSON string, which is why it is parsed twice.
        JSONObject stored = new JSONObject(SharedPreference.getString(AppRun.app(), key, "{}"));
        JSONObject weather = new JSONObject(stored.getString("CURRENT_ADDRESS"));
        // Backdating updatedTime by 20 minutes makes the stored entry stale, so the pull below
        // goes back to the server.
        weather.put("updatedTime", System.currentTimeMillis() - 20 * 60 * 1000);
        // The stored value is Fahrenheit: (212 - 32) * 5 / 9 = 100, so a page showing 100 proves
        // it drew the edited data.
        weather.getJSONObject("currently").put("temperature", 212);
        SharedPreference.setString(AppRun.app(), key, stored.put("CURRENT_ADDRESS", weather.toString()).toString());
        // Pausing and resuming makes the home read the edited store again and redraw.
        home.pause().resume();
        assertEquals("100", AppRun.text(AppRun.currentPage(home.get()), R.id.tvTemperature));

        SwipeRefreshLayout swipe = AppRun.currentPage(home.get()).findViewById(R.id.swipe_refresh_layout);
        // The pull has to start refreshing on its own before the listener is invoked by hand.
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // the spinner's animation (not run here) ends by calling the layout's listener
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The server's reply must replace the 100 and end the refreshing state within 10 seconds.
        assertTrue(AppRun.await(() -> !swipe.isRefreshing()
                && !"100".equals(AppRun.text(AppRun.currentPage(home.get()), R.id.tvTemperature)), 10000));
        // a new reply was stored
        weather = new JSONObject(new JSONObject(SharedPreference.getString(AppRun.app(), key, "{}")).getString("CURRENT_ADDRESS"));
        // An updatedTime within the last minute shows that a fresh reply was stored, not the
        // backdated one.
        assertTrue(weather.getLong("updatedTime") > System.currentTimeMillis() - 60 * 1000);
    }

    /**
     * Null counts as not hidden, so the wait above lasts until every slot has been created and set
     * GONE.
     */
    private static boolean hidden(View adSlot) {
        return adSlot != null && adSlot.getVisibility() == View.GONE;
    }

    /**
     * Checks the current page against the server's forecast for lat, lng: today's high and low,
     * 48 hours and 8 days; returns the page's temperature, summary and high.
     */
    private String checkPage(double lat, double lng) throws Exception {
        View page = AppRun.currentPage(home.get());
        // Asks the server directly with the app's own URL builder, client and parser, so the
        // expected values come from the same kind of reply the app received.
        WeatherEntity server = WeatherUtils.parseWeather(new HttpClient().get(ApiUrls.getWeatherUrl(lat, lng, 0)));
        DataDay today = server.getDaily().getData().get(0);
        // The server gives Fahrenheit and the page shows rounded Celsius; 212 °F, for example,
        // would be shown as 100.
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "", AppRun.text(page, R.id.tvMaxTemperature));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "", AppRun.text(page, R.id.tvMinTemperature));
        assertEquals(48, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        RecyclerView days = page.findViewById(R.id.rvDay);
        // every day laid out inside the page's ScrollView
        assertEquals(8, days.getAdapter().getItemCount());
        // A child count equal to the item count means that all eight rows were laid out, not only
        // those on screen.
        assertEquals(8, days.getChildCount());
        assertTrue(AppRun.text(page, R.id.tvHumidity).endsWith("%"));
        assertTrue(AppRun.text(page, R.id.tvPressure).endsWith("mbar"));
        // The three texts are joined into one string so that two pages can be compared in a single
        // assertion.
        return AppRun.text(page, R.id.tvTemperature) + AppRun.text(page, R.id.tvSummary) + AppRun.text(page, R.id.tvMaxTemperature);
    }

    private static int dot(CirclePageIndicator dots) throws Exception {
        // currentPage is private in the indicator, so it is read through reflection.
        java.lang.reflect.Field page = CirclePageIndicator.class.getDeclaredField("currentPage");
        page.setAccessible(true);
        return page.getInt(dots);
    }

    /**
     * A finger across the top of the pager (below, the hourly list takes it), to the next page
     * (-1) or the previous one (1), till it settles.
     */
    private static void swipe(ViewPager pager, int direction) throws InterruptedException {
        // Starts at mid width and a fifth of the height and moves 40% of the width; a 720 px wide
        // pager (360 dp at xhdpi) gets a 288 px drag, leftward for -1.
        drag(pager, pager.getWidth() / 2f, pager.getHeight() / 5f, direction * pager.getWidth() * 0.4f, 0);
        // The page has settled when the scroll offset equals the current item's left edge, e.g.
        // 1440 px for item 2 on a 720 px pager.
        assertTrue(AppRun.await(() -> pager.getScrollX() == pager.getCurrentItem() * pager.getWidth(), 5000));
    }

    private static void pull(View view) {
        // Starts 10 px below the top and pulls straight down by 80% of the height.
        drag(view, view.getWidth() / 2f, 10, 0, view.getHeight() * 0.8f);
    }

    /**
     * Sends a down, then ten moves 10 ms apart that each add a tenth of the offset, then an up at
     * 100 ms; a dx of 288 steps by 28.8 px. Events go straight to the view, not through the
     * window.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}

