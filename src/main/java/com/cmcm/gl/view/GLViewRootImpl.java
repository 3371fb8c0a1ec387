/*
 * Shares its flags and surface size between any calling thread and the main thread under this
 * object's lock. Every request only sets a flag and posts one Runnable; repeated requests are
 * merged until that Runnable runs. performTraversals copies the flags and measures and lays out
 * only when a layout was asked for. It then fires the global-layout listeners and asks the
 * renderer to draw. setView must be called before anything is drawn, and
 * dispatchDetachedFromWindow releases the tree so a new view can be set.
 */
package com.cmcm.gl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.cmcm.gl.engine.view.GLRenderView;

/**
 * The top of a GLView tree. Runs the traversals on the main thread: measure and layout to the
 * surface size, then hand the tree to the renderer for recording. invalidate, requestLayout and
 * onWinFramwSizeChange may be called from the GL thread; they only schedule a traversal.
 */
public class GLViewRootImpl implements GLViewParent, HardwareRenderer.HardwareDrawCallbacks {

    private final GLView.AttachInfo mAttachInfo;
    private final HardwareRenderer mRenderer;
    private final Handler mHandler;
    private GLView mView;
    private int mWidth;
    private int mHeight;
    /**
     * Set by size changes and requestLayout, then read and cleared at the start of
     * performTraversals; guarded by this.
     */
    private boolean mLayoutRequested;
    /**
     * True from the post until the layout part of performTraversals ends, so repeated requests do
     * not post the runnable twice.
     */
    private boolean mTraversalScheduled;

    private final Runnable mTraversalRunnable = new Runnable() {
        @Override
        public void run() {
            performTraversals();
        }
    };

    /**
     * @param renderer   records and draws the tree
     * @param renderView the surface the renderer draws on; the renderer itself asks it whether
     *                   drawing is possible
     */
    public GLViewRootImpl(Context context, Display display, HardwareRenderer renderer, GLRenderView renderView) {
        mRenderer = renderer;
        // Traversals always run on the main looper, whichever thread built this root.
        mHandler = new Handler(Looper.getMainLooper());
        mAttachInfo = new GLView.AttachInfo();
        // Views reach this main-thread handler through the attach info they receive when attached.
        mAttachInfo.mHandler = mHandler;
    }

    public GLView.AttachInfo getAttachInfo() {
        return mAttachInfo;
    }

    public GLView getView() {
        return mView;
    }

    /**
     * Takes view as the tree's top and attaches it. Ignored while another view is set.
     */
    public void setView(GLView view, WindowManager.LayoutParams attrs, GLView panelParentView) {
        // Further calls are ignored until dispatchDetachedFromWindow clears mView.
        if (mView != null) {
            return;
        }
        mView = view;
        // The parent is set before attach, so the view can already pass requests up to this root
        // while attaching.
        view.assignParent(this);
        view.dispatchAttachedToWindow(mAttachInfo);
        requestLayout();
    }

    public void dispatchDetachedFromWindow() {
        if (mView != null) {
            // Order: detach, then unhook the parent, then drop the view. A traversal already
            // posted still runs but finds mView null and does nothing.
            mView.dispatchDetachedFromWindow();
            mView.assignParent(null);
            mView = null;
        }
    }

    /**
     * Called on the GL thread with the surface size.
     */
    public synchronized void onWinFramwSizeChange(int width, int height) {
        // Layout is forced only by a real size change; an unchanged size still schedules a frame.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mLayoutRequested = true;
        }
        scheduleTraversals();
    }

    @Override
    public synchronized void requestLayout() {
        mLayoutRequested = true;
        scheduleTraversals();
    }

    /**
     * Asks for a new frame; any thread.
     */
    public void invalidate() {
        scheduleTraversals();
    }

    @Override
    public void invalidateChild(GLView child) {
        scheduleTraversals();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Every caller holds this lock, so the check and the post happen together.
     */
    private synchronized void scheduleTraversals() {
        if (!mTraversalScheduled) {
            mTraversalScheduled = true;
            mHandler.post(mTraversalRunnable);
        }
    }

    public synchronized void unscheduleTraversals() {
        // Removes a pending traversal; a traversal that is already running is not stopped.
        if (mTraversalScheduled) {
            mTraversalScheduled = false;
            mHandler.removeCallbacks(mTraversalRunnable);
        }
    }

    /**
     * The traversal counts as scheduled until the layout is done, so invalidates made by the
     * layout are drawn by this traversal rather than a new one.
     */
    private void performTraversals() {
        boolean layoutRequested;
        int width;
        int height;
        // Flags and size are copied under the lock and the flag is cleared, so a request that
        // arrives during measure and layout sets it again and is not lost.
        synchronized (this) {
            layoutRequested = mLayoutRequested;
            mLayoutRequested = false;
            width = mWidth;
            height = mHeight;
        }
        GLView view = mView;
        // Example: a surface of 1080 x 1920 measures the root with EXACTLY 1080 and EXACTLY 1920,
        // then lays it out from (0, 0) to its measured size.
        if (view != null && layoutRequested) {
            view.measure(GLView.MeasureSpec.makeMeasureSpec(width, GLView.MeasureSpec.EXACTLY),
                    GLView.MeasureSpec.makeMeasureSpec(height, GLView.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mAttachInfo.mTreeObserver.dispatchOnGlobalLayout();
        }
        synchronized (this) {
            // Cleared before drawing, so an invalidate made during the draw posts a new traversal
            // for the next frame.
            mTraversalScheduled = false;
            if (mLayoutRequested) {
                // asked for by the layout just done
                scheduleTraversals();
            }
        }
        if (view != null) {
            // Blocks until the GL thread has taken the frame, once that thread runs.
            mRenderer.draw(view, mAttachInfo, this);
        }
    }

    @Override
    public void onHardwarePreDraw(HardwareCanvas canvas) {
    }

    @Override
    public void onHardwarePostDraw(HardwareCanvas canvas) {
    }
}
