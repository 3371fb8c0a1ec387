/*
 * Records text on the canvas as cached text textures. drawPosText groups per-character positions
 * into runs that share a y coordinate and draws each run through draw. draw fetches the texture
 * and nudges its vertical offset when it would overflow the canvas bottom by less than two pixels.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.Paint;

import com.cmcm.gl.engine.cache.TextCache;
import com.cmcm.gl.view.GLES20RecordingCanvas;

import java.util.ArrayList;

public class AssistText {


    /**
     * Parallel lists reused by drawPosText: entry k holds the first position and the accumulated
     * string of run k.
     */
    private static ArrayList<float[]> mPosTextPosition = new ArrayList<float[]>();
    private static ArrayList<String> mPosTextString = new ArrayList<String>();

    public static void drawPosText(GLES20RecordingCanvas canvas, char[] text, int index, int count, float[] pos, Paint paint) {
        int end = index + count;
        mPosTextPosition.clear();
        mPosTextString.clear();
        for (int i = index; i < end; i++) {
            // pos holds interleaved x,y pairs, the first for text[index].
            float y = pos[(i - index) * 2 + 1];
            float x = pos[(i - index) * 2];
            // Characters join a run only by exact y equality; the x of later characters is
            // ignored. E.g. "ab" at (0,10),(5,10) and "c" at (0,20) become "ab" drawn at (0,10)
            // and "c" at (0,20).
            int indexTemp = getPosTextPositionIndexByPosition(y, mPosTextPosition);
            if (indexTemp == -1) {
                mPosTextPosition.add(new float[]{x, y});
                mPosTextString.add(String.valueOf(text[i]));
            } else {
                String str = mPosTextString.get(indexTemp);
                str = str + String.valueOf(text[i]);
                mPosTextString.set(indexTemp, str);
            }

        }
        for (int i = 0; i < mPosTextString.size(); i++) {
            float[] pos2 = mPosTextPosition.get(i);
            draw(canvas, mPosTextString.get(i), pos2[0], pos2[1], paint);
        }
    }

    /**
     * Linear search returning the first run with exactly this y, or -1 when none matches.
     */
    private static int getPosTextPositionIndexByPosition(float y, ArrayList<float[]> pos) {
        for (int i = 0; i < pos.size(); i++) {
            if (y == pos.get(i)[1]) {
                return i;
            }
        }
        return -1;

    }
    public static void draw(GLES20RecordingCanvas canvas, String text, float x, float y, Paint paint) {
        if (text == null || text.length() == 0) {
            return;
        }
        TextCache.TextTexture textTexture = TextCache.getTextTexture(text, paint, canvas);
        if (textTexture != null) {
            // Vertical translation of the current canvas matrix, negated.
            float extendSpace = -canvas.getCanvasMatrix().matrix[canvas.getCanvasMatrix().topIndex + 13];
            float canvasHeight = canvas.getHeight();
            // Space left between the texture's bottom and the canvas bottom. E.g. canvas height
            // 100, y 90, textY 5, texture height 16 and no translation give -1.
            float realyHeight = canvasHeight - (y - textTexture.textY) - textTexture.getHeight() - extendSpace;
            // A shortfall under 2 pixels raises textY by that amount, here to 6, so the texture is
            // drawn at 84 and ends exactly at 100. The change is written into the texture object
            // and stays there.
            if (realyHeight < 0 && Math.abs(realyHeight) < 2f) {
                textTexture.textY = (int) (textTexture.textY - realyHeight);
            }
            // Textures that carry a shadow are drawn with a null paint; others get the caller's
            // paint.
            if (textTexture.hasShadow) {
                canvas.drawTextTexture(textTexture, x, y - textTexture.textY, null);
            } else {
                canvas.drawTextTexture(textTexture, x, y - textTexture.textY - 0, paint);
            }

        }
    }

}
