/*
 * Pins the generated CirclePageIndicator styleable indices to 0 through 8 in a fixed order. A
 * change to the attribute declarations that shifts an index fails here instead of making the
 * indicator read the wrong attribute.
 */
package com.galvafen.live.weather.forecast.apps.weather.indicator;

import static org.junit.Assert.assertArrayEquals;

import com.galvafen.live.weather.forecast.apps.R;

import org.junit.Test;

public class CirclePageIndicatorAttrsTest {

    /**
     * CirclePageIndicator reads its attributes by these raw indices.
     */
    @Test
    public void styleableIndicesAreTheOnesTheIndicatorReads() {
        // Positions 0 to 8, listed in the order in which each attribute is expected.
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, new int[]{
                R.styleable.CirclePageIndicator_android_orientation,
                R.styleable.CirclePageIndicator_android_background,
                R.styleable.CirclePageIndicator_centered,
                R.styleable.CirclePageIndicator_fillColor,
                R.styleable.CirclePageIndicator_pageColor,
                R.styleable.CirclePageIndicator_radius,
                R.styleable.CirclePageIndicator_snap,
                R.styleable.CirclePageIndicator_vpiStrokeColor,
                R.styleable.CirclePageIndicator_vpiStrokeWidth});
    }
}
