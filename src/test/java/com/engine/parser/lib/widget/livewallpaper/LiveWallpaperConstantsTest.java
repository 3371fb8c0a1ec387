/*
 * Pins the arithmetic of LiveWallpaperConstants' random helpers. Each test swaps the class's
 * shared static RandomUtil for a Random whose nextInt returns a fixed fraction of its bound. After
 * each test the original generator is put back, so no other test draws from the fixed one.
 */
package com.engine.parser.lib.widget.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

public class LiveWallpaperConstantsTest {

    private final Random original = LiveWallpaperConstants.RandomUtil;

    @After
    public void restore() {
        LiveWallpaperConstants.RandomUtil = original;
    }

    /** A Random that always draws the given fraction of its bound. */
    private static void drawFraction(final float fraction) {
        // Only nextInt(int) is overridden, and the cast truncates: a fraction of 0.55 with a bound
        // of 100 returns 55.
        LiveWallpaperConstants.RandomUtil = new Random() {
            @Override
            public int nextInt(int bound) {
                return (int) (bound * fraction);
            }
        };
    }

    @Test
    public void probabilityIsTruncatedToWholePercent() {
        // With every draw at 55% of the bound, 0.555 fails and 0.56 passes. This shows the
        // probability is cut to whole percent before the comparison, and that a probability equal
        // to the draw does not pass.
        drawFraction(0.55f);
        assertFalse(LiveWallpaperConstants.getRandomResultbyProbability(0.555f));
        assertTrue(LiveWallpaperConstants.getRandomResultbyProbability(0.56f));
        assertTrue(LiveWallpaperConstants.getRandomResultbyProbability(1f));
        drawFraction(0f);
        assertFalse(LiveWallpaperConstants.getRandomResultbyProbability(0f));
    }

    @Test
    public void rangesAndVariancesWorkInHundredths() {
        // The lowest draw gives the bottom of each range. For base 10 with variance 0.2, that
        // bottom is 8.
        drawFraction(0f);
        assertEquals(0.5f, LiveWallpaperConstants.getValuesFromGivenRange(0.5f, 1.5f), 1e-5f);
        // a range across zero starts at its minimum too
        assertEquals(-1f, LiveWallpaperConstants.getValuesFromGivenRange(-1f, 3f), 1e-5f);
        assertEquals(2f, LiveWallpaperConstants.getValuesFromGivenRange(2f, 2f), 0f);
        assertEquals(8f, LiveWallpaperConstants.getValuesByBasicvalueAndVariance(10f, 0.2f), 1e-4f);
        // A draw just under the bound lands one hundredth below the top: 0.5 plus 99 of the 100
        // hundredths in a width of 1 gives 1.49. A zero variance always returns the base
        // unchanged.
        drawFraction(0.999f);
        assertEquals(1.49f, LiveWallpaperConstants.getValuesFromGivenRange(0.5f, 1.5f), 1e-5f);
        assertEquals(11.9f, LiveWallpaperConstants.getValuesByBasicvalueAndVariance(10f, 0.2f), 1e-4f);
        assertEquals(10f, LiveWallpaperConstants.getValuesByBasicvalueAndVariance(10f, 0f), 0f);
    }
}
