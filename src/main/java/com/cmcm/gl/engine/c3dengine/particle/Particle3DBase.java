/*
 * Simulates a pool of particles that move and fade independently, on top of the shader-backed
 * particle mesh of Particle3DEffect. The outer class holds the settings all its particles share:
 * three per-axis speed generators, a color palette and a lifespan in milliseconds. Each
 * BaseParticle wraps one ParticleItem. Subclasses fill mParticles, revive particles with
 * setAlive(true) and reset, then call step once per frame; step moves the item, fades it and marks
 * it dead when its frame budget runs out. A particle reads the speed settings only when its
 * velocity is redrawn at creation or reset, so changes affect later launches, not particles
 * already in flight.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.utils.Utils;

import java.util.ArrayList;

public class Particle3DBase  extends Particle3DEffect {

    /**
     * Each particle draws its starting velocity on this axis from this generator when it is
     * created or reset.
     */
    protected final RandomValue mSpeedX= new RandomValue();
    protected final RandomValue mSpeedY = new RandomValue();
    protected final RandomValue mSpeedZ = new RandomValue();

    /**
     * Palette that subclasses cycle through by index modulo its length; the default holds one
     * opaque white entry.
     */
    protected int[] mColors = new int[]{0xffffffff};

    /**
     * Lifespan in milliseconds, turned into a frame budget at 16 ms per frame when a particle is
     * revived.
     */
    protected int mParticleDuration = 3000;

    protected ArrayList<BaseParticle> mParticles = new ArrayList<BaseParticle>();

    public Particle3DBase(int count, boolean useVertexColor) {
        super(count,useVertexColor);
        // Vertex buffer objects are switched off; item positions are rewritten on every step.
        useVBO(false);
    }

    /**
     * Zero and negative durations are ignored, so the frame budget stays positive.
     */
    public void setParticleDuration(int duration) {
        if (duration > 0) {
            mParticleDuration  = duration;
        }
    }

    /**
     * Loads the resource as a bitmap and replaces the palette with the sixteen colors sampled from
     * it.
     */
    public void setParticleColorResource(int resoucecId) {
        setParticleColor(getBitmapColorArray(Utils.makeBitmapFromResourceId(CEngine.getContext(), resoucecId)));
    }

    public void setSpeedX(final SpeedDescription description){
        mSpeedX.setSpeed(description);
    }

    public void setSpeedY(final SpeedDescription description){
        mSpeedY.setSpeed(description);
    }

    public void setSpeedZ(final SpeedDescription description){
        mSpeedZ.setSpeed(description);
    }

    /**
     * Sets the base speed, random range and reverse flag of the X generator in one call; the Y and
     * Z variants below do the same for their axes.
     */
    public void setSpeedParamX(float speed,float range,boolean reverse){
        mSpeedX.setSpeed(speed);
        mSpeedX.setRandomRange(range);
        mSpeedX.setReverse(reverse);
    }

    public void setSpeedParamY(float speed,float range,boolean reverse){
        mSpeedY.setSpeed(speed);
        mSpeedY.setRandomRange(range);
        mSpeedY.setReverse(reverse);
    }

    public void setSpeedParamZ(float speed,float range,boolean reverse){
        mSpeedZ.setSpeed(speed);
        mSpeedZ.setRandomRange(range);
        mSpeedZ.setReverse(reverse);
    }

    public void setSpeedX(float value){
        mSpeedX.setSpeed(value);
    }

    public void setSpeedY(float value){
        mSpeedY.setSpeed(value);
    }

    public void setSpeedZ(float value){
        mSpeedZ.setSpeed(value);
    }

    public void setSpeedRangeX(float value){
        mSpeedX.setRandomRange(value);
    }

    public void setSpeedRangeY(float value){
        mSpeedY.setRandomRange(value);
    }

    public void setSpeedRangeZ(float value){
        mSpeedZ.setRandomRange(value);
    }

    public void setSpeedReverseX(boolean enabled){
        mSpeedX.setReverse(enabled);
    }

    public void setSpeedReverseY(boolean enabled){
        mSpeedY.setReverse(enabled);
    }

    public void setSpeedReverseZ(boolean enabled){
        mSpeedZ.setReverse(enabled);
    }

    /**
     * A non-static inner class, so every particle reads the enclosing effect's speeds and
     * duration. It starts alive with a zero frame budget, so callers switch it dead and back to
     * alive to arm its timer.
     */
    public class  BaseParticle {

        private boolean mAlive = true;

        /**
         * Frames stepped since the last revival; mDeadFrame is the frame count after which the
         * particle dies.
         */
        private float mAliveFrame = 0;
        private float mDeadFrame = 0;

        private float x = 0;
        private float y = 0;
        private float z = 0;

        private float vx = 0;
        private float vy = 0;
        private float vz = 0;

        /**
         * Fraction of the lifespan shown at full opacity; the fade runs over the remaining 20
         * percent.
         */
        private float normalPorp = 0.8f;

        private ParticleItem targetItem;

        public BaseParticle(ParticleItem item, float size) {
            this.targetItem = item;
            // One random factor in [0, 1) scales all three axes, so particle sizes vary between
            // zero and the given size.
            float scale = (float)Math.random();
            targetItem.setScaleX(scale);
            targetItem.setScaleY(scale);
            targetItem.setScaleZ(scale);
            targetItem.width(size);
            targetItem.height(size);
            resetSpeed();
        }

        /**
         * Acts only on a real change of state, so passing the current state neither restarts the
         * timer nor touches visibility. Example: a 3000 ms duration gives a budget of 3000 / 16 =
         * 187.5 frames.
         */
        public void setAlive(boolean alive) {
            if (alive != mAlive) {
                targetItem.visible(alive);
                mAlive = alive;
                if (mAlive) {
                    mAliveFrame = 0;
                    mDeadFrame = mAliveFrame + mParticleDuration / 16.0f;
                }
            }
        }

        public boolean isAlive() {
            return mAlive;
        }

        public void reset() {
            reset(0,0,0);
        }

        /**
         * Moves the particle to the given point, draws a fresh velocity and restores the full
         * opacity that an earlier fade lowered; the frame counters are left untouched.
         */
        public void reset(float _x,float _y,float _z) {
            x = _x;
            y = _y;
            z = _z;

            resetSpeed();
            targetItem.setPositionX(x);
            targetItem.setPositionY(y);
            targetItem.setPositionZ(z);
            targetItem.alpha(255);
        }

        private void resetSpeed() {
            vx = mSpeedX.getRandomSpeed();
            vy = mSpeedY.getRandomSpeed();
            vz = mSpeedZ.getRandomSpeed();
        }

        public void setColor(int color) {
            targetItem.setColor(color);
        }

        /**
         * Advances the particle by one frame and returns true while it is still alive afterward.
         */
        public boolean step(long now) {

            boolean result = false;
            // Each frame keeps 98 percent of the velocity on every axis, and gold is a constant
            // downward pull applied to vy only.
            float prop = 0.98f;
            float gold = 0.05f;

            vx *= prop;
            x += vx;

            // The pull comes before the damping: vy = 1 becomes (1 - 0.05) * 0.98 = 0.931 after
            // one step.
            vy -= gold;
            vy *= prop;
            y += vy;

            vz *= prop;
            z += vz;

            targetItem.setPositionX(x);
            targetItem.setPositionY(y);
            targetItem.setPositionZ(z);
            targetItem.updateNormal();

            mAliveFrame += 1;
            float nowFrame = mAliveFrame;

            // With a 187.5-frame budget, frame 169 gives porp of about 0.901 and dismissPorp of
            // (0.901 - 0.8) / 0.2 = 0.507, so alpha is about 126.
            float porp = nowFrame/mDeadFrame;
            float dismissPorp = (porp-normalPorp)/(1.0f - normalPorp);

            // dismissPorp stays negative before 80 percent of the lifespan, so the alpha of 255
            // set by reset holds until then.
            if (dismissPorp > 0) {
                float alpha = (1-dismissPorp)*255;
                targetItem.alpha(alpha);
            }

            // Dies on the first frame past the budget, e.g. frame 188 of 187.5; setAlive also
            // hides the item.
            if (nowFrame > mDeadFrame) {
                setAlive(false);
            } else {
                result = true;
            }

            return result;
        }
    }

    public void setParticleColor(int[] colors){
        mColors = colors;
    }

    /**
     * Samples the inner 4 x 4 points of a 6 x 6 grid, skipping the border lines, column by column.
     * For a 120 x 120 bitmap the step is 20 and samples sit at x and y of 20, 40, 60 and 80.
     * Yields null for a missing or recycled bitmap.
     */
    protected int[] getBitmapColorArray(Bitmap bitmap){

        int[] colors = null;

        if(bitmap !=null && !bitmap.isRecycled()){

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            final int numOfW = 6;
            final int numOfH = 6;

            final int spaceX = w/numOfW;
            final int spaceY = h/numOfH;

            //minus boundary pixel
            final int numOfActualW = numOfW-2;
            final int numOfActualH = numOfH-2;

            colors = new int[numOfActualW*numOfActualH];

            int count = 0;

            for(int i=0;i<numOfActualW;i++){
                for(int j=0;j<numOfActualH;j++){
                    int x = (i+1)*spaceX;
                    int y = (j+1)*spaceY;
                    colors[count] = bitmap.getPixel(x,y);
                    count++;
                }
            }
        }
        return colors;
    }
}
