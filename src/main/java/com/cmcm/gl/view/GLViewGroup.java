/*
 * Keeps an ordered list of child views and passes drawing, attach and detach, and invalidation on
 * to them. dispatchDraw applies any scroll translation and then records a reference to each
 * child's node. dispatchGetDisplayList brings the children's nodes up to date without recording
 * this group. Touch flows through dispatchTouchEvent: the down event picks a child and stores it
 * in mTouchTarget, and dispatchTransformedTouchEvent moves each event into that child's
 * coordinates. The group falls back to its own GLView handling when no child owns the gesture.
 * Subclasses supply onLayout.
 */
package com.cmcm.gl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cmcm.gl.engine.command.assist.OpRenderNode;

import java.util.ArrayList;

/**
 * A GLView holding other GLViews. Each child keeps its own RenderNode; the group's recording only
 * refers to the children's nodes, so a child is recorded again without its group.
 */
public abstract class GLViewGroup extends GLView implements GLViewParent {

    /**
     * Children are drawn in index order, and touch dispatch walks the list from the end, so the
     * child added last is treated as topmost.
     */
    private final ArrayList<GLView> mChildren = new ArrayList<GLView>();
    /**
     * The child that took the current gesture's down event.
     */
    private GLView mTouchTarget;
    /**
     * Set by a descendant through requestDisallowInterceptTouchEvent, and while true
     * onInterceptTouchEvent is not asked. It is cleared on every down, up and cancel, so it lasts
     * for one gesture.
     */
    private boolean mDisallowIntercept;
    private boolean mRendererOrderStatus;
    /**
     * Scratch matrix that dispatchTransformedTouchEvent reuses for a child's inverse transform, so
     * no Matrix is allocated per event.
     */
    private final Matrix mTempMatrix = new Matrix();

    public GLViewGroup(Context context) {
        super(context);
    }

    public GLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addView(GLView child) {
        // A view may have only one parent, so this throws before the list is changed if the child
        // is already in this group or in another one.
        if (child.mParent != null) {
            throw new IllegalStateException("The specified child already has a parent.");
        }
        mChildren.add(child);
        child.assignParent(this);
        // If the group is already attached, the new child is attached at once; otherwise
        // dispatchAttachedToWindow attaches it later while walking the list.
        if (mAttachInfo != null) {
            child.dispatchAttachedToWindow(mAttachInfo);
        }
        // The new child must be measured and placed, and this group's recording must now refer to
        // its node.
        requestLayout();
        invalidate();
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public GLView getChildAt(int index) {
        return mChildren.get(index);
    }

    @Override
    protected abstract void onLayout(boolean changed, int left, int top, int right, int bottom);

    /**
     * True: the children are drawn by descending orderZ instead of the order they were added.
     */
    public boolean getRendererOrderStatus() {
        return mRendererOrderStatus;
    }

    public void setRendererOrderStatus(boolean rendererOrderStatus) {
        mRendererOrderStatus = rendererOrderStatus;
    }

    // ---- drawing

    /**
     * Refers to each child's node. A scroll is recorded as a canvas matrix update, which the
     * prepare pass applies to the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        HardwareCanvas hardwareCanvas = (HardwareCanvas) canvas;
        // restoreToCount below undoes the scroll translation, so the translation does not carry
        // into later drawing on this canvas.
        int saveCount = hardwareCanvas.save();
        // With no scroll the canvas matrix is left alone. For example, mScrollX = 30 translates by
        // -30, so a child at left 40 is drawn at 10.
        if (mScrollX != 0 || mScrollY != 0) {
            hardwareCanvas.translate(-mScrollX, -mScrollY);
            // Requires the canvas to be a GLES20RecordingCanvas; any other HardwareCanvas throws
            // ClassCastException here, but only when the group is scrolled.
            OpRenderNode.updateCanvasMatrix((GLES20RecordingCanvas) hardwareCanvas);
        }
        for (int i = 0; i < mChildren.size(); i++) {
            // Each child's node is brought up to date before it is referenced, so recording the
            // group also refreshes its children.
            hardwareCanvas.drawRenderNode(mChildren.get(i).updateViewTreeDisplayList());
        }
        hardwareCanvas.restoreToCount(saveCount);
    }

    @Override
    void dispatchGetDisplayList() {
        // Refreshes every child's node without touching this group's own recording.
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).updateViewTreeDisplayList();
        }
    }

    @Override
    public void invalidateChild(GLView child) {
        // Marks only that a descendant is dirty, not this group itself. It then passes this group,
        // not the child, upward, so each ancestor hears from its direct child; at the root the
        // call schedules a traversal.
        mPrivateFlags |= PFLAG_DESCENDANT_DIRTY;
        if (mParent != null) {
            mParent.invalidateChild(this);
        }
    }

    // ---- touch

    /**
     * A down event goes to the topmost child under the pointer that takes it; the rest of the
     * gesture follows it there. Unless a child asked not to be, the gesture can be taken back by
     * onInterceptTouchEvent; the child then gets a cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A down event starts a new gesture. The old target and any disallow request are dropped,
        // so a gesture that ended without an up or cancel cannot leak into this one.
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchTarget = null;
            mDisallowIntercept = false;
        }
        // Interception is asked only on a down or while a child owns the gesture. Once the group
        // handles a gesture itself, it keeps it without asking again.
        boolean intercepted = !mDisallowIntercept
                && (action == MotionEvent.ACTION_DOWN || mTouchTarget != null)
                && onInterceptTouchEvent(event);
        // Taking the gesture back: the child gets a copy of this event as ACTION_CANCEL, then the
        // target is dropped and the event falls through to super below. A down never reaches this
        // block, because the target was just cleared.
        if (intercepted && mTouchTarget != null) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            dispatchTransformedTouchEvent(cancel, mTouchTarget);
            cancel.recycle();
            mTouchTarget = null;
        }
        boolean handled = false;
        if (action == MotionEvent.ACTION_DOWN && !intercepted) {
            // Walks from the last child to the first and stops at the first child that handles the
            // down. A child under the pointer that returns false lets the walk continue to the
            // children beneath it.
            for (int i = mChildren.size() - 1; i >= 0 && mTouchTarget == null; i--) {
                GLView child = mChildren.get(i);
                if (dispatchTransformedTouchEvent(event, child)) {
                    mTouchTarget = child;
                    handled = true;
                }
            }
        } else if (mTouchTarget != null) {
            handled = dispatchTransformedTouchEvent(event, mTouchTarget);
        }
        // No child owns the gesture, either because none took the down or because it was
        // intercepted. The group then handles the event as a plain GLView, and that result
        // replaces handled.
        if (mTouchTarget == null) {
            handled = super.dispatchTouchEvent(event);
        }
        // Reset happens after dispatch, so the up or cancel itself still reaches the target.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchTarget = null;
            mDisallowIntercept = false;
        }
        return handled;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Moves the event into the child's coordinates (its position, this group's scroll and the
     * inverse of the child's transform). A down event outside the child is not given to it.
     */
    private boolean dispatchTransformedTouchEvent(MotionEvent event, GLView child) {
        MotionEvent transformed = MotionEvent.obtain(event);
        // Example: an event at (100, 50) in a group scrolled by (0, 20), with the child at left 40
        // and top 10, becomes (60, 60) in the child.
        transformed.offsetLocation(mScrollX - child.mLeft, mScrollY - child.mTop);
        // The inverse is applied after the offset, so scale or rotation is undone relative to the
        // child's own origin.
        if (!child.mRenderNode.hasIdentityMatrix()) {
            child.mRenderNode.getInverseMatrix(mTempMatrix);
            transformed.transform(mTempMatrix);
        }
        boolean handled = false;
        // Only a down is hit-tested, against [0, width) by [0, height). Later events of the
        // gesture reach the target even after the pointer has left it.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN
                || (transformed.getX() >= 0 && transformed.getX() < child.getWidth()
                && transformed.getY() >= 0 && transformed.getY() < child.getHeight())) {
            handled = child.dispatchTouchEvent(transformed);
        }
        // The copy is recycled as soon as the child returns, so child.dispatchTouchEvent must not
        // keep it.
        transformed.recycle();
        return handled;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Stored for this gesture and passed all the way up, so no ancestor intercepts either; the
        // root ignores it.
        mDisallowIntercept = disallowIntercept;
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    // ---- attach

    @Override
    void dispatchAttachedToWindow(AttachInfo info) {
        // Attach runs parent first and detach runs children first, so a child is never attached
        // while its parent is not.
        super.dispatchAttachedToWindow(info);
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).dispatchAttachedToWindow(info);
        }
    }

    @Override
    void dispatchDetachedFromWindow() {
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).dispatchDetachedFromWindow();
        }
        super.dispatchDetachedFromWindow();
    }
}
