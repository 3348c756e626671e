/*
 * Robolectric tests of the widget guide screen. They reach it from the main screen's drawer row,
 * step through the guide pager, apply the transparent widget's opacity, and toggle the settings
 * entry. The helpers open the activity fully set up and idle the main looper after each tap, so
 * posted work such as activity starts, toasts and broadcasts has run before anything is asserted.
 * Entries are tapped by their row position in the widgets list: 0 opens the pager, 1 the opacity
 * controls and 2 the settings switch.
 */
package com.galvafen.live.weather.forecast.apps.widget_guide;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.MainActivity;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.weather.indicator.CirclePageIndicator;
import com.galvafen.live.weather.forecast.apps.widgets.TransparentWeatherWidget;
import com.galvafen.live.weather.forecast.apps.widgets.WeatherWidgetTest;
import com.galvafen.live.weather.forecast.apps.widgets.WidgetSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The Home shadow makes every AppWidgetManager.getInstance call return the application's manager,
 * so the widget id bound in the opacity test is the one seen from any context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherWidgetTest.Home.class)
public class AppWidgetsGuideActivityTest {

    /**
     * The Robolectric application, used for string lookups and for reading what WidgetSettings
     * saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** As the drawer's widgets row starts it. */
    private static AppWidgetsGuideActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWidgetsGuideActivity.class);
        // setup() takes the activity through create, start and resume to visible, so its views are
        // laid out and the list's rows exist when the tests look them up.
        return Robolectric.buildActivity(AppWidgetsGuideActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        // performClick runs only the view's listener. Idling afterwards lets any work it posted to
        // the main looper finish before the caller asserts.
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void clickEntry(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.rv_app_widgets)).getChildAt(position).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void drawerRowOpensTheGuideWhoseStepsMoveTheDots() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_weather_widgets);
        // getNextStartedActivity gives the intent the drawer row fired, and the guide is then
        // built from that same intent, with whatever extras the row put on it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AppWidgetsGuideActivity.class.getName(), started.getComponent().getClassName());

        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class, started).setup().get();
        clickEntry(activity, 0);
        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        CirclePageIndicator dots = activity.findViewById(R.id.circle_pager);
        TextView next = activity.findViewById(R.id.tv_next_guide);
        // Four pages. The loop sees the "next" label on pages 0 to 2 and moves to pages 1 to 3, so
        // the fourth tap happens on the last page, whose label is "ok got it".
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            assertEquals(context.getString(R.string.lbl_next), next.getText().toString());
            click(activity, R.id.ll_next_page);
            // The page slides in; the frame drawn at its end
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // computeScroll is called by hand to run the step a drawn frame would run, so the
            // pager's scroll catches up with the idled second before the index and the dot are
            // read.
            pager.computeScroll();
            assertEquals(page, pager.getCurrentItem());
            // currentPage is a private field of the indicator, read by reflection. After the
            // second tap, for example, both it and the pager must be 2.
            assertEquals(page, (int) ReflectionHelpers.getField(dots, "currentPage"));
        }
        assertEquals(context.getString(R.string.lbl_ok_got_it), next.getText().toString());
        click(activity, R.id.ll_next_page);
        // A null pager means the guide's view hierarchy no longer holds it after the tap on the
        // last page.
        assertNull(activity.findViewById(R.id.pager_widget_guide));
    }

    @Test
    public void opacityIsAppliedSavedAndRedrawsTheTransparentWidget() {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, TransparentWeatherWidget.class);
        // The transparent provider is installed and id 3 is bound to it, so applying the opacity
        // has a placed widget to redraw.
        home.addInstalledProvider(info);
        home.bindAppWidgetId(3, info.provider);

        AppWidgetsGuideActivity activity = open();
        clickEntry(activity, 1);
        SeekBar bar = activity.findViewById(R.id.seek_bar_opacity);
        // The bar starts at 5. Setting 60 already shows as alpha 0.6 on the preview before Apply
        // saves anything.
        assertEquals(5, bar.getProgress());
        bar.setProgress(60);
        assertEquals(0.6f, activity.findViewById(R.id.iv_background_preview).getAlpha(), 1e-6);
        click(activity, R.id.btn_apply);

        assertEquals(0.6f, WidgetSettings.getTransparentWidgetOpacity(context), 1e-6);
        assertEquals(context.getString(R.string.msg_set_opacity_successfully), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the redraw. It must name the transparent provider and carry
        // exactly the bound id 3.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(info.provider, update.getComponent());
        assertArrayEquals(new int[]{3}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void settingSwitchesAreSavedAndShown() {
        AppWidgetsGuideActivity activity = open();
        // The switch starts on. One tap on entry 2 saves it off, and that row's checkbox is
        // unchecked to match.
        assertTrue(WidgetSettings.isShowSettingOnWidget(context));
        clickEntry(activity, 2);
        assertFalse(WidgetSettings.isShowSettingOnWidget(context));
        RecyclerView list = activity.findViewById(R.id.rv_app_widgets);
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.cb_entry)).isChecked());
    }
}
