/*
 * Shrinks the rectangle on x and y from MAX_SCALE_FACTOR, set in perTransform, toward
 * MIN_SCALE_FACTOR as the interpolated rate rises.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;

public class ZoomInTransform extends ITransform.BaseTransform {

    @Override
    public void perTransform(Rectangle rectangle) {
        rectangle.position().reset();
        rectangle.scale().setAll(ITransform.MAX_SCALE_FACTOR, ITransform.MAX_SCALE_FACTOR, ITransform.MIN_SCALE_FACTOR);

    }

    @Override
    public void transform(Rectangle rectangle, float rate) {
        float deltaFactor = mInterpolator.getInterpolation(rate);

        float currentScaleFactor = MAX_SCALE_FACTOR - (MAX_SCALE_FACTOR - MIN_SCALE_FACTOR) * deltaFactor;

        // A linear rate of 0.5 gives about 1.15. At rate 1 the value reaches 1.0, and this return
        // keeps the previous frame's scale.
        if (currentScaleFactor <= MIN_SCALE_FACTOR) return;

        rectangle.scale().setAll(currentScaleFactor, currentScaleFactor, MIN_SCALE_FACTOR);

    }
}
