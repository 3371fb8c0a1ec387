/*
 * Contract for turning source text into the text a GLView shows, plus a callback for focus
 * changes.
 */
package com.cmcm.gl.text.method;

import android.graphics.Rect;

import com.cmcm.gl.view.GLView;

public interface TransformationMethod {
    CharSequence getTransformation(CharSequence source, GLView view);

    void onFocusChanged(GLView view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect);
}
