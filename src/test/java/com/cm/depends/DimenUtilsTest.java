/*
 * Checks DimenUtils on a 400 x 640 dp xhdpi screen, which has density 2 and 320 dpi and so
 * measures 800 x 1280 px.
 */
package com.cm.depends;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DimenUtilsTest {

    /**
     * Sets a private static field of DimenUtils by reflection; the null receiver works only for
     * static fields.
     */
    private static void set(String field, Object value) throws Exception {
        Field f = DimenUtils.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp-xhdpi")
    public void scalesAgainstThe720x1280Reference() throws Exception {
        // DimenUtils reads the screen once per process; a test before this one in the same
        // sandbox may have loaded it on another screen, so start it afresh
        set("mMetrics", RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        set("sIsInitSysSettingsInWallpaper", false);
        DimenUtils.sScaleW = null;
        DimenUtils.sScaleH = null;
        assertEquals(800, DimenUtils.getWindowWidth());
        assertEquals(1280, DimenUtils.getScreenHeight());
        // 15.4 dp is 30.8 px and the fraction is dropped, giving 30; likewise 31 px is 15.5 dp,
        // giving 15.
        assertEquals(30, DimenUtils.dp2px(15.4f));
        assertEquals(20, DimenUtils.sp2px(10));
        assertEquals(15, DimenUtils.px2dp(31));
        // Width against the 720 reference is 800 / 720, about 1.111; the height, 1280 / 1280, is
        // exactly 1.
        assertEquals(800f * 2 / (2 * 720), DimenUtils.getScaleFactorW(), 1e-6);
        assertEquals(1f, DimenUtils.getScaleFactorH(), 1e-6);
        // 800 / 360 is about 2.222.
        assertEquals(800 / 360f, DimenUtils.getScaleFactorWithoutDip(), 1e-5);
        // sqrt(800² + 1280²) is about 1509.4 px, which over 320 dpi is about 4.717 inches.
        assertEquals(Math.sqrt(800 * 800 + 1280 * 1280) / 320, DimenUtils.getDiagonalInch(), 1e-9);
        assertEquals(800, DimenUtils.getScreenRealWidth(RuntimeEnvironment.getApplication()));
        assertEquals(1280, DimenUtils.getScreenRealHeight(RuntimeEnvironment.getApplication()));
    }
}
