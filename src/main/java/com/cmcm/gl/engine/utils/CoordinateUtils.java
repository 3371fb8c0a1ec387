/*
 * Converts coordinates from a centred, y-up GL space to top-left, y-down screen space, writing
 * results back into the array or Rect passed in.
 */
package com.cmcm.gl.engine.utils;

import android.graphics.Rect;

import com.cmcm.gl.engine.Engine;

public class CoordinateUtils
{

    /**
     * With a 1080 by 1920 screen, GL (100, 200) becomes screen (640, 760).
     */
    public static float[] glToScreen(final float[] coordinate, final int screenWidth, final int screenHeight)
    {
        coordinate[0] = coordinate[0] + screenWidth / 2f;
        coordinate[1] = screenHeight / 2f - coordinate[1];
        return coordinate;
    }

    public static int[] glToScreen(final int[] coordinate, final int screenWidth, final int screenHeight)
    {
        coordinate[0] = (int) (coordinate[0] + screenWidth / 2f);
        // Integer division halves the height here, so an odd height drops the half pixel.
        coordinate[1] = screenHeight / 2 - coordinate[1];
        return coordinate;
    }

    /**
     * Mirrors the rect vertically: with height 1920, top 100 and bottom 300 become top 1620 and
     * bottom 1820.
     */
    public static void upsidedown(Rect rect, int screenHeight)
    {
        int top = rect.top;
        rect.top =  (screenHeight - rect.bottom);
        rect.bottom = (screenHeight - top);
    }

    public static float[] glToScreen(float[] coordinate){
        return glToScreen(coordinate, Engine.getInstance().getRenderer().getRenderInfo().getScreenWidth(),
                Engine.getInstance().getRenderer().getRenderInfo().getScreenHeight());
    }

}
