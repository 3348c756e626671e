package com.galvafen.live.weather.forecast.apps.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.Location.Geometry;
import com.galvafen.live.weather.forecast.apps.models.Location.Location;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAreReadBackAsTheTypeTheyWereSavedWith() {
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals("", PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        assertNull(PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context));

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", context);
        Address saved = new Address();
        saved.setFormatted_address("Hanoi,Vietnam");
        saved.setGeometry(new Geometry(new Location(21.03, 105.85)));
        PreferenceHelper.saveObjectSPR(saved, "KEY_OBJECT_ADDRESS", context);

        assertTrue(PreferenceHelper.isLockScreenEnable(context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        Address read = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                new TypeToken<Address>() {
                }.getType(), context);
        assertEquals("Hanoi,Vietnam", read.getFormatted_address());
        assertEquals(105.85, read.getGeometry().getLocation().getLng(), 0);
    }

    @Test
    public void openAppAdWaitsThreeMinutesAfterTheLastOne() {
        assertTrue(PreferenceHelper.canShowAdsOPA(context));
        PreferenceHelper.saveTimeShowAdsOPA(context, System.currentTimeMillis() - 2 * 60 * 1000);
        assertFalse(PreferenceHelper.canShowAdsOPA(context));
        PreferenceHelper.saveTimeShowAdsOPA(context, System.currentTimeMillis() - 3 * 60 * 1000);
        assertTrue(PreferenceHelper.canShowAdsOPA(context));
    }
}
