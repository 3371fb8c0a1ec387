/*
 * Pans a background rectangle horizontally toward positive x. perTransform resets its position,
 * enlarges x and y by MAX_SCALE_FACTOR and stores half the scaled width beyond the screen width.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;

public class CenterToRightTransform extends ITransform.BaseTransform {

    private float xOffset;

    @Override
    public void perTransform(Rectangle rectangle) {
        rectangle.position().reset();
        rectangle.scale().setAll(ITransform.MAX_SCALE_FACTOR, ITransform.MAX_SCALE_FACTOR, ITransform.MIN_SCALE_FACTOR);
        // Only the x overhang is stored, since transform moves x alone.
        xOffset = (rectangle.width() * ITransform.MAX_SCALE_FACTOR - KSystemUtils.getScreenWidth()) / 2;

    }

    @Override
    public void transform(Rectangle rectangle, float rate) {
        rate = mInterpolator.getInterpolation(rate);
        float offsetX = xOffset * rate;
        // Moves toward positive x, reaching xOffset at rate 1; y is not touched.
        rectangle.position().x = offsetX;


    }

}
