/*
 * Pans a background rectangle vertically toward positive y. perTransform resets its position,
 * enlarges x and y by MAX_SCALE_FACTOR and stores half the scaled height beyond the screen;
 * transform sets y to that overhang times the interpolated rate.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;

public class CenterToTopTransform extends ITransform.BaseTransform {
    private float yOffset;

    @Override
    public void perTransform(Rectangle rectangle) {
        rectangle.position().reset();
        rectangle.scale().setAll(ITransform.MAX_SCALE_FACTOR, ITransform.MAX_SCALE_FACTOR, ITransform.MIN_SCALE_FACTOR);
        yOffset = (rectangle.height() * ITransform.MAX_SCALE_FACTOR - KSystemUtils.getScreenHeight()) / 2;
    }

    @Override
    public void transform(Rectangle rectangle, float rate) {
        rate = mInterpolator.getInterpolation(rate);
        float offsetY = yOffset * rate;
        rectangle.position().y = offsetY;
    }
}
