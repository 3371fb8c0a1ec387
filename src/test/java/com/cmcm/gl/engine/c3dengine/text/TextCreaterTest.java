/*
 * Checks that TextCreater measures a string into its width and height fields, that create draws a
 * bitmap of that size plus any width and height offsets, and that a fixed width, height or maximum
 * width overrides the measured size.
 */
package com.cmcm.gl.engine.c3dengine.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextCreaterTest {

    @Test
    public void rendersTextIntoABitmapOfItsMeasuredSize() {
        TextCreater creater = new TextCreater();
        creater.setSize(30);
        Bitmap bitmap = creater.create("Hello");
        // After create the fields hold the measured size, and the bitmap matches them.
        assertEquals(creater.width, bitmap.getWidth());
        assertEquals(creater.height, bitmap.getHeight());
        assertTrue(bitmap.getWidth() > 2);

        creater.setWidthOffset(4);
        creater.setHeightOffset(6);
        Bitmap padded = creater.create("Hello");
        // Offsets enlarge only the bitmap; the width and height fields keep the measured text
        // size.
        assertEquals(creater.width + 4, padded.getWidth());
        assertEquals(creater.height + 6, padded.getHeight());
    }

    @Test
    public void customAndMaximumSizesWin() {
        TextCreater creater = new TextCreater();
        creater.setWidth(50);
        creater.setHeight(20);
        creater.updateSize("a long enough line of text");
        // Fixed sizes win over the size a long line would measure.
        assertEquals(50, creater.width);
        assertEquals(20, creater.height);

        TextCreater capped = new TextCreater();
        capped.setMaxWidth(10);
        capped.setSize(40);
        capped.updateSize("a long enough line of text");
        // A 40-size line is capped at the maximum width of 10.
        assertEquals(10, capped.width);
    }
}
