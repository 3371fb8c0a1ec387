/*
 * Plays a one-shot burst: reset revives every particle at the local origin, and onDrawStart steps
 * them each frame until none is alive, after which drawing stops. isAlive reports whether a burst
 * is still running, which lets the container reuse finished instances.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.os.SystemClock;

public class Particle3DClick extends Particle3DBase {


    private float mSize = 32;

    public Particle3DClick(int count,float size) {
        super(count,true);
        mSize  = size;
    }

    /**
     * False from reset until every particle has died; it gates both stepping and drawing.
     */
    private boolean animationComplete = true;

    public void reset() {
        animationComplete = false;
        int colorLength = mColors.length;
        if (mParticles.size() == 0) {
            for (int i = 0;i<size();i++) {
                BaseParticle mParticle = new BaseParticle(getItem(i),mSize);
                // A new particle starts alive with no frame budget, so switching it off and on
                // arms its timer.
                mParticle.setAlive(false);
                mParticle.setAlive(true);
                mParticle.reset();
                mParticle.setColor(mColors[i%colorLength]);
                mParticles.add(mParticle);
            }
        } else {
            // Particles still alive from an earlier burst are moved back to the origin but keep
            // their frame counters, since setAlive(true) changes nothing for them.
            int max = mParticles.size();
            for (int i=0;i<max;i++) {
                BaseParticle mParticle =  mParticles.get(i);
                mParticle.setAlive(true);
                mParticle.reset();
                mParticle.setColor(mColors[i%colorLength]);
            }
        }
    }

    public boolean isAlive() {
        return !animationComplete;
    }

    public void draw(){
        if(!animationComplete){
            super.draw();
        }
    }

    public void onDrawStart() {
        super.onDrawStart();

        if (!animationComplete) {
            long time = SystemClock.uptimeMillis();

            boolean needInvalidate = false;

            // Keeps invalidating while any particle survives; the first frame in which none
            // survives marks the burst complete.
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
                animationComplete = true;
                onAnimationComplete();
            }
        }
    }

    private void onAnimationComplete() {

    }
}
