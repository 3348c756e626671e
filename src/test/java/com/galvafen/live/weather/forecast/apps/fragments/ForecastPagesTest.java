package com.galvafen.live.weather.forecast.apps.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home page's detail paths, from the running app: its dialogs, the more-hours and more-days
 * pages with their row dialogs, and the hours of a day tapped in the daily list.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastPagesTest {

    private MainActivity home;

    private ListView openList(View control, int listId) {
        control.performClick();
        shadowOf(getMainLooper()).idle();
        return home.findViewById(listId);
    }

    /** While a detail page is up, the home page's pages and option bar don't show through it. */
    private void homeHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        assertEquals(visibility, home.findViewById(R.id.pager).getVisibility());
        assertEquals(visibility, home.findViewById(R.id.rl_option_home).getVisibility());
    }

    /** Taps the second row; its dialog shows the row's time (hours) or day name (days). */
    private void rowDialog(ListView list, int dialogTextId) {
        View row = list.getAdapter().getView(1, null, list);
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(AppRun.text(row, R.id.tv_forecast_time), AppRun.text(dialog.getWindow().getDecorView(), dialogTextId));
    }

    @Test
    public void moreHoursMoreDaysHoursOfADayAndTheirDialogs() throws Exception {
        home = AppRun.home().get();
        View page = AppRun.currentPage(home);

        // the current-conditions and weather-detail dialogs repeat the page's values
        page.findViewById(R.id.tv_detail_currently).performClick();
        View current = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(AppRun.text(page, R.id.tvMaxTemperature), AppRun.text(current, R.id.tvMaxTemperature));
        // its chance of rain keeps its field; the wind shows its speed before its direction
        assertEquals(AppRun.text(page, R.id.tv_chance_of_rain), AppRun.text(current, R.id.tv_rain_probability));
        assertEquals(AppRun.text(page, R.id.tv_rain_probability) + " " + AppRun.text(page, R.id.tvWind), AppRun.text(current, R.id.tvWind));
        page.findViewById(R.id.tv_detail_weather_detail).performClick();
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(AppRun.text(page, R.id.tvHumidity), AppRun.text(detail, R.id.tvHumidity));

        // more hours, then more days: detail pages in place of the pager, each row opening its dialog
        ListView hours = openList(page.findViewById(R.id.llMoreHour), R.id.lvHour);
        assertEquals(48, hours.getAdapter().getCount());
        homeHidden(true);
        rowDialog(hours, R.id.tvTimeHour);
        AppRun.back(home);
        homeHidden(false);

        ListView days = openList(page.findViewById(R.id.llMoreDay), R.id.lvDay);
        assertEquals(8, days.getAdapter().getCount());
        homeHidden(true);
        rowDialog(days, R.id.tvDateHourly);
        AppRun.back(home);
        homeHidden(false);

        // the hours of a chosen day, fetched for that day
        RecyclerView dayRows = page.findViewById(R.id.rvDay);
        dayRows.getChildAt(1).findViewById(R.id.tvDayItem).performClick();
        shadowOf(getMainLooper()).idle();
        ListView dayHours = home.findViewById(R.id.lvHour);
        assertTrue(AppRun.await(() -> dayHours.getAdapter() != null && dayHours.getAdapter().getCount() == 24, 10000));
        homeHidden(true);
        rowDialog(dayHours, R.id.tvTimeHour);
        AppRun.back(home);
        homeHidden(false);
        // a second open of that day shows the stored hours at once, with no request
        dayRows.getChildAt(1).findViewById(R.id.tvDayItem).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        ListView cached = home.findViewById(R.id.lvHour);
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        assertEquals(24, cached.getAdapter().getCount());
    }
}
