/*
 * Callbacks that ViewWrapperContainer uses to pass redraw, touch-intercept and layout requests
 * from its Android view up to the owning wrapper; GLViewWrapper implements them by redrawing in
 * full.
 */
package com.cmcm.gl.engine.view.wrapper;

import android.graphics.Rect;

public interface IViewWrapper {
    /**
     * 方法描述：重绘view
     */
    public void invalidateView();

    /**
     * 方法描述：重绘矩形
     *
     * @param dirty 脏矩形
     */
    public void invalidateView(Rect dirty);

    public void invalidateView(int l, int t, int r, int b);

    public void logInvalidateChildInParent(Rect dirty);

    /**
     * 方法描述：将事件拦截发送给GLView
     *
     * @param disallowIntercept
     */
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    /**
     * 方法描述：请求重新布局
     */
    public void requestLayout();
}
