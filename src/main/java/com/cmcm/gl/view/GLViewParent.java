/*
 * Lets a child pass layout, redraw and intercept requests up the tree, one parent at a time, until
 * the root handles them.
 */
package com.cmcm.gl.view;

/**
 * What a GLView asks of the one that holds it: a GLViewGroup, or the GLViewRootImpl at the top.
 */
public interface GLViewParent {

    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    void requestLayout();

    /**
     * The child must be recorded again, or drawn in a new frame; passed on up to the root.
     */
    void invalidateChild(GLView child);
}
