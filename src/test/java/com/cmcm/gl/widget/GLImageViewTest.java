/*
 * Checks that GLImageView measures to its bitmap's size within the given specs, and that its
 * recorded texture draw follows the scale type and color filter. recordedBitmap rebuilds the
 * view's display list and reads the first staged entry as the bitmap draw. Each setter is followed
 * by a fresh recording, so every check sees the latest state.
 */
package com.cmcm.gl.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.renderer.GLRenderer;
import com.cmcm.gl.view.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLImageViewTest {

    private static TextureModelRenderContext recordedBitmap(GLImageView view) {
        // Updating the tree's display list re-records the view; the cast relies on entry 0 being
        // the bitmap draw.
        return (TextureModelRenderContext) view.updateViewTreeDisplayList().getStagingDisplayListData().get(0).context;
    }

    @Test
    public void takesTheBitmapSizeAndScalesTheBitmapByScaleType() {
        new GLRenderer(RuntimeEnvironment.getApplication(), null); // the renderer's caches and quads
        GLImageView view = new GLImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // An unspecified width takes the bitmap's 200; AT_MOST 80 caps the bitmap's 100 height to
        // 80.
        view.measure(GLView.MeasureSpec.makeMeasureSpec(0, GLView.MeasureSpec.UNSPECIFIED),
                GLView.MeasureSpec.makeMeasureSpec(80, GLView.MeasureSpec.AT_MOST));
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(80, view.getMeasuredHeight());
        view.layout(0, 0, 100, 100);

        // fit centre (the default): the whole bitmap in a 100x50 band at y 25
        TextureModelRenderContext context = recordedBitmap(view);
        // The 200x100 bitmap in the 100x100 view scales by 0.5 to 100x50, leaving 25 above and
        // below, so the whole bitmap is drawn with no custom UVs and the y translation element
        // holds -25.
        assertFalse(context.customVertexUV);
        assertEquals(100f, context.width, 0f);
        assertEquals(50f, context.height, 0f);
        assertEquals(-25f, context.matrix[13], 0f);

        // centre crop: the middle square of the bitmap fills the view
        view.setScaleType(GLImageView.ScaleType.CENTER_CROP);
        context = recordedBitmap(view);
        // Scaling the height to 100 makes the width 200, so only the middle half is kept: the U
        // coordinates span 0.25 to 0.75, and custom UVs are turned on.
        assertTrue(context.customVertexUV);
        assertEquals(0.75f, context.vertexUV[0], 1e-6f);
        assertEquals(0.25f, context.vertexUV[2], 1e-6f);
        assertEquals(100f, context.height, 0f);
        assertFalse(context.hasColorFilter);

        // The filter color is recorded as-is, and the draw is flagged to use it.
        view.setColorFilter(0xff00ff00);
        context = recordedBitmap(view);
        assertTrue(context.hasColorFilter);
        assertEquals(0xff00ff00, context.color.color);
    }
}
