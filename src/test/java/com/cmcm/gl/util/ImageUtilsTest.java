/*
 * Checks ImageUtils' bitmap helpers by their output sizes and sample pixels: resizing to fit or
 * cover, trimming a transparent border, nine-patch width stretching, drawing a circle and
 * blurring.
 */
package com.cmcm.gl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    private static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void resizesByFittingOrCoveringAndRecyclesTheInput() {
        Bitmap wide = bitmap(200, 100);
        Bitmap fitted = ImageUtils.resizeImage(wide, 100, 100);
        assertEquals(100, fitted.getWidth());
        assertEquals(100, fitted.getHeight());
        // The input is recycled once the resized copy is made.
        assertTrue(wide.isRecycled());

        Bitmap covered = ImageUtils.resizeAndFillImage(bitmap(400, 100), 100, 100);
        assertEquals(200, covered.getWidth());
        assertEquals(100, covered.getHeight());
        Bitmap tall = ImageUtils.resizeAndFillImage(bitmap(100, 200), 100, 100);
        assertEquals(100, tall.getWidth());

        // fixBitmap brings 300x150 to the 100 wide target.
        assertEquals(100, ImageUtils.fixBitmap(bitmap(300, 150), 100, 50).getWidth());
    }

    @Test
    public void trimsTheTransparentBorderFoundInTheFirstRow() {
        Bitmap framed = bitmap(100, 10);
        // Only columns 10 to 89 of the first row are opaque, so trimming leaves 80 columns.
        for (int x = 10; x < 90; x++) {
            framed.setPixel(x, 0, Color.RED);
        }
        assertEquals(80, ImageUtils.getFilterBlackBorder(framed).getWidth());

        Bitmap opaque = bitmap(100, 10);
        opaque.eraseColor(Color.BLUE);
        // With no transparent border the same bitmap object comes back, not a copy.
        assertSame(opaque, ImageUtils.getFilterBlackBorder(opaque));
    }

    @Test
    public void buildsNinePatchWidthsCirclesAndBlurs() {
        Bitmap opaque = bitmap(10, 10);
        opaque.eraseColor(Color.BLUE);
        // Stretches the 10 px wide bitmap to 20 px.
        Bitmap stretched = ImageUtils.ninePathBitmapWidth(opaque, 3, 20);
        assertEquals(20, stretched.getWidth());
        // every column is drawn, the last one too
        assertEquals(Color.BLUE, stretched.getPixel(19, 5));
        assertEquals(Color.BLUE, stretched.getPixel(2, 5));
        Bitmap circle = ImageUtils.circle(10, Color.WHITE);
        assertEquals(22, circle.getWidth());
        assertEquals(22, circle.getHeight());
        Bitmap blurred = ImageUtils.blurBitmap(bitmap(30, 20), 2);
        assertEquals(30, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        // The blurred result is fully opaque even though the input was fully transparent.
        assertEquals(255, Color.alpha(blurred.getPixel(5, 5)));
        Bitmap red = bitmap(30, 20);
        red.eraseColor(Color.RED);
        // the edges that the neighbour mean skips keep their colour instead of turning black
        assertEquals(Color.RED, ImageUtils.blurBitmap(red, 1).getPixel(5, 0));
    }
}
