/*
 * Holds the rectangle still at unit scale. perTransform resets its position and sets scale x, y
 * and z to MIN_SCALE_FACTOR, and transform does nothing.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;

public class StandstillTransform extends ITransform.BaseTransform {

    @Override
    public void transform(Rectangle rectangle, float rate) {

    }

    @Override
    public void perTransform(Rectangle rectangle) {
        rectangle.position().reset();
        rectangle.scale().x = ITransform.MIN_SCALE_FACTOR;
        rectangle.scale().y = ITransform.MIN_SCALE_FACTOR;
        rectangle.scale().z = ITransform.MIN_SCALE_FACTOR;
    }
}
