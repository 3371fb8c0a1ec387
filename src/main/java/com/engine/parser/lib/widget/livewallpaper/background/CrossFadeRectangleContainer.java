/*
 * Cross-fades between two full-screen TransformRectangle children kept in a two-slot LoopQueue.
 * The current one plays a pan or zoom transform while the next waits at alpha 0. When the current
 * transform ends, onTransformEnd asks the ImageSwitch to prepare, then startTransition fades the
 * alphas over DURING_TRANSITION, advanced frame by frame in onDrawStart. After the fade, the
 * current rectangle loads the following picture; its callback switches the ImageSwitch and
 * advances the queue, so the two rectangles trade roles. setImageSwitch must be called before any
 * transform ends.
 */
package com.engine.parser.lib.widget.livewallpaper.background;

import android.os.SystemClock;

import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.engine.parser.lib.ThemeVariable;
import com.engine.parser.lib.widget.ImageSwitch;
import com.engine.parser.lib.widget.livewallpaper.background.transform.ITransform;

public class CrossFadeRectangleContainer extends Object3dContainer implements TransformRectangle.TransformListener {

    /**
     * Durations are in milliseconds: 7000 for each pan or zoom, 1000 for each cross-fade.
     */
    private static final int DURING_TRANSFORM = 7000;
    private static final int DURING_TRANSITION = 1000;

    private long mDuration;
    private float mFrom;
    private float mTo;
    private float mAlpha = 0f;
    private long mStartTimeMillis;

    private ImageSwitch mImageSwitch;

    /**
     * Moves STARTING to RUNNING to NONE. NONE makes onDrawStart skip the fade entirely.
     */
    private int mTransitionState = TRANSITION_NONE;
    private static final int TRANSITION_STARTING = 0;
    private static final int TRANSITION_RUNNING = 1;
    private static final int TRANSITION_NONE = 2;

    /**
     * getCurrent is the visible rectangle and getNext the one that fades in. Each dequeue swaps
     * them.
     */
    TransformFactory.LoopQueue<TransformRectangle> mRectangleQueue;

    public CrossFadeRectangleContainer() {
        TransformRectangle curRectangle = new TransformRectangle(false);
        curRectangle.setId(100);
        curRectangle.setTransformListener(this);
        addChild(curRectangle);

        TransformRectangle nextRectangle = new TransformRectangle(false);
        nextRectangle.setId(200);
        nextRectangle.setTransformListener(this);
        addChild(nextRectangle);
        // Starts invisible, so only the first rectangle shows until the first transition.
        nextRectangle.alpha(0f);

        mRectangleQueue = new TransformFactory.LoopQueue<>(curRectangle, nextRectangle);
    }

    public void setImageSwitch(ImageSwitch imageSwitch) {
        mImageSwitch = imageSwitch;
    }

    public void initChangeNextTexture() {
        // Each changeNextTexture call consumes one path from TransformFactory's queue. The current
        // rectangle gets the first picture and the next rectangle gets the second.
        getCurRectangle().changeNextTexture(null);
        getNextRectangle().changeNextTexture(null);
    }

    public void prepareCurAnim(ITransform transform) {
        getCurRectangle().preStartTransform(transform);
    }

    public void startCurAnim() {
        getCurRectangle().startTransform(DURING_TRANSFORM);
    }

    public void prepareNextAnim(ITransform transform) {
        getNextRectangle().preStartTransform(transform);
    }

    public void startNextAnim() {
        getNextRectangle().startTransform(DURING_TRANSFORM);
    }

    public TransformRectangle getCurRectangle() {
        return mRectangleQueue.getCurrent();
    }

    public TransformRectangle getNextRectangle() {
        return mRectangleQueue.getNext();
    }

    public void startTransition(long during) {
        mFrom = 0;
        // The fade runs on a 0..255 scale, from fully current to fully next.
        mTo = 255f;
        mAlpha = 0f;

        this.mDuration = during;
        mTransitionState = TRANSITION_STARTING;
        invalidate();
    }

    @Override
    public void onDrawStart() {
        super.onDrawStart();
        boolean done = true;
        if (mTransitionState == TRANSITION_NONE) {
            return;
        }
        switch (mTransitionState) {
            case TRANSITION_STARTING:
                // The clock starts on the first frame after startTransition, not in
                // startTransition itself, so the fade begins when drawing does.
                mStartTimeMillis = SystemClock.uptimeMillis();
                done = false;
                mTransitionState = TRANSITION_RUNNING;
                break;
            case TRANSITION_RUNNING:
                if (mStartTimeMillis >= 0) {
                    // For example, with 1000 ms and 250 ms elapsed, normalizedTime is 0.25 and
                    // mAlpha is 63.75. The current rectangle gets 191.25 and the next gets 63.75.
                    float normalizedTime = (float) (SystemClock.uptimeMillis() - mStartTimeMillis) / mDuration;
                    done = normalizedTime >= 1.0f;
                    normalizedTime = Math.min(normalizedTime, 1.0f);
                    mAlpha = mFrom + (mTo - mFrom) * normalizedTime;
                }
                break;
        }

        // Once the fade reaches 1.0, the state returns to NONE so later frames return early, and
        // the texture swap begins.
        if (done) {
            mTransitionState = TRANSITION_NONE;
            onTransitionEnd();
        } else {
            getCurRectangle().alpha(255f - mAlpha);
            getNextRectangle().alpha(mAlpha);
            if (!done) {
                // Requests another frame, so the fade keeps advancing without any outside
                // invalidation.
                invalidate();
            }
        }
    }

    @Override
    public void onTransformEnd(TransformRectangle rectangle) {
        // An external switch listener, when set, takes over the preparation. Otherwise preSwitch
        // gets -1 when there is more than one picture, or an index drawn from the transforms count
        // when there is one or none.
        if (mImageSwitch.mSwitchListener != null) {
            mImageSwitch.mSwitchListener.onPrepareSwitch();
        } else {
            if (TransformFactory.getInstance().getPicsSize() > 1) {
                mImageSwitch.preSwitch(-1);
            } else {
                int type = (int)ThemeVariable.Math.generate(TransformFactory.transforms.length);
                mImageSwitch.preSwitch(type);
            }
        }
        startTransition(DURING_TRANSITION);
    }

    private void onTransitionEnd() {
        // Loads the following picture into the rectangle that has just faded out. Only in the
        // listener callback do the ImageSwitch switch and the queue advance, so the former next
        // rectangle becomes current.
        getCurRectangle().changeNextTexture(new TransformRectangle.ChangeTextureListener() {
            @Override
            public void onChangeTextureEnd() {
                mImageSwitch.doSwitch();
                mRectangleQueue.dequeue();
            }
        });
    }
}
