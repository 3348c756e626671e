/*
 * Stores the famous and local city lists from text records joined by [dev], with fields split by
 * semicolons, and reads them back once the asynchronous store has finished.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import static com.galvafen.live.weather.forecast.apps.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvafen.live.weather.forecast.apps.AppRun;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The city lists that search reads, stored from their [dev]-joined records. */
@RunWith(RobolectricTestRunner.class)
public class CityStoreTest {

    @Test
    public void aShortRecordIsSkippedAndTheOthersStored() throws Exception {
        // a record cut short, and a line break after the last separator
        CityStore.insertFamousCities(app(), "1;France;Paris;48.8566;2.3522[dev]2;Japan;Tokyo");
        // The line break after the last separator must not turn into a second stored city.
        CityStore.insertLocalCities(app(), "1;Vietnam;Hue;16.4637;107.5909[dev]\n");
        ApplicationModules store = ApplicationModules.getInstance();
        // Storing is asynchronous, so the test polls for up to 10000 ms until each list holds its
        // one city.
        assertTrue(AppRun.await(() -> store.getFamousCities(app()).size() == 1 && store.getLocalCities(app()).size() == 1, 10000));
        // The name is built from the city field and then the country field: Paris, France.
        assertEquals("Paris, France", store.getFamousCities(app()).get(0).address_name);
        assertEquals("Hue, Vietnam", store.getLocalCities(app()).get(0).address_name);
    }
}
