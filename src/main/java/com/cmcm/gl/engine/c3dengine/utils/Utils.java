/*
 * Static helpers: quad faces forwarded to VertexUtils, screen-to-engine coordinate conversion
 * based on CanvasInfo's half sizes, and bitmap decoding from resources.
 */
package com.cmcm.gl.engine.c3dengine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.primitives.Object3d;

public class Utils
{
    /**
     * Two faces for the quad ul, ur, lr, ll, wound as VertexUtils.addQuad winds them.
     */
    public static void addQuad(Object3d out, int ul, int ur, int lr, int ll)
    {
        VertexUtils.addQuad(out, ul, ur, lr, ll);
    }

    /**
     * Screen pixels (origin top-left, y down) to the engine's space (origin at the screen centre,
     * y up); the inverse of CoordinateUtils.glToScreen. On a 1080x1920 screen (540,960) becomes
     * (0,0).
     */
    public static float[] conversionCoordinatesSG(float x, float y)
    {
        // y is flipped by subtracting it from the half height: on a 1920-high screen, y 0 (the top
        // edge) gives 960 and y 1920 gives -960.
        return new float[] {x - CanvasInfo.SCREEN_HALF_WIDTH, CanvasInfo.SCREEN_HALF_HEIGHT - y};
    }

    public static float[] conversionCoordinatesSG(MotionEvent event)
    {
        // getX and getY read the first pointer, so a second finger is ignored.
        return conversionCoordinatesSG(event.getX(), event.getY());
    }

    /**
     * Null when the resource is missing or is no image.
     */
    public static Bitmap makeBitmapFromResourceId(Context context, int resourceId)
    {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * Only the size is decoded: outWidth and outHeight, as makeBitmapFromResourceId would give.
     */
    public static BitmapFactory.Options makeOptionsFromResourceId(Context context, int resourceId)
    {
        // The options come back with inJustDecodeBounds still true, so passing them to a real
        // decode gives no bitmap until it is set back to false.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        return options;
    }
}
