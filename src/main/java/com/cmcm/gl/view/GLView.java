/*
 * Drives a GL view through three passes. measure caches the specs and runs onMeasure only when
 * forced or when the specs change. layout stores the frame in the RenderNode and runs onLayout.
 * updateViewTreeDisplayList records the node again by calling draw on a node canvas. The private
 * flags link the passes: requestLayout and invalidate set bits and notify the parent, and the
 * passes clear them. AttachInfo is shared down the tree while the view is attached and supplies
 * the handler, drawing time and tree observer.
 */
package com.cmcm.gl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cmcm.gl.engine.texture.ViewTexture;
import com.cmcm.gl.engine.view.RenderNode;

/**
 * A view drawn with OpenGL. It is not part of the Android view tree: it hangs under a
 * GLViewRootImpl, records its drawing into its own RenderNode, and the GL thread draws the nodes.
 * Measure, layout, touch and attach follow android.view.View.
 */
public class GLView {

    /**
     * Own content must be recorded again.
     */
    static final int PFLAG_DIRTY = 0x1;
    /**
     * Some view below must be recorded again; this one keeps its list.
     */
    static final int PFLAG_DESCENDANT_DIRTY = 0x2;
    /**
     * Set from construction and by requestLayout, and cleared by layout; it makes the next measure
     * run onMeasure.
     */
    static final int PFLAG_FORCE_LAYOUT = 0x4;
    /**
     * Set by measure after onMeasure runs; it makes layout call onLayout even when the frame did
     * not change.
     */
    static final int PFLAG_LAYOUT_REQUIRED = 0x8;

    /**
     * Holds what the views of one tree share while they are attached.
     */
    public static class AttachInfo {
        public IBinder mWindowToken;
        /**
         * Time of the frame being recorded, set by the renderer before each recording.
         */
        public long mDrawingTime;
        public Handler mHandler;
        public final GLViewTreeObserver mTreeObserver = new GLViewTreeObserver();
    }

    /**
     * Same bit layout as android.view.View.MeasureSpec: the mode in the top two bits, the size
     * in the other 30, so specs pass unchanged between GL views and Android views.
     */
    public static class MeasureSpec {
        private static final int MODE_SHIFT = 30;
        /**
         * The mode occupies the top two bits; e.g. makeMeasureSpec(300, EXACTLY) is EXACTLY | 300,
         * and getSize of that gives 300.
         */
        private static final int MODE_MASK = 0x3 << MODE_SHIFT;
        public static final int UNSPECIFIED = 0 << MODE_SHIFT;
        public static final int EXACTLY = 1 << MODE_SHIFT;
        public static final int AT_MOST = 2 << MODE_SHIFT;

        public static int makeMeasureSpec(int size, int mode) {
            // Masking keeps stray size bits out of the mode and stray mode bits out of the size.
            return (size & ~MODE_MASK) | (mode & MODE_MASK);
        }

        public static int getMode(int measureSpec) {
            return measureSpec & MODE_MASK;
        }

        public static int getSize(int measureSpec) {
            return measureSpec & ~MODE_MASK;
        }
    }

    public interface OnBuildBitmapCacheListener {
        void onBuildBitmapStart();

        void onBuildBitmap(Bitmap bitmap);

        void onBuildBitmapEnd();
    }

    protected Context mContext;
    protected int mLeft;
    protected int mTop;
    protected int mRight;
    protected int mBottom;
    protected int mScrollX;
    protected int mScrollY;
    GLViewParent mParent;
    AttachInfo mAttachInfo;
    /**
     * Created once per view and labelled with the runtime class's simple name; it carries the
     * view's frame and recorded list.
     */
    final RenderNode mRenderNode;
    int mPrivateFlags = PFLAG_FORCE_LAYOUT;
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    /**
     * The first measure runs onMeasure because of the initial FORCE_LAYOUT flag, whatever these
     * fields hold.
     */
    private int mOldWidthMeasureSpec = Integer.MIN_VALUE;
    private int mOldHeightMeasureSpec = Integer.MIN_VALUE;
    /**
     * Collects listeners added while detached; merged into the tree's observer on attach.
     */
    private GLViewTreeObserver mFloatingTreeObserver;

    public GLView(Context context) {
        this(context, null, 0);
    }

    public GLView(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        mRenderNode = RenderNode.create(getClass().getSimpleName(), this);
    }

    public Context getContext() {
        return mContext;
    }

    public GLViewParent getParent() {
        return mParent;
    }

    public final int getLeft() {
        return mLeft;
    }

    public final int getTop() {
        return mTop;
    }

    public final int getWidth() {
        return mRight - mLeft;
    }

    public final int getHeight() {
        return mBottom - mTop;
    }

    public final int getScrollX() {
        return mScrollX;
    }

    public final int getScrollY() {
        return mScrollY;
    }

    public final int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public final int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    /**
     * Null while the view is detached.
     */
    public Handler getHandler() {
        return mAttachInfo != null ? mAttachInfo.mHandler : null;
    }

    public long getDrawingTime() {
        return mAttachInfo != null ? mAttachInfo.mDrawingTime : 0;
    }

    /**
     * Follows the context's configuration: 1 (right to left) or 0.
     */
    public int getLayoutDirection() {
        return mContext.getResources().getConfiguration().getLayoutDirection();
    }

    public GLViewTreeObserver getViewTreeObserver() {
        // Attached views share the tree's observer; a detached view gets its own, created on first
        // use and merged into the tree's observer on attach.
        if (mAttachInfo != null) {
            return mAttachInfo.mTreeObserver;
        }
        if (mFloatingTreeObserver == null) {
            mFloatingTreeObserver = new GLViewTreeObserver();
        }
        return mFloatingTreeObserver;
    }

    // ---- measure and layout

    public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: measuring twice with the same specs and no requestLayout in between calls
        // onMeasure only once.
        if ((mPrivateFlags & PFLAG_FORCE_LAYOUT) != 0 || widthMeasureSpec != mOldWidthMeasureSpec
                || heightMeasureSpec != mOldHeightMeasureSpec) {
            onMeasure(widthMeasureSpec, heightMeasureSpec);
            mPrivateFlags |= PFLAG_LAYOUT_REQUIRED;
        }
        // Stored even when onMeasure was skipped, so only a new spec or a requestLayout triggers
        // the next run.
        mOldWidthMeasureSpec = widthMeasureSpec;
        mOldHeightMeasureSpec = heightMeasureSpec;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default size of 0, an UNSPECIFIED dimension measures 0, while AT_MOST and EXACTLY
        // take the spec size; e.g. AT_MOST 500 gives 500.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    protected final void setMeasuredDimension(int measuredWidth, int measuredHeight) {
        // The only writer of the measured size; an onMeasure override that does not call it leaves
        // the old values in place.
        mMeasuredWidth = measuredWidth;
        mMeasuredHeight = measuredHeight;
    }

    public static int getDefaultSize(int size, int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED ? size
                : MeasureSpec.getSize(measureSpec);
    }

    /**
     * The wanted size, within an AT_MOST limit, or the spec's size when it is EXACTLY.
     */
    public static int resolveSize(int size, int measureSpec) {
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.AT_MOST:
                // Example: a size of 200 gives 150 with AT_MOST 150, 150 with EXACTLY 150, and 200
                // with UNSPECIFIED.
                return Math.min(size, specSize);
            case MeasureSpec.EXACTLY:
                return specSize;
            default:
                return size;
        }
    }

    public void layout(int l, int t, int r, int b) {
        boolean changed = setFrame(l, t, r, b);
        // onLayout runs for a new frame or after a measure pass ran onMeasure; otherwise it is
        // skipped.
        if (changed || (mPrivateFlags & PFLAG_LAYOUT_REQUIRED) != 0) {
            onLayout(changed, l, t, r, b);
            mPrivateFlags &= ~PFLAG_LAYOUT_REQUIRED;
        }
        // Always cleared, so the next measure with the same specs does no work.
        mPrivateFlags &= ~PFLAG_FORCE_LAYOUT;
    }

    /**
     * The position on screen comes from the RenderNode's layout rect, so a move alone needs no new
     * recording; a new size does, since the recorded list carries the size.
     */
    private boolean setFrame(int left, int top, int right, int bottom) {
        // Returns false for an identical frame, so layout can skip onLayout and nothing is
        // invalidated.
        if (mLeft == left && mTop == top && mRight == right && mBottom == bottom) {
            return false;
        }
        int oldWidth = mRight - mLeft;
        int oldHeight = mBottom - mTop;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        // The fields and the node are updated before onSizeChanged, so getWidth and getHeight
        // already return the new size there.
        mRenderNode.setLeftTopRightBottom(left, top, right, bottom);
        // Example: moving 0, 0, 100, 50 to 10, 0, 110, 50 keeps the size at 100 by 50, so only
        // invalidateViewProperty runs.
        if (right - left != oldWidth || bottom - top != oldHeight) {
            onSizeChanged(right - left, bottom - top, oldWidth, oldHeight);
            invalidate();
        } else {
            invalidateViewProperty();
        }
        return true;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    public void requestLayout() {
        // The view's own flag is set first, so its next measure runs even if the parent passes the
        // same specs.
        mPrivateFlags |= PFLAG_FORCE_LAYOUT;
        if (mParent != null) {
            mParent.requestLayout();
        }
    }

    // ---- drawing

    /**
     * Records this view again if it was invalidated, otherwise only the invalidated views below
     * it, and returns its node.
     */
    public RenderNode updateViewTreeDisplayList() {
        if ((mPrivateFlags & PFLAG_DIRTY) != 0 || !mRenderNode.isValid()) {
            // Cleared first, so an invalidate made while drawing asks for another recording.
            mPrivateFlags &= ~(PFLAG_DIRTY | PFLAG_DESCENDANT_DIRTY);
            // Before layout, the frame is 0 by 0, so a recording made then uses size 0.
            HardwareCanvas canvas = mRenderNode.start(getWidth(), getHeight());
            try {
                draw(canvas);
            } finally {
                // Called in finally, so the canvas always goes back to end, even when draw throws.
                mRenderNode.end(canvas);
            }
        } else if ((mPrivateFlags & PFLAG_DESCENDANT_DIRTY) != 0) {
            mPrivateFlags &= ~PFLAG_DESCENDANT_DIRTY;
            // Only descendants are refreshed; this view's own list is kept as it is.
            dispatchGetDisplayList();
        }
        return mRenderNode;
    }

    /**
     * A plain view has nothing below it, so there is nothing to do here.
     */
    void dispatchGetDisplayList() {
    }

    public void draw(Canvas canvas) {
        // Own content is drawn first, then whatever dispatchDraw adds on top of it.
        onDraw(canvas);
        dispatchDraw(canvas);
    }

    protected void onDraw(Canvas canvas) {
    }

    protected void dispatchDraw(Canvas canvas) {
    }

    /**
     * The whole view is recorded again, so the rectangle forms redraw all of it.
     */
    public void invalidate() {
        // The flag is set before invalidateChild, so whatever the parent does in response already
        // sees this view as dirty.
        mPrivateFlags |= PFLAG_DIRTY;
        if (mParent != null) {
            mParent.invalidateChild(this);
        }
    }

    public void invalidate(Rect dirty) {
        invalidate();
    }

    public void invalidate(int l, int t, int r, int b) {
        invalidate();
    }

    /**
     * For a change of the node's properties only: a new frame without recording this view again.
     */
    public void invalidateViewProperty() {
        // Leaves PFLAG_DIRTY unset, so updateViewTreeDisplayList keeps this view's list unless
        // something else marked it.
        if (mParent != null) {
            mParent.invalidateChild(this);
        }
    }

    /**
     * A texture the view is drawn into on its next frame.
     */
    public ViewTexture buildDrawingTexture() {
        return new ViewTexture(this);
    }

    /**
     * Children of a group with the renderer order on are drawn by descending orderZ, kept by the
     * RenderNode.
     */
    public float getOrderZ() {
        return mRenderNode.getOrderZ();
    }

    // ---- touch and focus

    public boolean dispatchTouchEvent(MotionEvent event) {
        // There is no interception or listener step: the event goes straight to onTouchEvent,
        // where false means not handled.
        return onTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    /**
     * Keys go to the Android views, so a GL view holds no input focus of its own; these are the
     * hooks where a wrapper hands focus settings on to its wrapped view.
     */
    public void clearFocus() {
    }

    public void setFocusable(boolean focusable) {
    }

    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
    }

    // ---- attach

    void assignParent(GLViewParent parent) {
        mParent = parent;
    }

    void dispatchAttachedToWindow(AttachInfo info) {
        // AttachInfo and the merged listeners are in place before onAttachedToWindow, so the hook
        // can use getHandler and the tree observer.
        mAttachInfo = info;
        if (mFloatingTreeObserver != null) {
            info.mTreeObserver.merge(mFloatingTreeObserver);
            // Dropped so that later getViewTreeObserver calls return the shared observer.
            mFloatingTreeObserver = null;
        }
        onAttachedToWindow();
    }

    void dispatchDetachedFromWindow() {
        // The hook runs before mAttachInfo is cleared, so it can still reach the handler and the
        // drawing time.
        onDetachedFromWindow();
        mAttachInfo = null;
    }

    protected void onAttachedToWindow() {
    }

    protected void onDetachedFromWindow() {
    }
}
