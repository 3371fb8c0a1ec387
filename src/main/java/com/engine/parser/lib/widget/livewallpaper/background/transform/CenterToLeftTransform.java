/*
 * Pans a background rectangle horizontally. perTransform resets its position, enlarges x and y by
 * MAX_SCALE_FACTOR and stores the half overhang of the scaled size beyond the screen. transform
 * moves x from 0 toward minus that overhang as the interpolated rate rises.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;

public class CenterToLeftTransform extends ITransform.BaseTransform {
    private float xOffset;
    private float yOffset;

    @Override
    public void perTransform(Rectangle rectangle) {
        rectangle.position().reset();
        rectangle.scale().setAll(ITransform.MAX_SCALE_FACTOR, ITransform.MAX_SCALE_FACTOR, ITransform.MIN_SCALE_FACTOR);
        xOffset = (rectangle.width() * ITransform.MAX_SCALE_FACTOR - KSystemUtils.getScreenWidth()) / 2;
        yOffset = (rectangle.height() * ITransform.MAX_SCALE_FACTOR - KSystemUtils.getScreenHeight()) / 2;
    }

    @Override
    public void transform(Rectangle rectangle, float rate) {
        // With the default linear interpolator, rate 0.5 puts x at half of -xOffset.
        rate = mInterpolator.getInterpolation(rate);
        float offsetX = xOffset * rate;
        // Only x moves, toward negative x and up to -xOffset at rate 1; y stays at the reset
        // position.
        rectangle.position().x = -offsetX;
    }
}
