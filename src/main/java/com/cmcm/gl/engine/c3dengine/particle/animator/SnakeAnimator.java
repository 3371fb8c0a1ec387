package com.cmcm.gl.engine.c3dengine.particle.animator;

/**
 * Travels along one axis at mSpeed per update while a sine offset swings on the other axis.
 */
public class SnakeAnimator extends ParticleAnimator {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private double FREQUENCY_UNIT = 0.10471975511965977;
    private float mSpeed = 1;
    private float mAmplitude;
    private double mFrequency;
    private float mStartPosition;
    private float mEndPosition;
    private float mCurrentPosition;
    private double mCurrentAngle = 0;
    private int mOrientation = SnakeAnimator.VERTICAL;

    @Override
    public void onAnimationUpdate() {
        mCurrentPosition += mSpeed;
        // Uses the angle from before this step, so the first update's offset is sin(0) = 0.
        float ampPosition = (float) (Math.sin(mCurrentAngle) * mAmplitude);
        mCurrentAngle += mFrequency;

        // A negative speed needs the end below the start. Passing the end jumps straight back to
        // the start and drops any overshoot.
        if (mSpeed < 0) {
            if (mCurrentPosition < mEndPosition) {
                mCurrentPosition = mStartPosition;
            }
        } else {
            if (mCurrentPosition > mEndPosition) {
                mCurrentPosition = mStartPosition;
            }
        }

        if (mOrientation == VERTICAL) {
            getParticleItem().setPositionY(mCurrentPosition);
            getParticleItem().setPositionX(ampPosition);
        } else {
            getParticleItem().setPositionX(mCurrentPosition);
            getParticleItem().setPositionY(ampPosition);
        }
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    /**
     * The angle step per update is inversely proportional to the given value
     * 
     * @param frequency
     */
    public void setFrequency(float frequency) {
        // Example: 1000 gives a step of FREQUENCY_UNIT per update and 2000 gives half that. A
        // value of 0 makes the step infinite.
        this.mFrequency = FREQUENCY_UNIT * (1000f / frequency);
    }

    /**
     * Size of amplitude. Amplitude of the snake
     * 
     * @param amplitude
     */
    public void setAmplitude(float amplitude) {
        this.mAmplitude = amplitude;
    }

    /**
     * Start position along the movement axis, depending on the orientation
     * 
     * @param x
     */
    public void setStartPosition(float x) {
        this.mStartPosition = x;
        // Also restarts the particle at the new start.
        this.mCurrentPosition = this.mStartPosition;
    }

    /**
     * Once the particles reaches this position is restarted to be animated in
     * the beginning
     * 
     * @param x
     */
    public void setEndPosition(float x) {
        this.mEndPosition = x;
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }
}
