/*
 * Enlarges the rectangle on x and y from MIN_SCALE_FACTOR, set in perTransform, toward
 * MAX_SCALE_FACTOR as the interpolated rate rises.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;

public class ZoomOutTransform extends ITransform.BaseTransform {

    @Override
    public void perTransform(Rectangle rectangle) {
        rectangle.position().reset();
        rectangle.scale().setAll(MIN_SCALE_FACTOR, MIN_SCALE_FACTOR, MIN_SCALE_FACTOR);
    }

    @Override
    public void transform(Rectangle rectangle, float rate) {

        float deltaFactor = mInterpolator.getInterpolation(rate);

        float currentScaleFactor = MIN_SCALE_FACTOR + (MAX_SCALE_FACTOR - MIN_SCALE_FACTOR) * deltaFactor;

        // A linear rate of 0.5 gives about 1.15. At rate 1 the value reaches 1.3, and this return
        // skips the write, so the previous frame's scale stays.
        if (currentScaleFactor >= MAX_SCALE_FACTOR) return;

        rectangle.scale().setAll(currentScaleFactor, currentScaleFactor, MIN_SCALE_FACTOR);

    }

}
