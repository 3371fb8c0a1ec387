/*
 * Fills its bounds with a linear gradient by passing a GradientCache.GradientDescription and the
 * bounds to GLES20RecordingCanvas.drawRect. The constructors only build that description from two
 * or three ints and an optional rotate value.
 */
package com.cmcm.gl.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.cmcm.gl.engine.cache.GradientCache;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class LinearGradientDrawable extends Drawable {

    private GradientCache.GradientDescription mDescription;

    public LinearGradientDrawable(int sc, int ec) {
        mDescription = new GradientCache.GradientDescription(sc, ec);
    }

    public LinearGradientDrawable(int sc, int ec, float rotate) {
        mDescription = new GradientCache.GradientDescription(sc, ec, rotate);
    }

    public LinearGradientDrawable(int sc, int cc, int ec, float rotate) {
        mDescription = new GradientCache.GradientDescription(sc, cc, ec, rotate);
    }

    /**
     * Alpha and color filter calls are ignored, and getOpacity reports 0.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // Any other canvas draws nothing and raises no cast error.
        if (canvas instanceof GLES20RecordingCanvas) {
            GLES20RecordingCanvas c = (GLES20RecordingCanvas) canvas;
            final Rect bounds = getBounds();
            c.drawRect(mDescription, bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }
}
