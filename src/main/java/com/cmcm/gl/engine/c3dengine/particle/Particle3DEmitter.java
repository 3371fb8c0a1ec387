/*
 * Emits particles from the local origin at a steady rate, reusing a fixed pool. onDrawStart counts
 * frames, revives dead particles whenever enough frames have passed, and steps the living ones.
 * Once the finish time from setParticlesEffectFinishTime passes, emission stops, and stepping goes
 * on until every particle has died.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.os.SystemClock;

public class Particle3DEmitter extends Particle3DBase implements IParticleEmitter{

    private int mCreaterCount = 0;
    private float mSize = 100;

    /**
     * Frames accumulated toward the next emission; each emitted particle subtracts one unit.
     */
    private float mFrameIndex = 0;

    /**
     * Frames between emissions, assuming 16 ms per frame.
     */
    private float mCreateUnit;

    private boolean mIsFinish = false;

    /**
     * Zero means no finish time has been set, so emission continues.
     */
    private long mParticlesEffectFinishTime = 0;

    private boolean mIsAllParticleDead = false;

    public static Particle3DEmitter make (int createSpeed, int survivalDuration, float size) {

        // The pool holds as many particles as can be alive at once at the full rate: 20 per second
        // for 3000 ms gives ceil(60) = 60.
        int maxCount = (int) Math.ceil(createSpeed * survivalDuration /1000.0f);
        return new Particle3DEmitter(maxCount, size,createSpeed,survivalDuration);
    }


    public Particle3DEmitter(int maxCount, float size,int createSpeed, int survivalDuration) {
        super(maxCount,true);
        setCreateSpeed(createSpeed);
        setParticleDuration(survivalDuration);
        mSize = size;
        reset();
    }

    public void setCreateSpeed(int createSpeed) {
        // Example: 20 per second gives (1000 / 20) / 16 = 3.125 frames per particle.
        mCreateUnit = (1000.0f/createSpeed)/16.0f;
    }

    /**
     * The first call builds the pool with every particle dead; later calls revive every particle
     * at the origin at once.
     */
    public void reset() {
        mIsAllParticleDead = false;
        int colorLength = mColors.length;
        if (mParticles.size() == 0) {
            for (int i = 0; i < size(); i++) {
                BaseParticle mParticle = new BaseParticle(getItem(i), mSize);
                mParticle.setAlive(false);
                mParticle.setColor(mColors[i % colorLength]);
                mParticles.add(mParticle);
            }
        } else {
            int max = mParticles.size();
            for (int i=0;i<max;i++) {
                BaseParticle mParticle =  mParticles.get(i);
                mParticle.setAlive(true);
                mParticle.reset();
                mParticle.setColor(mColors[i%colorLength]);
            }
        }
    }

    public void setParticlesEffectFinishTime(long time) {
        // The time is relative: it is added to the current uptime.
        mParticlesEffectFinishTime = SystemClock.uptimeMillis()+time;
    }


    public void onDrawStart() {
        super.onDrawStart();

        long time = SystemClock.uptimeMillis();
        if (mParticlesEffectFinishTime != 0) {
            if (time > mParticlesEffectFinishTime) {
                mIsFinish = true;
            }
        }

        mFrameIndex ++;

        float diff = mFrameIndex;

        if (!mIsFinish) {
            // With a unit of 3.125, frame 4 emits one particle and leaves 0.875. When no particle
            // is dead, nothing is subtracted and the count keeps growing, so the backlog is
            // released as particles free up.
            if (diff > mCreateUnit) {
                float createCount = (float) Math.floor(diff / mCreateUnit);
                int max = 0;
                int total = 0;
                max = mParticles.size();
                for (int i = 0; i < max; i++) {
                    if (total >= createCount) {
                        break;
                    }
                    BaseParticle particle = mParticles.get(i);
                    if (!particle.isAlive()) {
                        total++;
                        particle.setAlive(true);
                        particle.setColor(mColors[mCreaterCount % mColors.length]);
                        mCreaterCount++;
                        mFrameIndex -= mCreateUnit;
                        particle.reset();
                    }
                }
            }
        }

        // Once emission has finished and every particle is dead, the emitter does no work and
        // stops requesting frames.
        if (mIsFinish && mIsAllParticleDead){
        } else {

            boolean needInvalidate = false;

            for (BaseParticle mParticle : mParticles) {
                if (mParticle.isAlive()) {
                    if (mParticle.step(time)) {
                        needInvalidate = true;
                    }
                }
            }

            // Completion needs both the finish time and no surviving particle; in any other case
            // another frame is requested.
            if (mIsFinish && !needInvalidate) {
                mIsAllParticleDead = true;
                onAnimationComplete();
            } else {
                invalidate();
            }
        }
    }

    private void onAnimationComplete() {

    }

}
