/*
 * Full-screen textured rectangle that runs one ITransform over a fixed duration and reports
 * completion to a TransformListener. The transform is advanced once per frame in onDrawStart with
 * a normalized time from 0 to 1. Callers set the transform with preStartTransform, which also
 * applies its starting pose, then call startTransform; the clock starts at the next drawn frame.
 * changeNextTexture pulls the next path from TransformFactory and binds its cached texture,
 * optionally notifying a listener through the render messager.
 */
package com.engine.parser.lib.widget.livewallpaper.background;

import android.text.TextUtils;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;
import com.engine.parser.lib.widget.livewallpaper.background.transform.ITransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.StandstillTransform;

public class TransformRectangle extends Rectangle {

    private BitmapSource mBitmapSource;

    private int mId;

    /**
     * Starts as StandstillTransform, so startTransform works before any preStartTransform. After a
     * finished run or stopTransform it becomes null, and preStartTransform is needed again.
     */
    private ITransform mTransform = new StandstillTransform();

    private int mDuration;
    /**
     * Only INFINITE changes behaviour. Any other value, including the default 0, ends after one
     * run.
     */
    private int mRepeatCount;

    private boolean mIsForeground;

    private static final int TRANSFORM_STARTING = 4;
    private static final int TRANSFORM_RUNNING = 1;
    private static final int TRANSFORM_NONE = 0;
    public static final int INFINITE = -1;
    private long mStartTime;

    private int mTransformStatus = TRANSFORM_NONE;

    private TransformListener mTransformListener;

    interface TransformListener {
        void onTransformEnd(TransformRectangle rectangle);
    }

    public TransformRectangle(boolean hasTexture) {
        super(KSystemUtils.getScreenWidth(), KSystemUtils.getScreenHeight());
        if (hasTexture) {
            // With hasTexture true, construction immediately consumes one picture from
            // TransformFactory's queue.
            changeNextTexture(null);
        }
    }

    public TransformRectangle(float width, float height) {
        super(width, height);
    }

    public void setTransformListener(TransformListener transformListener) {
        mTransformListener = transformListener;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setIsForeground(boolean foreground) {
        mIsForeground = foreground;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public void preStartTransform(ITransform iTransform) {
        mTransform = iTransform;
        if (mTransform != null) {
            // Applies the starting pose now, so the rectangle is already in place before the first
            // frame.
            mTransform.perTransform(this);
        }
    }

    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    public void startTransform(int duration) {
        if (mTransform == null) {
            // Also reached after a finite run has ended or stopTransform ran, since both clear
            // mTransform.
            throw new RuntimeException("Must invoke preStartTransform() method to set ITransform firstly!");
        }
        this.mDuration = duration;
        setIsForeground(true);
        mTransformStatus = TRANSFORM_STARTING;
    }

    public void stopTransform() {
        setIsForeground(false);
        mTransformStatus = TRANSFORM_NONE;
        mTransform = null;
    }

    @Override
    public void onDrawStart() {
        super.onDrawStart();
        if (mTransform == null || mTransformStatus == TRANSFORM_NONE) {
            return;
        }
        boolean done = true;
        float tValue = 0;
        switch (mTransformStatus) {
            case TRANSFORM_STARTING:
                // Uses wall-clock time, unlike the container's uptime clock. The first frame only
                // starts the clock and applies no step.
                mStartTime = System.currentTimeMillis();
                done = false;
                mTransformStatus = TRANSFORM_RUNNING;
                break;
            case TRANSFORM_RUNNING:
                if (mStartTime >= 0) {
                    // For example, a duration of 7000 with 3500 ms elapsed gives 0.5.
                    float value = (float) (System.currentTimeMillis() - mStartTime) / mDuration;
                    done = value >= 1.0f;
                    tValue = Math.min(value, 1.0f);
                }
                break;
        }

        if (done) {
            // A finite run clears the transform and notifies the listener, which in the container
            // starts the cross-fade. An infinite run re-applies the starting pose and restarts the
            // clock.
            if (mRepeatCount != INFINITE) {
                mTransformStatus = TRANSFORM_NONE;
                mTransform = null;
                if (mTransformListener != null) {
                    mTransformListener.onTransformEnd(this);
                }
            } else {
                mTransform.perTransform(this);
                mTransformStatus = TRANSFORM_STARTING;
                invalidate();
            }
        } else {
            if (mTransform != null) {
                mTransform.transform(this, tValue);
            }
            invalidate();
        }
    }

    public void changeNextTexture(final ChangeTextureListener changeTextureListener) {
        // Every call, on either rectangle, consumes the next path from the one shared queue.
        String nextPicPath = TransformFactory.getInstance().getCurPic();
        // A null or empty path leaves the texture unchanged and never runs the listener.
        if (!TextUtils.isEmpty(nextPicPath)) {
            mBitmapSource = new BitmapSource.FilePathSource(nextPicPath);

            if(changeTextureListener != null){
                // The listener goes through postAfterGLThreadRunnable instead of being called
                // directly.
                CEngine.getRenderMessager().postAfterGLThreadRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if(changeTextureListener != null){
                            changeTextureListener.onChangeTextureEnd();
                        }
                    }
                });
            }

            // A cached texture is reused as is, and only the rectangle from the path's first load
            // gets resized.
            texture(TransformFactory.getInstance().getCurTexture(this, (String) mBitmapSource.getSource()));
            invalidate();
        }
    }

    interface ChangeTextureListener {
        public void onChangeTextureEnd();
    }

}
