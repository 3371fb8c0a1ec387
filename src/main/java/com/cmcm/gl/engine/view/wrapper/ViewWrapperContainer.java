package com.cmcm.gl.engine.view.wrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 类描述： layoutViewWrapper容器
 */
public class ViewWrapperContainer extends ViewGroup {

    /**
     * 父布局对象
     */
    private GLViewWrapper mGlViewWrapper;
    /**
     * 画布
     */
    private Canvas mCanvas;

    /**
     * Keeps the wrapped view in the real view tree so it receives window, focus and input. It
     * never measures, lays out or draws itself, and it forwards redraw and layout requests to the
     * wrapper.
     */
    public ViewWrapperContainer(Context context, GLViewWrapper wrapper) {
        super(context);
        mGlViewWrapper = wrapper;
        mCanvas = new Canvas();
    }

    /**
     * 不布局子view
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * 不测量容器: it keeps the size that GLViewWrapper last laid it out at
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getWidth(), getHeight());
    }

    /**
     * 不绘制子view，由GLViewWrapper通过drawChild绘制
     */
    @Override
    public void dispatchDraw(Canvas canvas) {

    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = false;
        try {
            // Exceptions from the child's draw are swallowed and reported as false. The render
            // continues with whatever was drawn before the failure.
            more = super.drawChild(canvas, child, drawingTime);
        } catch (Exception e) {
        }
        return more;
    }

    /**
     * 方法描述：重绘容器内的view
     */
    @Override
    public void invalidate() {
        mGlViewWrapper.invalidateView();
    }

    /**
     * 方法描述：重绘容器内的view
     *
     * @param l
     * @param t
     * @param r
     * @param b
     */
    @Override
    public void invalidate(int l, int t, int r, int b) {
        mGlViewWrapper.invalidateView(l, t, r, b);
    }

    @Override
    public void invalidate(Rect dirty) {
        mGlViewWrapper.invalidateView(dirty);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        mGlViewWrapper.logInvalidateChildInParent(dirty);
        mGlViewWrapper.invalidateView(dirty);
        // Returning null ends the platform's walk up the parent chain, because the wrapper handles
        // the redraw itself.
        return null;
    }

    /**
     * A hardware-accelerated window reports a child's invalidate here instead of through
     * invalidateChildInParent; the wrapper redraws, and the walk up ends as there.
     */
    @Override
    public void onDescendantInvalidated(View child, View target) {
        mGlViewWrapper.invalidateView();
    }

    /**
     * 方法描述：将事件拦截发送给GLView
     *
     * @param disallowIntercept
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mGlViewWrapper.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * 请求重新布局
     */
    @Override
    public void requestLayout() {
        // mGlViewWrapper is assigned only after super(context) returns, so calls made during
        // construction find it null.
        if (mGlViewWrapper != null) {
            mGlViewWrapper.requestLayout();
        }
    }
}
