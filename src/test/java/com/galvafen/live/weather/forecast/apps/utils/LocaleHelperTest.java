/*
 * Stores a language choice with LocaleHelper, applies it, and checks that it reaches the returned
 * context, the application's resources and the JVM default. Choosing auto then restores the system
 * locale. The qualifier sets the system locale to en-US, and tearDown restores the default
 * captured when the test object was built.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class LocaleHelperTest {

    /**
     * Captured when the test instance is built, before any call changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void chosenLanguageIsAppliedAndAutoGoesBackToTheSystems() {
        Context app = RuntimeEnvironment.getApplication();
        LocaleHelper.setLanguage(app, "pt-BR");

        Context localized = LocaleHelper.applyLocale(app);

        Locale brazil = new Locale("pt", "BR");
        assertEquals(brazil, LocaleHelper.getCurrentLocale(localized.getResources()));
        // The original application context changes as well, not only the context returned.
        assertEquals(brazil, LocaleHelper.getCurrentLocale(app.getResources()));
        assertEquals(brazil, Locale.getDefault());

        LocaleHelper.setLanguage(app, "auto");
        LocaleHelper.applyLocale(app);

        // The system locale is read from Resources.getSystem(), which the app's choice leaves
        // untouched.
        Locale system = LocaleHelper.getCurrentLocale(Resources.getSystem());
        assertEquals(system, LocaleHelper.getCurrentLocale(app.getResources()));
        assertEquals(system, Locale.getDefault());
    }
}
