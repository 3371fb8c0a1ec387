/*
 * Draws rounded rectangles through AssistPatch, using a corner texture cached for the given radii
 * as a nine-patch. On each axis, both div entries are set to the same texel offset taken from that
 * texture.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.Paint;

import com.cmcm.gl.engine.cache.RoundRectCache;
import com.cmcm.gl.engine.texture.ITexture;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class AssistRoundRect {

    public static String TAG = "AssistRoundRect";
    /**
     * Reused on every call; AssistPatch reads them only while it builds its point and UV data
     * within the call.
     */
    private static int[] mDivX = new int[2];
    private static int[] mDivY = new int[2];

    public static void draw(GLES20RecordingCanvas canvas, float left, float top, float right, float bottom,
                            float rx, float ry, Paint paint) {
        RoundRectCache.RoundRectTexture texture = RoundRectCache.getTexture(rx, ry);
        mDivX[0] = mDivX[1] = texture.mDivX;
        mDivY[0] = mDivY[1] = texture.mDivY;
        AssistPatch.draw(canvas, texture, mDivX, mDivY, left, top, right, bottom, paint);


    }

    /**
     * Passes the caller's texture as the image and the round-rect texture as the mask, so
     * AssistPatch selects its mask shader.
     */
    public static void drawMask(GLES20RecordingCanvas canvas, ITexture maskTexture, float left, float top, float right, float bottom,
                            float rx, float ry, Paint paint) {
        RoundRectCache.RoundRectTexture texture = RoundRectCache.getTexture(rx, ry);
        mDivX[0] = mDivX[1] = texture.mDivX;
        mDivY[0] = mDivY[1] = texture.mDivY;
        AssistPatch.draw(canvas, maskTexture, texture, mDivX, mDivY, left, top, right, bottom, paint);
    }
}
