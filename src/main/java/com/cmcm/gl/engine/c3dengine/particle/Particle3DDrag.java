/*
 * Emits bursts of particles from points along a drag, drawing them from one fixed pool. Each start
 * call revives up to a set number of dead particles at the given point. onDrawStart steps the
 * living ones until all have died, and drawing then stops until the next start.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.os.SystemClock;

public class Particle3DDrag extends Particle3DBase {

    /**
     * Particles revived per start call, capped at 2000.
     */
    private final int mHitCount;

    /**
     * Counts revivals across calls, so the palette keeps cycling instead of restarting on each
     * start.
     */
    private int mCreaterCount = 0;
    private float mSize = 100;

    public Particle3DDrag(int maxCount, float size, int hitCount, int survivalDuration) {
        super(maxCount, true);
        this.mHitCount = hitCount>2000?2000:hitCount;
        setParticleDuration(survivalDuration);
        mSize = size;
        init();
    }

    /**
     * Example: dragCount 5 gives a pool of 5 * 60 * 3 = 900 particles, 5 revived per start and a
     * 3000 ms lifespan.
     */
    public Particle3DDrag(int dragCount, float size) {
        this(dragCount*60*3, size, dragCount, 3000);
    }

    private boolean mIsAllParticleDead = false;
    /**
     * Creates one dead particle per mesh item; each stays hidden until start revives it.
     */
    private void init() {
        mIsAllParticleDead = false;
        int colorLength = mColors.length;
        if (mParticles.size() == 0) {
            for (int i = 0;i<size();i++) {
                BaseParticle mParticle = new BaseParticle(getItem(i),mSize);
                mParticle.setAlive(false);
                mParticle.setColor(mColors[i%colorLength]);
                mParticles.add(mParticle);
            }
        }
    }

    public void start(float x,float y, float z) {
        start(x,y,z,mHitCount);
    }

    /**
     * Revives dead particles in list order; when fewer than count are dead, fewer are emitted.
     */
    public void start(float x,float y, float z,int count) {
        int total = 0;
        int max = mParticles.size();

        for (int i = 0;i<max;i++) {
            if (total >= count) {
                break;
            }
            BaseParticle particle = mParticles.get(i);
            if (!particle.isAlive()) {
                total ++;
                particle.setAlive(true);
                particle.setColor(mColors[mCreaterCount%mColors.length]);
                mCreaterCount++;
                particle.reset(x,y,z);
            }
        }

        mIsAllParticleDead = false;
        invalidate();
    }

    /**
     * Sets mIsAllParticleDead on the first frame in which no stepped particle survives, which also
     * stops draw.
     */
    public void onDrawStart() {
        super.onDrawStart();

        if (!mIsAllParticleDead) {
            long time = SystemClock.uptimeMillis();

            boolean needInvalidate = false;

            for(BaseParticle mParticle:mParticles) {
                if (mParticle.isAlive()) {
                    if (mParticle.step(time)) {
                        needInvalidate = true;
                    }
                }
            }
            if (needInvalidate) {
                invalidate();
            } else {
                mIsAllParticleDead = true;
                onAnimationComplete();
            }
        }
    }

    public void draw(){
        if (!mIsAllParticleDead) {
            super.draw();
        }
    }

    private void onAnimationComplete() {

    }
}
