package com.galvafen.live.weather.forecast.apps.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * My locations from the running home screen: opened for result 110 by the title bar, the drawer
 * row and the page's location row; its result is fed back to MainActivity as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    private MainActivity home;
    private Intent request;

    /** Clicks the control (a second later, past its debounce) and opens the screen it started. */
    private MyLocationActivity open(View control) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        control.performClick();
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(110, next.requestCode);
        request = next.intent;
        return Robolectric.buildActivity(MyLocationActivity.class, request).setup().get();
    }

    private void giveBack(MyLocationActivity places) {
        shadowOf(home).receiveResult(request, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    private boolean showing(String title) throws InterruptedException {
        return AppRun.await(() -> title.equals(AppRun.text(home.findViewById(R.id.toolbar), R.id.tvTitle))
                && AppRun.text(AppRun.currentPage(home), R.id.tvTemperature).length() > 0, 20000);
    }

    @Test
    public void searchAddPickAndDeleteReachTheHomePager() throws Exception {
        home = AppRun.home().get();
        ViewPager pager = home.findViewById(R.id.pager);
        open(home.findViewById(R.id.navigation_drawer).findViewById(R.id.llLocation));
        open(AppRun.currentPage(home).findViewById(R.id.ll_click_location));

        // a local city of the IP's country (VN, local_cities_vn), found by name and added
        MyLocationActivity places = open(home.findViewById(R.id.llTitleToolbar));
        ((EditText) places.findViewById(R.id.et_search_location)).setText("da nang");
        ListView found = places.findViewById(R.id.lv_search_location);
        assertTrue(AppRun.await(() -> found.getVisibility() == View.VISIBLE && found.getChildCount() > 0, 5000));
        found.getChildAt(0).findViewById(R.id.ll_item_search).performClick();
        giveBack(places);
        assertTrue(showing("Da Nang, Vietnam"));
        assertEquals(5, pager.getAdapter().getCount());

        // picked from the saved list, its page is shown again
        pager.setCurrentItem(1);
        assertTrue(showing("Hanoi,Vietnam"));
        places = open(home.findViewById(R.id.llTitleToolbar));
        RecyclerView saved = places.findViewById(R.id.rv_my_location);
        saved.getChildAt(0).findViewById(R.id.ll_my_location).performClick();
        giveBack(places);
        assertTrue(showing("Da Nang, Vietnam"));
        // locked closed while the screen was open, the drawer opens by its edge again
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) home.findViewById(R.id.drawer_layout))
                .getDrawerLockMode(Gravity.START));

        // deleted, its page goes
        places = open(home.findViewById(R.id.llTitleToolbar));
        saved = places.findViewById(R.id.rv_my_location);
        saved.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        places.onBackPressed();
        giveBack(places);
        assertTrue(showing("Hanoi,Vietnam"));
        assertEquals(4, pager.getAdapter().getCount());
    }
}
