/*
 * Feeds GPS fixes to LocationService and checks which name the current place gets. The platform
 * geocoder's lines are used when it finds any, a web lookup when it finds none, and the name
 * stored for a nearby earlier fix when offline. Each fix goes through locate, which hands it to
 * the service, runs the FetchAddressIntentService it starts, waits for the location broadcast and
 * reads the stored current address. PlatformGeocoder replaces the geocoder, and the test fills or
 * clears its static list between fixes, so the fixes must run in the order written.
 */
package com.galvafen.live.weather.forecast.apps.service;

import static com.galvafen.live.weather.forecast.apps.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;

import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.Background;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.PlatformGeocoder.class)
public class LocationServiceTest {

    /**
     * Created once in the test and reused by locate for every fix.
     */
    private LocationService service;

    @After
    public void tearDown() {
        Background.resetWallClock();
    }

    /** The platform geocoder, with the address lines it finds for the next fix. */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * Static, so it is shared by every Geocoder instance and keeps whatever a test leaves in
         * it.
         */
        static final List<android.location.Address> FOUND = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the max count: every lookup gets this same list, empty
            // or not.
            return FOUND;
        }
    }

    @Test
    public void gpsFixBecomesTheCurrentPlaceAndAnnouncesIt() throws Exception {
        // The second fix is named by a web lookup, so the test server starts before the service
        // does.
        AppRun.startServer();
        // Both location permissions are granted before the service is created.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service = Robolectric.buildService(LocationService.class, new Intent(app(), LocationService.class))
                .create().startCommand(0, 1).get();

        // the fused provider's fix, named by the platform geocoder: the last two of its lines
        android.location.Address paris = new android.location.Address(Locale.FRANCE);
        // Four address lines, of which only the last two, region and country, make up the expected
        // name.
        String[] lines = {"1 Rue de Rivoli", "75001 Paris", "Ile-de-France", "France"};
        for (int i = 0; i < lines.length; i++) paris.setAddressLine(i, lines[i]);
        PlatformGeocoder.FOUND.add(paris);
        assertEquals("Ile-de-France, France", locate(48.8566, 2.3522).getFormatted_address());

        // the geocoder finds nothing: the web lookup names it
        PlatformGeocoder.FOUND.clear();
        Address london = locate(51.5074, -0.1278);
        assertEquals("England, United Kingdom", london.getFormatted_address());
        // The longitude must also match, tying the announced place to the London fix.
        assertEquals(-0.1278, london.getGeometry().getLocation().getLng(), 1e-9);

        // nor does it offline: a fix on a spot found before (to four decimals) keeps its name
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // 48.85661 and 2.35218 round to 48.8566 and 2.3522 at four decimals, the Paris fix. With
        // no network and an empty geocoder, the name stored for Paris is reused.
        assertEquals("Ile-de-France, France", locate(48.85661, 2.35218).getFormatted_address());
    }

    /** Hands the service a fix and runs the address lookup it starts; the place it announces. */
    private Address locate(double lat, double lng) throws Exception {
        // Clearing earlier broadcasts stops an announcement from a previous fix from ending the
        // wait.
        shadowOf(app()).getBroadcastIntents().clear();
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        service.onLocationChanged(location);
        // The fix makes the service start the address lookup service, which must be the next
        // service started.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly, so the lookup runs on the test thread.
        Robolectric.buildService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
        // The test polls for up to 10000 ms, since the broadcast may come later than the call that
        // triggers it.
        assertTrue(AppRun.await(() -> announced() != null, 10000));
        Address place = ApplicationModules.getCurrentAddress(app());
        // Latitude equality within 1e-9 ties the stored address to this fix.
        assertEquals(lat, place.getGeometry().getLocation().getLat(), 1e-9);
        return place;
    }

    /** The location broadcast MainActivity rebuilds its pages on; a failure would carry DETECT_LOCATION. */
    private static Intent announced() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (Intent intent : sent) {
            // The action is the package name with BROADCAST_LOCATION_SERVICE_ACTION appended and
            // no dot between. A matching broadcast that carries DETECT_LOCATION fails the test at
            // once instead of counting as an announcement.
            if (intent.getAction().equals("com.galvafen.live.weather.forecast.appsBROADCAST_LOCATION_SERVICE_ACTION")) {
                assertFalse(intent.hasExtra("DETECT_LOCATION"));
                return intent;
            }
        }
        return null;
    }
}
