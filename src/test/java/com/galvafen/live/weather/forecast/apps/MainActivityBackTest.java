package com.galvafen.live.weather.forecast.apps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Back and up on the running home screen: a detail page pops, an open drawer closes, then the exit
 * prompt (once) and the exit dialog whose "never show again" lets the next back leave at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @Test
    public void backAndUpPopCloseAndExit() throws Exception {
        MainActivity home = AppRun.home().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        String title = AppRun.text(home.findViewById(R.id.toolbar), R.id.tvTitle);

        AppRun.currentPage(home).findViewById(R.id.llMoreHour).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        AppRun.navigation(home.findViewById(R.id.toolbar_hourly)).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager).getVisibility());
        assertEquals(title, AppRun.text(home.findViewById(R.id.toolbar), R.id.tvTitle));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        AppRun.navigation(home.findViewById(R.id.toolbar)).performClick();
        AppRun.settle(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        AppRun.back(home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());

        // first exit: the one-time prompt; leaving waits until it is closed
        AppRun.back(home);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(home.isFinishing());
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.isFinishing());

        // next run: the exit dialog; "never show again" ticked, No, then back leaves at once
        AppRun.launch();
        home = AppRun.follow(MainActivity.class).get();
        assertTrue(AppRun.awaitWeather(home));
        AppRun.back(home);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.cb_never_show_again).performClick();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        AppRun.back(home);
        assertTrue(home.isFinishing());
        assertEquals(exit, ShadowDialog.getLatestDialog());
    }
}
