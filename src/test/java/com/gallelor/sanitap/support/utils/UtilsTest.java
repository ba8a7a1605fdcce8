/*
 * Checks Utils.pointInPolygon against the region polygon in REGION, with one city point inside the
 * polygon and two outside. Points are given as latitude for x and longitude for y, the same order
 * as the polygon; swapping them would test a different location.
 */
package com.gallelor.sanitap.support.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    // MainActivity's region polygon, latitude as x and longitude as y
    private static final PointF[] REGION = {
            new PointF(45.3585f, 11.5840f), new PointF(45.4859f, 11.6795f), new PointF(45.5263f, 11.8815f),
            new PointF(45.2735f, 12.2532f), new PointF(45.1542f, 12.2097f), new PointF(45.1624f, 11.9692f)};

    @Test
    public void pointInPolygonTellsTheRegionApart() {
        assertTrue(Utils.pointInPolygon(new PointF(45.4064f, 11.8768f), REGION));   // Padova
        assertFalse(Utils.pointInPolygon(new PointF(45.4384f, 10.9916f), REGION));  // Verona
        assertFalse(Utils.pointInPolygon(new PointF(45.4408f, 12.3155f), REGION));  // Venezia
    }
}
