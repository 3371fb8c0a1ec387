/*
 * Drives one particle of a 3D live-wallpaper particle system frame by frame. The setters configure
 * it, and the first update places the particle in its start state. Each later update moves it by a
 * velocity that gravity accelerates and whose sideways part may be randomly re-rolled. A frame
 * counter splits its life into fade-in, steady and fade-out phases that step alpha and scale by
 * fixed amounts per frame. Once the particle leaves the screen or outlives its life time it is
 * marked ready to die, and updates do nothing until initParticleItem recycles it.
 */
package com.engine.parser.lib.widget.livewallpaper.particle;

import com.cmcm.gl.engine.c3dengine.particle.ParticleItem;
import com.cmcm.gl.engine.c3dengine.particle.animator.ParticleAnimator;
import com.cmcm.gl.engine.vos.Color4;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;
import com.engine.parser.lib.widget.livewallpaper.LiveWallpaperConstants;

public class ParticleSystem3DAnimator extends ParticleAnimator {

    /**
     * Spawn point copied onto the particle by initParticleItem; mStartPosX is also the reference
     * that decides which way a re-rolled drift points.
     */
    private float mStartPosX, mStartPosY, mStartPosZ;
    private int mItemWidth, mItemHeight;
    /**
     * Durations counted in update frames, not milliseconds, since they are compared against
     * mCurrentFrameCount.
     */
    private int mLifeTime, mFadingInAnimationTime, mFadingOutAnimationTime;
    private float mStartRotation, mEndRotation;

    private float mStartSpeedX, mStartSpeedY, mStartSpeedZ;
    private float mFloatingSpeedX, mFloatingSpeedXVariance;
    private float mFloatingSpeedY, mFloatingSpeedYVariance;

    private Color4 mStartColor, mEndColor;
    private float mStartScale, mEndScale;

    private float mGravityX, mGravityY, mGravityZ;
    /**
     * Current velocity, reset from the start speeds on init and grown by gravity every moving
     * frame.
     */
    private float mSpeedX, mSpeedY, mSpeedZ;
    private float mSpeedVariance;

    /**
     * Frames elapsed since init, advanced only on frames where the particle moves.
     */
    private int mCurrentFrameCount;
    private ParticleItem mParticleItem;

    /**
     * Set when the particle goes off screen or past its life time; update returns early until
     * initParticleItem clears it.
     */
    private boolean mIsParticleReadytoDie;
    private boolean mIsParticleAlreadyDead;
    private boolean mIsAnimatorReady;
    private boolean mIsPaused;

    public ParticleSystem3DAnimator() {
        mStartPosX = 0;
        mStartPosY = 0;
        mStartPosZ = 0;

        mItemWidth = 30;
        mItemHeight = 30;

        mLifeTime = 0;
        mFadingInAnimationTime = 0;
        mFadingOutAnimationTime = 0;

        mStartRotation = 0;
        mEndRotation = 0;

        mStartSpeedX = 0;
        mStartSpeedY = 0;
        mStartSpeedZ = 0;

        mStartColor = new Color4(255, 255, 255, 0);
        mEndColor = new Color4(255, 255, 255, 0);

        mStartScale = 1f;
        mEndScale = 1f;

        mFloatingSpeedX = 0;
        mFloatingSpeedXVariance = 0;

        mFloatingSpeedY = 0;
        mFloatingSpeedYVariance = 0;

        mGravityX = 0;
        mGravityY = 0;
        mGravityZ = 0;

        mSpeedX = mStartSpeedX;
        mSpeedY = mStartSpeedY;
        mSpeedZ = mStartSpeedZ;

        mCurrentFrameCount = 0;
        // Refreshed on every moving frame, so this early value is replaced before it is used for
        // movement.
        mParticleItem = getParticleItem();

        mIsParticleReadytoDie = false;
        mIsParticleAlreadyDead = false;
        mIsAnimatorReady = false;
        mIsPaused = false;
    }

    @Override
    public void onAnimationUpdate() {

        // Frame count, position and alpha all freeze while either flag is set.
        if (mIsPaused == true || mIsParticleReadytoDie == true) {
            return;
        }

        // The first frame after construction or init only places the particle; it neither moves it
        // nor counts the frame.
        if (mIsAnimatorReady == false) {

            initParticleItem();
            mIsAnimatorReady = true;
        } else {
            mParticleItem = getParticleItem();

            // Hiding it with alpha 0 here, rather than removing it, leaves removal to whoever
            // polls ismIsParticleReadytoDie.
            if (isParticleItemOutofScreen(mParticleItem.getPositionX(), mParticleItem.getPositionY())) {
                mIsParticleReadytoDie = true;
                mParticleItem.alpha(0);
            } else {

                // Drift is re-rolled only on every 60th frame and then with a 50% chance, so the
                // sideways speed changes about once every two such frames; a zero mFloatingSpeedX
                // disables it.
                if (mFloatingSpeedX != 0 && mCurrentFrameCount % 60 == 0
                        && LiveWallpaperConstants.getRandomResultbyProbability((float) 0.5)) {
                    mSpeedX = LiveWallpaperConstants.getValuesByBasicvalueAndVariance(mFloatingSpeedX,
                            mFloatingSpeedXVariance);

                    // The sign is flipped when the particle is at or right of its spawn X, so the
                    // re-rolled sign depends on which side of the spawn point it is.
                    if (mParticleItem.getPositionX() >= mStartPosX) {
                        mSpeedX = -mSpeedX;
                    }
                }

                // Gravity acts as a per-frame acceleration: with gravity Y of 0.5 and start speed
                // 0, the Y offsets per frame are 0.5, 1.0, 1.5 and so on.
                mSpeedX += mGravityX;
                mSpeedY += mGravityY;
                mSpeedZ += mGravityZ;

                mParticleItem.setPositionX(mParticleItem.getPositionX() + mSpeedX);
                mParticleItem.setPositionY(mParticleItem.getPositionY() + mSpeedY);
                mParticleItem.setPositionZ(mParticleItem.getPositionZ() + mSpeedZ);

                // Example: life 100, fade-in 10, fade-out 20 gives 70 steady frames, so frames 0
                // to 9 fade in, 10 to 79 are steady, 80 to 100 fade out, and frame 101 marks it to
                // die.
                int NormalStateLifeFrameCount = mLifeTime - (mFadingInAnimationTime + mFadingOutAnimationTime);
                int CurrentAnimationFrameCount = 0;

                if (mCurrentFrameCount < mFadingInAnimationTime) {
                    CurrentAnimationFrameCount = mFadingInAnimationTime - mCurrentFrameCount;
                    updateParticleItemInAnimationState(CurrentAnimationFrameCount, mFadingInAnimationTime, true);
                } else {
                    if (mCurrentFrameCount >= mFadingInAnimationTime
                            && mCurrentFrameCount < mFadingInAnimationTime + NormalStateLifeFrameCount) {
                        // do nothing;
                    } else {
                        // The comparison is inclusive, so the fade-out runs one frame more than
                        // mFadingOutAnimationTime.
                        if (mCurrentFrameCount <= mLifeTime) {
                            // animation phase;
                            CurrentAnimationFrameCount = mCurrentFrameCount - NormalStateLifeFrameCount
                                    - mFadingInAnimationTime;
                            updateParticleItemInAnimationState(CurrentAnimationFrameCount, mFadingOutAnimationTime,
                                    false);
                        } else {
                            mIsParticleReadytoDie = true;
                            mParticleItem.alpha(0);
                        }
                    }
                }

                mCurrentFrameCount += 1;
            }
        }

    }

    /**
     * Calling this from outside recycles the particle: it also clears mIsAnimatorReady, so the
     * next update runs it once more and only then starts moving.
     */
    public void initParticleItem() {

        ParticleItem items = getParticleItem();
        items.width(mItemWidth);
        items.height(mItemHeight);
        items.setRotationZ(mStartRotation);

        mSpeedX = mStartSpeedX;
        mSpeedY = mStartSpeedY;
        mSpeedZ = mStartSpeedZ;

        items.setPositionX(mStartPosX);
        items.setPositionY(mStartPosY);
        items.setPositionZ(mStartPosZ);

        // Only the alpha channel of the colours is ever read.
        items.alpha(mStartColor.a);
        items.setScaleX(mStartScale);
        items.setScaleY(mStartScale);
        items.setScaleZ(mStartScale);

        mCurrentFrameCount = 0;
        mIsParticleReadytoDie = false;
        mIsParticleAlreadyDead = false;
        mIsAnimatorReady = false;
    }

    /**
     * Only sets the flag reported by ismIsParticleAlreadyDead; update does not check it, and
     * initParticleItem clears it.
     */
    public void killParticleItem() {
        mIsParticleAlreadyDead = true;
    }

    /**
     * The screen is treated as centred on the origin. With width 1080 the allowed X range is -540
     * to 540; integer division truncates half of an odd size.
     */
    private boolean isParticleItemOutofScreen(float PosX, float PosY) {

        int ScreenWidth = KSystemUtils.getScreenWidth();
        int ScreenHeight = KSystemUtils.getScreenHeight();

        return (PosX < -ScreenWidth / 2 || PosX > ScreenWidth / 2) || PosY < -ScreenHeight / 2
                || PosY > ScreenHeight / 2;
    }

    /**
     * Applies a constant delta each frame, computed from the phase's total length rather than from
     * the frames remaining, so the change accumulates onto the particle's current alpha and scale.
     */
    private void updateParticleItemInAnimationState(int AnimationFrameCount, int TotalAnimationFrames,
            boolean isAnimationIn) {

        float StartAlpha = mStartColor.a;
        float EndAlpha = 255;

        float StartScale = mStartScale;
        float EndScale = 1;

        // For fade-in the endpoints run from 255 and scale 1 toward the end colour and end scale.
        // For fade-out they run from the start colour and scale toward 255 and 1. The delta is
        // start minus end over the phase length.
        if (isAnimationIn == true) {
            StartAlpha = 255;
            EndAlpha = mEndColor.a;

            StartScale = 1;
            EndScale = mEndScale;
        }

        // Example: fade-out of 10 frames with start alpha 0 gives (0 - 255) / 10 = -25.5 per
        // frame.
        float AlphaChangePerFrame = (StartAlpha - EndAlpha) / TotalAnimationFrames;
        float SizeScaleChangePerFrame = (StartScale - EndScale) / TotalAnimationFrames;

        mParticleItem.alpha(mParticleItem.alpha() + AlphaChangePerFrame);
        mParticleItem.setScaleX(mParticleItem.getScaleX() + SizeScaleChangePerFrame);
        mParticleItem.setScaleY(mParticleItem.getScaleY() + SizeScaleChangePerFrame);
        mParticleItem.setScaleZ(mParticleItem.getScaleZ() + SizeScaleChangePerFrame);

    }

    /**
     * Also the reference point for the direction of drift re-rolls in onAnimationUpdate.
     */
    public void setStartPosX(float mStartPosX) {
        this.mStartPosX = mStartPosX;
    }

    public void setStartPosY(float mStartPosY) {
        this.mStartPosY = mStartPosY;
    }

    public void setSpeedVariance(float mSpeedVariance) {
        this.mSpeedVariance = mSpeedVariance;
    }

    /**
     * Leaving this at zero turns off the random sideways re-rolls entirely.
     */
    public void setFloatingSpeedX(float mFloatingSpeedX) {
        this.mFloatingSpeedX = mFloatingSpeedX;
    }

    public void setFloatingSpeedY(float mFloatingSpeedY) {
        this.mFloatingSpeedY = mFloatingSpeedY;
    }

    public void setGravityX(float mGravityX) {
        this.mGravityX = mGravityX;
    }

    public void setGravityY(float mGravityY) {
        this.mGravityY = mGravityY;
    }

    /**
     * Measured in frames; together with the two fading times it fixes the phase boundaries in
     * onAnimationUpdate.
     */
    public void setLifeTime(int mLifeTime) {
        this.mLifeTime = mLifeTime;
    }

    public void setStartSpeedX(float mStartSpeedX) {
        this.mStartSpeedX = mStartSpeedX;
    }

    public void setStartSpeedY(float mStartSpeedY) {
        this.mStartSpeedY = mStartSpeedY;
    }

    public void setStartSpeedZ(float mStartSpeedZ) {
        this.mStartSpeedZ = mStartSpeedZ;
    }

    public boolean ismIsPaused() {
        return mIsPaused;
    }

    /**
     * While true, update returns at once, so the particle keeps its position and frame count.
     */
    public void setIsPaused(boolean mIsPaused) {
        this.mIsPaused = mIsPaused;
    }

    public boolean ismIsParticleReadytoDie() {
        return mIsParticleReadytoDie;
    }

    public boolean ismIsParticleAlreadyDead() {
        return mIsParticleAlreadyDead;
    }

    public void setFloatingSpeedXVariance(float mFloatingSpeedXVariance) {
        this.mFloatingSpeedXVariance = mFloatingSpeedXVariance;
    }

    public void setFloatingSpeedYVariance(float mFloatingSpeedYVariance) {
        this.mFloatingSpeedYVariance = mFloatingSpeedYVariance;
    }

    public void setItemWidth(int mItemWidth) {
        this.mItemWidth = mItemWidth;
    }

    public void setItemHeight(int mItemHeight) {
        this.mItemHeight = mItemHeight;
    }

    public void setFadingInAnimationTime(int mFadingInAnimationTime) {
        this.mFadingInAnimationTime = mFadingInAnimationTime;
    }

    public void setFadingOutAnimationTime(int mFadingOutAnimationTime) {
        this.mFadingOutAnimationTime = mFadingOutAnimationTime;
    }

    public void setStartRotation(float mStartRotation) {
        this.mStartRotation = mStartRotation;
    }

    public void setEndRotation(float mEndRotation) {
        this.mEndRotation = mEndRotation;
    }

    public void setGravityZ(float mGravityZ) {
        this.mGravityZ = mGravityZ;
    }

    /**
     * The stored object is read in place; only its alpha component is used, by init and the fade
     * step.
     */
    public void setStartColor(Color4 mStartColor) {
        this.mStartColor = mStartColor;
    }

    public void setEndColor(Color4 mEndColor) {
        this.mEndColor = mEndColor;
    }

    /**
     * Used as the initial scale on all three axes and as an endpoint of the fade-out scale step.
     */
    public void setStartScale(float mStartScale) {
        this.mStartScale = mStartScale;
    }

    public void setEndScale(float mEndScale) {
        this.mEndScale = mEndScale;
    }

    public void setStartPosZ(float mStartPosZ) {
        this.mStartPosZ = mStartPosZ;
    }
}
