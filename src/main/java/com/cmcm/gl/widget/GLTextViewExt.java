/*
 * Stores a shadow radius and colour for others to read through the getters; setShadowLayer sets
 * both and invalidates so the text is drawn again with the new shadow.
 */
package com.cmcm.gl.widget;

import android.content.Context;

import com.cmcm.gl.view.GLView;

/**
 * A text view whose shadow the text cache draws into the text's texture.
 */
public class GLTextViewExt extends GLView {

    private float mShadowRadius;
    private int mShadowColor;

    public GLTextViewExt(Context context) {
        super(context);
    }

    public void setShadowLayer(float radius, int color) {
        mShadowRadius = radius;
        mShadowColor = color;
        invalidate();
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }
}
