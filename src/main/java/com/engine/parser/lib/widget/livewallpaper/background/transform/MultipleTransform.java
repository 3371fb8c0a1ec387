/*
 * Resets the rectangle's position and sets all three scale axes to MIN_SCALE_FACTOR; transform
 * then leaves the rectangle unchanged on every frame.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;

public class MultipleTransform extends ITransform.BaseTransform {
    @Override
    public void perTransform(Rectangle rectangle) {
        rectangle.position().reset();
        rectangle.scale().setAll(MIN_SCALE_FACTOR, MIN_SCALE_FACTOR, MIN_SCALE_FACTOR);
    }

    @Override
    public void transform(Rectangle rectangle, float rate) {

    }
}
