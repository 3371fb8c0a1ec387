/*
 * Pins down VectorUtils' angle and distance and FastMath's rounding on sample values.
 */
package com.cmcm.gl.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilsTest {

    @Test
    public void anglesAndDistancesBetweenPoints() {
        // Angles are degrees from the first point to the second; equal points give 0.
        assertEquals(-90f, VectorUtils.calAngle(0, 0, 0, -1), 1e-4f);
        assertEquals(90f, VectorUtils.calAngle(0, 0, 0, 1), 1e-4f);
        assertEquals(180f, VectorUtils.calAngle(0, 0, -1, 0), 1e-4f);
        assertEquals(0f, VectorUtils.calAngle(3, 3, 3, 3), 0f);
        assertEquals(5f, VectorUtils.calDistance(0, 0, 3, 4), 1e-6f);
    }

    @Test
    public void roundsHalvesTowardPositiveInfinity() {
        assertEquals(3, FastMath.round(2.5f));
        // Halves round toward positive infinity, so -2.5 gives -2 while -2.6 gives -3.
        assertEquals(-2, FastMath.round(-2.5f));
        assertEquals(-3, FastMath.round(-2.6f));
        assertEquals(2, FastMath.round(2.4f));
    }
}
