/*
 * Pans a background rectangle diagonally. perTransform resets its position, enlarges x and y by
 * MAX_SCALE_FACTOR and stores, for each axis, half of what the scaled size exceeds the screen by.
 * transform moves x and y toward negative values in proportion to the interpolated rate.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;

public class CenterToLeftBottomTransform extends ITransform.BaseTransform {
    private float xOffset;
    private float yOffset;

    @Override
    public void perTransform(Rectangle rectangle) {
        rectangle.position().reset();
        rectangle.scale().setAll(ITransform.MAX_SCALE_FACTOR, ITransform.MAX_SCALE_FACTOR, ITransform.MIN_SCALE_FACTOR);
        // Example: width 1080 on a 1080-wide screen gives (1404 - 1080) / 2 = 162.
        xOffset = (rectangle.width() * ITransform.MAX_SCALE_FACTOR - KSystemUtils.getScreenWidth()) / 2;
        yOffset = (rectangle.height() * ITransform.MAX_SCALE_FACTOR - KSystemUtils.getScreenHeight()) / 2;
    }

    @Override
    public void transform(Rectangle rectangle, float rate) {
        rate = mInterpolator.getInterpolation(rate);
        float offsetY = yOffset * rate;
        float offsetX = xOffset * rate;
        rectangle.position().x = -offsetX;
        rectangle.position().y = -offsetY;
    }

}
