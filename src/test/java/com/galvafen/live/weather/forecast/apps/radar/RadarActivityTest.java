/*
 * Drives RadarActivity under Robolectric, with the place saved before each test, and checks the
 * radar type menu, the reload button and offline handling. Results are read back through the web
 * view's last loaded URL and the radar type stored in preferences. The helpers open the activity
 * with the intent its caller builds, click a view and then drain the main looper so posted work
 * runs, and fetch the web view and the drop-down list.
 */
package com.galvafen.live.weather.forecast.apps.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.database.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    /**
     * The same string is saved as the place and sent as the ADDRESS_NAME extra, so the two match.
     */
    private static final String PLACE = "Hanoi,Vietnam";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void savePlace() {
        // Each test starts from this stored place and its coordinates.
        AppRun.savePlace(PLACE, 21.03, 105.85);
    }

    /** As MainActivity.openRadarScreen starts it (for request 888). */
    private RadarActivity open() {
        Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_NAME", PLACE);
        // setup() takes the activity through create, start and resume, so its first page load has
        // already happened when a test reads the URL.
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so its effects are in place
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    private static RecyclerView menu(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_drop_menu);
    }

    @Test
    public void choosingATypeChangesTheLayerAndIsKeptForNextTime() {
        RadarActivity activity = open();
        click(activity, R.id.iv_drop_menu);
        RecyclerView menu = menu(activity);
        // The drop-down offers five radar types.
        assertEquals(5, menu.getAdapter().getItemCount());
        // Nothing was stored: the first type is the chosen one and is saved.
        assertEquals("RAIN", PreferenceHelper.getRadarType(context));

        // Index 2 is the third row, which must read Wind.
        View wind = menu.getChildAt(2);
        assertEquals("Wind", ((TextView) wind.findViewById(R.id.tv_type_map_radar)).getText().toString());
        wind.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("WIND", PreferenceHelper.getRadarType(context));
        // On an open page a type change sends a javascript: URL that switches the overlay's unit,
        // here km/h for wind, instead of reloading the page.
        assertEquals("javascript:W.overlays.wind.setMetric('km/h')", lastUrl(activity));
        assertEquals("Wind", ((TextView) activity.findViewById(R.id.tv_type_radar)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        // A fresh activity reads the stored WIND type, and its first URL carries the overlay and
        // the URL-encoded unit; %2F is the slash in km/h.
        RadarActivity next = open();
        assertTrue(lastUrl(next).contains("&overlay=wind&metric=km%2Fh"));
        click(next, R.id.iv_drop_menu);
        // Only the stored type's row gets the active background; the first row falls back to the
        // plain one.
        assertEquals(R.drawable.bg_item_drop_radar_active, shadowOf(
                menu(next).getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_item_drop_radar, shadowOf(
                menu(next).getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void reloadSendsThePlaceAndLayerAgain() {
        RadarActivity activity = open();
        ((WebView) activity.findViewById(R.id.web_view_radar)).loadUrl("about:blank");
        click(activity, R.id.btn_radar_reload);
        assertEquals("javascript:W.overlays.rain.setMetric('mm')", lastUrl(activity));
    }

    @Test
    public void withoutNetworkTheMenuNeitherOpensNorChanges() {
        RadarActivity activity = open();
        click(activity, R.id.iv_drop_menu);
        // The network is cleared after the menu is open, so the clicks that follow see no
        // connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        // No looper idle is needed here: the refusal and its toast are checked directly after the
        // click.
        menu(activity).getChildAt(2).performClick();
        assertEquals("RAIN", PreferenceHelper.getRadarType(context));
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());

        // Close hides the menu, and reopening it while offline leaves it hidden.
        click(activity, R.id.iv_close_radar);
        assertEquals(View.GONE, activity.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        click(activity, R.id.iv_drop_menu);
        assertEquals(View.GONE, activity.findViewById(R.id.fr_drop_menu_radar).getVisibility());
    }
}
