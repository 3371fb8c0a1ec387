/*
 * Lets an ordinary Android View act as a GLView. The target is held in a ViewWrapperContainer that
 * sits in the engine's overlay ViewGroup, while the wrapper measures it and lays it out at its own
 * size. onDraw renders the target into an offscreen bitmap through the container's drawChild and
 * draws that bitmap. The container reports invalidations back through invalidateView, which sets
 * isInvalidate. setView must come before layout or drawing, because onLayout and onDraw use
 * mViewTarget directly.
 */
package com.cmcm.gl.engine.view.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.util.Debug;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.cmcm.gl.view.GLViewParent;

import java.lang.ref.SoftReference;

/**
 * 类描述：将View通过GLViewGroup包装成一个GLView
 *
 */
public class GLViewWrapper extends GLViewGroup implements IViewWrapper {
    /**
     * 载体View
     */
    protected View mViewTarget;
    /**
     * 内部容器
     */
    private ViewWrapperContainer mViewContainer;

    /**
     * Shared by all instances, so it only carries a value from getLocationUnderStatusBar to the
     * layout call that follows it.
     */
    private static final int[] POSITION_CAL = new int[2];
    /**
     * 保存最新图像的SoftReference
     */
    private SoftReference<Bitmap> mBitmapReference = new SoftReference<Bitmap>(null);
    /**
     * 判断是否有EditText
     */
    protected boolean isEditText = false;
    /**
     * 脏区域
     */
    protected Rect mDirtyRect = new Rect();

    /**
     * 用于接收View重绘
     */
    private Canvas mCacheCanvas;

    /**
     * mCacheCanvas is pointed here after each capture so the canvas no longer references the
     * captured bitmap, which can then be recycled or collected through the soft reference.
     */
    private static Bitmap sCanvasBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /**
     * view的宽度
     */
    private int mWidth = 0;
    /**
     * view的高度
     */
    private int mHeight = 0;

    /**
     * Set by every invalidate overload and by size changes in onLayout, and cleared at the end of
     * onDraw.
     */
    protected boolean isInvalidate = true;

    public GLViewWrapper(Context context) {
        super(context);
        init(context);
    }

    public GLViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GLViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 方法描述：初始化
     *
     * @param context
     */
    private void init(Context context) {
        mCacheCanvas = new Canvas();
        mViewContainer = new ViewWrapperContainer(context, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (mViewTarget != null) {
            mViewTarget.onWindowFocusChanged(hasWindowFocus);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 方法描述：载体view
     *
     * @param view 载体view
     */
    public void setView(View view) {
        mViewTarget = view;
        // ViewWrapperContainer.onLayout does nothing, so the target gets its position only from
        // this wrapper's layout calls.
        mViewContainer.addView(mViewTarget);
        isEditText = mViewTarget instanceof EditText;
    }

    public View getView() {
        return mViewTarget;
    }

    @Override
    public void clearFocus() {
        if (mViewTarget != null) {
            mViewTarget.clearFocus();
        }
        super.clearFocus();
    }

    @Override
    public void setFocusable(boolean focusable) {
        if (mViewTarget != null) {
            mViewTarget.setFocusable(true);
        }
        super.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        if (mViewTarget != null) {
            mViewTarget.setFocusableInTouchMode(true);
        }
        super.setFocusableInTouchMode(focusableInTouchMode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handle = false;
        if (mViewTarget != null) {
            // The target sees the event first and the wrapper's own children second; the event
            // counts as handled if either consumes it.
            handle =
                    mViewTarget.dispatchTouchEvent(event);
            handle = super.dispatchTouchEvent(event) || handle;
        } else {
            handle = super.dispatchTouchEvent(event);
        }
        return handle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mViewTarget != null) {
            mViewTarget.measure(widthMeasureSpec, heightMeasureSpec);
            int width = resolveSize(mViewTarget.getMeasuredWidth(), widthMeasureSpec);
            int height = resolveSize(mViewTarget.getMeasuredHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // The target always sits at the origin with the wrapper's size, so its drawing lines up
        // with the wrapper's top-left corner when captured.
        mViewTarget.layout(0, 0, width, height);
        // The container is moved only when the size changes, except for an EditText, which is
        // repositioned on every layout.
        if (mWidth != width || mHeight != height || isEditText) {
            isInvalidate = true;
            // With no handler, invalidateView is also called from here.
            if (getHandler() == null) {
                invalidateView();
            }
            // An EditText's container is placed at the wrapper's accumulated on-screen offset,
            // rather than at the local bounds.
            if (isEditText) {
                adjustInternalViewWrapperPosition();
            } else {
                // Any other target's container gets the wrapper's bounds relative to its parent.
                mViewContainer.layout(left, top, right, bottom);
            }
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * 方法描述
     * 调整ViewWrapper位置信息
     */
    public void adjustInternalViewWrapperPosition() {
        // Example: a wrapper at mLeft 10, mTop 20 inside a GLView parent at left 100, top 50 with
        // scrollY 30 gives (110, 40), so the container spans 110..110+width and 40..40+height.
        getLocationUnderStatusBar(POSITION_CAL);
        mViewContainer.layout(POSITION_CAL[0], POSITION_CAL[1], POSITION_CAL[0] + getWidth(), POSITION_CAL[1] +
                getHeight());
    }

    /**
     * Adds each ancestor's left/top minus its scroll while the parent is a GLView and stops at the
     * first parent that is not. No window offset is added, and an array shorter than two throws.
     */
    public void getLocationUnderStatusBar(int[] location) {
        if (location == null || location.length < 2) {
            throw new IllegalArgumentException("location must be an array of two integers");
        }
        location[0] = mLeft;
        location[1] = mTop;
        GLViewParent glViewParent = getParent();
        while (glViewParent instanceof GLView) {
            final GLView glView = (GLView) glViewParent;
            location[0] += glView.getLeft() - glView.getScrollX();
            location[1] += glView.getTop() - glView.getScrollY();
            glViewParent = glView.getParent();
        }
    }

    /**
     * Left empty; size changes are detected in onLayout by comparing against mWidth and mHeight.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view may have only one parent, and Android's addView throws IllegalStateException
        // otherwise, so the container is removed from any earlier parent first.
        if (mViewContainer.getParent() != null) {
            ((ViewGroup) mViewContainer.getParent()).removeView(mViewContainer);
        }
        Engine.getInstance().getOverlayedViewGroup().addView(mViewContainer);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // removeViewInLayout removes the container without requesting a layout of the overlay
        // group.
        Engine.getInstance().getOverlayedViewGroup().removeViewInLayout(mViewContainer);
    }

    /**
     * 方法描述：重绘view
     */
    @Override
    public void invalidateView() {
        invalidate();
    }

    /**
     * 方法描述：重绘矩形
     *
     * @param dirty 脏矩形
     */
    @Override
    public void invalidateView(Rect dirty) {
        // The dirty rectangle is ignored; every overload becomes a full invalidate.
        invalidate();
    }

    @Override
    public void invalidateView(int l, int t, int r, int b) {
        Debug.log("GLViewWrapper", "invalidateView");
        invalidate();

    }

    /**
     * 方法描述：重绘整张View
     */
    @Override
    public void invalidate() {
        // The flag may be set from any thread, but super.invalidate runs only on the main thread;
        // a flag set elsewhere takes effect at the next draw that something else triggers.
        isInvalidate = true;
        if (isMainThread()) {
            super.invalidate();
        }
    }

    /**
     * 方法描述：重绘矩形
     *
     * @param dirty 脏矩形
     */
    @Override
    public void invalidate(Rect dirty) {
        isInvalidate = true;
        if (isMainThread()) {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        Debug.log("GLViewWrapper", "invalidateView");
        isInvalidate = true;
        if (isMainThread()) {
            super.invalidate();
        }
    }

    @Override
    public void logInvalidateChildInParent(Rect dirty) {

    }

    @Override
    public void onDraw(Canvas canvas) {

        // Read before any remeasure below, so a layout done in this pass shows up in the bitmap
        // only on the next draw.
        int width = mViewTarget.getWidth();
        int height = mViewTarget.getHeight();
        // For an EditText this path runs on every draw, whether or not it was invalidated.
        if (isInvalidate || (isEditText)) {
            if (mViewTarget.isLayoutRequested()) {
                int widthSpec = GLView.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        View.MeasureSpec.EXACTLY);
                int heightSpec = GLView.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                        View.MeasureSpec.EXACTLY);
                mViewTarget.measure(widthSpec, heightSpec);
                mViewTarget.layout(0, 0, getWidth(), getHeight());
            }
            // Returning here leaves isInvalidate set, so the next draw tries again.
            if (width == 0 || height == 0) {
                return;
            }
        }
        Bitmap renderedBitmap = getViewBitmap(width, height);
        if (renderedBitmap != null) {
            canvas.drawBitmap(renderedBitmap, 0, 0, null);
        }
        // Cleared even when no bitmap was produced.
        isInvalidate = false;

    }

    /**
     * 方法描述：将事件拦截发送给GLView
     *
     * @param disallowIntercept
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Forwarded to the GL parent instead of the Android hierarchy, so GL ancestors stop
        // intercepting the target's gestures.
        GLViewParent glViewParent = getParent();
        if (glViewParent != null) {
            glViewParent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }


    /**
     * 返回View绘制到Canvas上的Bitmap
     *
     * @return Bitmap 返回最新图像
     */
    public Bitmap getViewBitmap(int width, int height) {
        // A cached bitmap of the same size is reused; otherwise it is recycled and replaced. For
        // example, a cached 200x100 with a 200x120 request is recycled and a new 200x120 is
        // created. A request of (-1, -1) means the target's current size.
        Bitmap viewBitmap = mBitmapReference.get();
        if (height == -1 && width == -1) {
            width = mViewTarget.getWidth();
            height = mViewTarget.getHeight();
        }
        if (viewBitmap == null || viewBitmap.getWidth() != width || viewBitmap.getHeight() != height) {
            if (viewBitmap != null) {
                viewBitmap.recycle();
            }
            viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        mCacheCanvas.setBitmap(viewBitmap);
        // CLEAR mode makes every pixel transparent whatever color is passed, wiping the previous
        // capture.
        mCacheCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        int count = mCacheCanvas.save();
        // The container's drawChild swallows exceptions, so a failing draw leaves a cleared or
        // partly drawn bitmap rather than throwing.
        mViewContainer.drawChild(mCacheCanvas, mViewTarget, getDrawingTime());
        mCacheCanvas.restoreToCount(count);
        mCacheCanvas.setBitmap(sCanvasBitmap);
        // The garbage collector may clear this reference under memory pressure; the next call then
        // allocates a fresh bitmap.
        mBitmapReference = new SoftReference<Bitmap>(viewBitmap);

        return viewBitmap;
    }

    private boolean isMainThread() {
        Looper looper = Looper.myLooper();
        // myLooper is null on a thread without a Looper, which also counts as not the main thread.
        return (null != looper && looper == Looper.getMainLooper());
    }
}
