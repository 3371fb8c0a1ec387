/*
 * Checks, under a 360x640 dp landscape xxhdpi configuration, that the raw screen size comes back
 * short side first and that GLRenderInfo's raw size, density scales and half sizes follow from
 * that screen.
 */
package com.cmcm.gl.engine.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cmcm.gl.util.ScreenSizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenInfoTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-land-xxhdpi")
    public void rawSizeIsShortSideFirstAndScalesFollowTheDensity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At density 3, 360x640 dp is 1080x1920 px; even in landscape the 1080 side comes first.
        assertArrayEquals(new int[] {1080, 1920}, ScreenSizeUtils.getScreenRawSize(activity));

        GLRenderInfo info = new GLRenderInfo(RuntimeEnvironment.getApplication());
        assertEquals(1080, info.getScreenRawWidth());
        assertEquals(1920, info.getScreenRawHeight());
        assertEquals(3f, GLRenderInfo.DISPLAY_DENSITY, 0f);
        assertEquals(1.5f, GLRenderInfo.HD_SCALE, 0f);
        assertEquals(2f, GLRenderInfo.SCALE, 0f);

        // Odd sizes halve by integer division: 1081 / 2 = 540 and 1921 / 2 = 960.
        info.setSize(1081, 1921);
        assertEquals(540, info.getScreenHalfWidth());
        assertEquals(960, info.getScreenHalfHeight());
    }
}
