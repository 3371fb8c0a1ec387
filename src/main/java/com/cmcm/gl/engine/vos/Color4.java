/*
 * Holds one color both as 0–255 ARGB integers and as premultiplied 0–1 floats for GL. The
 * constructors and the other setters pass through set(alpha, red, green, blue), which fills the
 * integer fields, the float fields, glColor and the packed color. updateCalAlpha scales glColor by
 * an extra alpha into glCalColor, so it must run after set to reflect current values.
 */
package com.cmcm.gl.engine.vos;

import android.graphics.Color;

public class Color4 {
    public float glA, glR, glG, glB;
    public float[] glColor = new float[4];
    public float[] glCalColor = new float[4];
    public int a, r, g, b, color;

    public Color4() {
        reset();
    }

    public Color4(int color) {
        set(color);
    }

    public Color4(int r, int g, int b, int a) {
        set(a, r, g, b);
    }

    public void set(int color) {
        set(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void set(Color4 color) {
        set(color.a, color.r, color.g, color.b);
    }

    public void set(int alpha, int red, int green, int blue) {
        this.a = alpha;
        this.r = red;
        this.g = green;
        this.b = blue;
        // Alpha maps 0–255 to 0–1 and each channel is premultiplied by it: ARGB (128, 255, 0, 0)
        // gives glA ≈ 0.502, glR ≈ 0.502 and glG = glB = 0.
        glA = alpha / 255f;
        glR = (red / 255f) * glA;
        glG = (green / 255f) * glA;
        glB = (blue / 255f) * glA;
        glColor[0] = glR;
        glColor[1] = glG;
        glColor[2] = glB;
        glColor[3] = glA;
        color = Color.argb(alpha, red, green, blue);
    }

    public void reset() {
        r = 255;
        g = 255;
        b = 255;
        a = 255;
        glB = 1;
        glG = 1;
        glR = 1;
        glA = 1;
        color=Color.WHITE;
    }

    /**
     * False only for opaque white, since glA is 1 only when a is 255; any tint or lower alpha
     * returns true.
     */
    public boolean hasColor() {
        return !(glA == 1 && glR == 1 && glG == 1 && glB == 1);
    }

    public void updateCalAlpha(float alpha) {
        glCalColor[0] = glColor[0] * alpha;
        glCalColor[1] = glColor[1] * alpha;
        glCalColor[2] = glColor[2] * alpha;
        glCalColor[3] = glColor[3] * alpha;
    }

    @Override
    public Color4 clone() {
        return new Color4(r, g, b, a);
    }

    public static String toString(int color) {
        return "r:" + Color.red(color) + "  g:" + Color.green(color) + "  b:" + Color.blue(color) + "   a:" + Color.alpha(color);
    }
}
