/*
 * Checks that DateFormatter shows a time at the place's UTC offset, given in milliseconds,
 * whatever the JVM's default zone is. A pattern of SYSTEM_DATE_FORMAT, or an empty one, falls back
 * to the locale's medium date. setUp fixes the default locale and zone, and tearDown restores the
 * saved ones.
 */
package com.galvafen.live.weather.forecast.apps.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class DateFormatterTest {

    // 2024-01-15 23:30 UTC
    private static final long TIME = 1705361400000L;
    /**
     * 5.5 hours is 19,800,000 ms.
     */
    private static final int PLUS_5_30 = (int) (5.5 * 60 * 60 * 1000);
    /**
     * Minus 7 hours is −25,200,000 ms.
     */
    private static final int MINUS_7 = -7 * 60 * 60 * 1000;

    private Locale locale;
    private TimeZone timeZone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        timeZone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        // The device's own zone must play no part.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void timeAndDateAreThoseOfThePlaceAtItsOffset() {
        // 23:30 UTC plus 5:30 is 05:00 on the next day, which is why the date also moves forward
        // one day.
        assertEquals("05:00", DateFormatter.formatTime(TIME, PLUS_5_30, "HH:mm"));
        assertEquals("16/01/2024", DateFormatter.formatDate(TIME, PLUS_5_30, "dd/MM/yyyy"));
    }

    @Test
    public void systemDatePatternIsTheLocalesMediumDate() {
        assertEquals("Jan 16, 2024", DateFormatter.formatDate(TIME, PLUS_5_30, "SYSTEM_DATE_FORMAT"));
        // 23:30 UTC minus 7 hours is 16:30 on the same day. The empty pattern gives the same
        // medium format as SYSTEM_DATE_FORMAT.
        assertEquals("Jan 15, 2024", DateFormatter.formatDate(TIME, MINUS_7, ""));
    }
}
