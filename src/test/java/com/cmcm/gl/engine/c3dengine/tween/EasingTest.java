/*
 * Checks that every curve in Easing maps 0 to 0 and 1 to 1 within 0.002, then samples points in
 * between for their shape: straight, eased out, symmetric, and overshooting for back and elastic.
 * Runs as plain JUnit with no Robolectric.
 */
package com.cmcm.gl.engine.c3dengine.tween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EasingTest {

    private static final EasingMethod[] ALL = {
            Easing.CIRC_EASE_OUT, Easing.CIRC_EASE_IN, Easing.CIRC_EASE_IN_OUT, Easing.BACK_EASE_IN,
            Easing.BACK_EASE_IN2, Easing.BACK_EASE_OUT, Easing.BACK_EASE_IN_OUT, Easing.ELASTIC_EASE_OUT,
            Easing.LINEAR_EASE_IN, Easing.LINEAR_EASE_OUT, Easing.LINEAR_EASE_IN_OUT, Easing.LINEAR_EASE_NONE,
            Easing.EXPO_EASE_IN_OUT, Easing.EXPO_EASE_IN, Easing.EXPO_EASE_OUT, Easing.EASE_OUT};

    @Test
    public void everyCurveRunsFromZeroToOne() {
        for (EasingMethod easing : ALL) {
            // The class name labels the failing assertion, since the curves are otherwise
            // anonymous.
            String name = easing.getClass().getName();
            assertEquals(name, 0f, easing.Calculate(0f), 0.002f);
            assertEquals(name, 1f, easing.Calculate(1f), 0.002f);
        }
    }

    @Test
    public void curvesShapeTheMiddle() {
        assertEquals(0.5f, Easing.LINEAR_EASE_NONE.Calculate(0.5f), 1e-6f);
        // 0.75 equals 1 - (1 - 0.5)².
        assertEquals(0.75f, Easing.EASE_OUT.Calculate(0.5f), 1e-6f);
        assertEquals(0.5f, Easing.EXPO_EASE_IN_OUT.Calculate(0.5f), 1e-6f);
        assertTrue(Easing.EXPO_EASE_IN.Calculate(0.5f) < 0.5f);
        assertTrue(Easing.CIRC_EASE_OUT.Calculate(0.5f) > 0.5f);
        // Back-in dips below 0 early, and elastic-out overshoots 1.
        assertTrue(Easing.BACK_EASE_IN.Calculate(0.2f) < 0f);
        assertTrue(Easing.ELASTIC_EASE_OUT.Calculate(0.2f) > 1f);
    }
}
