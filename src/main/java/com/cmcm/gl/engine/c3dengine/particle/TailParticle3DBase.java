/*
 * Shared base for tail particle effects: it keeps the settings that every particle reads, plus a
 * BaseParticle simulator that wraps each ParticleItem. Six RandomValue fields hold the translation
 * and rotation speed settings for X, Y and Z. mColors holds the palette and mParticleDuration the
 * lifetime in milliseconds. A BaseParticle draws its start offset and velocities from those
 * settings in reset; each step then damps the velocities, moves and turns its item, fades it in
 * and out, and reports when its lifetime in frames has passed.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.utils.Utils;

import java.util.ArrayList;

/**
 * particle 3d 基础类，有一些公用的，存储对象，内部含有粒子和粒子item的父子关系，有一些属性的定制(如速度等)
 */
public class TailParticle3DBase extends TailParticle3DEffect {
    /**
     * Each BaseParticle reads these when it is constructed or reset, so changes made through the
     * setters reach a particle at that point, not mid-flight.
     */
    protected final Particle.RandomValue mSpeedX = new Particle.RandomValue();
    protected final Particle.RandomValue mSpeedY = new Particle.RandomValue();
    protected final Particle.RandomValue mSpeedZ = new Particle.RandomValue();

    protected final Particle.RandomValue mSpeedRX = new Particle.RandomValue();
    protected final Particle.RandomValue mSpeedRY = new Particle.RandomValue();
    protected final Particle.RandomValue mSpeedRZ = new Particle.RandomValue();

    /**
     * The palette defaults to a single opaque white.
     */
    protected int[] mColors = {0xFFFFFFFF};
    /**
     * Lifetime in milliseconds; setAlive turns it into a frame count at 16 ms per frame.
     */
    protected int mParticleDuration = 3000;//毫秒为单位
    protected ArrayList<BaseParticle> mParticles = new ArrayList<>();

    public TailParticle3DBase(int numPoints, boolean allowAlpha) {
        super(numPoints, allowAlpha);
        useVBO(false);
    }

    /**
     * 设置粒子死亡时长
     * @param duration
     */
    public void setParticleDuration(int duration) {
        // Zero and negative durations are ignored and the previous value is kept. A particle picks
        // up the new value only when setAlive next switches it back to alive, because that is
        // where the frame count is computed.
        if (duration > 0) {
            mParticleDuration = duration;
        }
    }

    /**
     * 可以改变粒子的颜色
     *
     * @param resoucecId
     */
    public void setParticleColorResource(int resoucecId) {
        // The bitmap is loaded through the engine context and reduced to sixteen sampled colors.
        // If it is null or recycled, getBitmapColorArray returns null and that null becomes the
        // palette.
        Bitmap sourceBitmap = Utils.makeBitmapFromResourceId(CEngine.getContext(), resoucecId);
        int[] colors = getBitmapColorArray(sourceBitmap);
        setParticleColor(colors);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedX(Particle.SpeedDescription speed) {
        mSpeedX.setSpeed(speed);

    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedY(Particle.SpeedDescription speed) {
        mSpeedY.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedZ(Particle.SpeedDescription speed) {
        mSpeedZ.setSpeed(speed);
    }


    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedRX(Particle.SpeedDescription speed) {
        mSpeedRX.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedRY(Particle.SpeedDescription speed) {
        mSpeedRY.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedRZ(Particle.SpeedDescription speed) {
        mSpeedRZ.setSpeed(speed);
    }

    /**
     * Sets all three parts of the X speed setting in one call. The single-part setters below
     * change one part each and leave the others as they were.
     */
    public void setSpeedParamX(float speed, float randomRange, boolean reverse) {
        mSpeedX.setSpeed(speed);
        mSpeedX.setRandomRange(randomRange);
        mSpeedX.setReverse(reverse);

    }

    public void setSpeedParamY(float speed, float randomRange, boolean reverse) {
        mSpeedY.setSpeed(speed);
        mSpeedY.setRandomRange(randomRange);
        mSpeedY.setReverse(reverse);

    }

    public void setSpeedParamZ(float speed, float randomRange, boolean reverse) {
        mSpeedZ.setSpeed(speed);
        mSpeedZ.setRandomRange(randomRange);
        mSpeedZ.setReverse(reverse);

    }

    public void setSpeedParamRX(float speed, float randomRange, boolean reverse) {
        mSpeedRX.setSpeed(speed);
        mSpeedRX.setRandomRange(randomRange);
        mSpeedRX.setReverse(reverse);

    }

    public void setSpeedParamRY(float speed, float randomRange, boolean reverse) {
        mSpeedRY.setSpeed(speed);
        mSpeedRY.setRandomRange(randomRange);
        mSpeedRY.setReverse(reverse);

    }

    public void setSpeedParamRZ(float speed, float randomRange, boolean reverse) {
        mSpeedRZ.setSpeed(speed);
        mSpeedRZ.setRandomRange(randomRange);
        mSpeedRZ.setReverse(reverse);

    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedX(float speed) {
        mSpeedX.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedY(float speed) {
        mSpeedY.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedZ(float speed) {
        mSpeedZ.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedRX(float speed) {
        mSpeedRX.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedRY(float speed) {
        mSpeedRY.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param speed
     */
    public void setSpeedRZ(float speed) {
        mSpeedRZ.setSpeed(speed);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param range
     */
    public void setSpeedRangeX(float range) {
        mSpeedX.setRandomRange(range);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param range
     */
    public void setSpeedRangeY(float range) {
        mSpeedY.setRandomRange(range);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param range
     */
    public void setSpeedRangeZ(float range) {
        mSpeedZ.setRandomRange(range);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param range
     */
    public void setSpeedRangeRX(float range) {
        mSpeedRX.setRandomRange(range);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param range
     */
    public void setSpeedRangeRY(float range) {
        mSpeedRY.setRandomRange(range);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param range
     */
    public void setSpeedRangeRZ(float range) {
        mSpeedRZ.setRandomRange(range);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param reverse
     */
    public void setSpeedReverseX(boolean reverse) {
        mSpeedX.setReverse(reverse);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param reverse
     */
    public void setSpeedReverseY(boolean reverse) {
        mSpeedY.setReverse(reverse);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param reverse
     */
    public void setSpeedReverseZ(boolean reverse) {
        mSpeedZ.setReverse(reverse);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param reverse
     */
    public void setSpeedReverseRX(boolean reverse) {
        mSpeedRX.setReverse(reverse);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param reverse
     */
    public void setSpeedReverseRY(boolean reverse) {
        mSpeedRY.setReverse(reverse);
    }

    /**
     * 可以改变粒子的运动
     *
     * @param reverse
     */
    public void setSpeedReverseRZ(boolean reverse) {
        mSpeedRZ.setReverse(reverse);
    }

    /**
     * The array is stored as given, not copied, so later edits to it by the caller show up in the
     * palette.
     */
    public void setParticleColor(int[] colors) {
        mColors = colors;
    }

    /**
     * Samples a 4 by 4 grid at 1/6 to 4/6 of each side, stepping x in the outer loop, so entry
     * i*4+j is the pixel at ((i+1)*w, (j+1)*h). For a 120 by 60 bitmap, w is 20 and h is 10,
     * giving x of 20, 40, 60, 80 and y of 10, 20, 30, 40. A side under 6 pixels makes w or h zero,
     * so the samples fall on the first column or row.
     */
    protected int[] getBitmapColorArray(Bitmap bitmap) {
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int w = width / 6;
        int h = height / 6;

        int[] resultColor = new int[16];
        int index = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int x = (i + 1) * w;
                int y = (j + 1) * h;
                resultColor[index++] = bitmap.getPixel(x, y);
            }
        }
        return resultColor;
    }

    /**
     * Drives one ParticleItem through a lifetime. It is an inner class, so it reads the outer
     * speed settings and duration directly and must be created through an instance of the effect.
     */
    public class BaseParticle {
        private ParticleItem targetItem;
        private boolean mAlive = true;//存活

        /**
         * Frame counter and lifetime in frames; mDeadFrame is assigned only in setAlive.
         */
        private float mAliveFrame = 0;//存活帧数
        private float mDeadFrame = 0;//死亡帧数

        private float x = 0;
        private float y = 0;
        private float z = 0;

        private float vx = 0;
        private float vy = 0;
        private float vz = 0;

        private float rx = 0;
        private float ry = 0;
        private float rz = 0;

        private float vrx = 0;
        private float vry = 0;
        private float vrz = 0;

        /**
         * Fade windows as fractions of the lifetime: the first 20% fades in and the last 20% fades
         * out.
         */
        private float appearPorp = 0.2f;
        private float normalPorp = 0.8f;

        /**
         * The item starts hidden and gets one uniform random scale in [0, 1) on all axes.
         * Velocities are drawn at once, but the start position waits for reset.
         */
        public BaseParticle(ParticleItem target, float size) {
            targetItem = target;
            targetItem.visible(false);
            float scale = (float) Math.random();
            targetItem.setScaleX(scale);
            targetItem.setScaleY(scale);
            targetItem.setScaleZ(scale);
            targetItem.width(size);
            targetItem.height(size);
            resetSpeed();
        }

        /**
         * Only a change of state does anything. Switching to alive restarts the frame count and
         * sets the end frame from the duration; for example, 3000 ms gives 3000 / 16 = 187.5
         * frames. A particle is created already alive with mDeadFrame 0, so setAlive(true) has no
         * effect until it has been set dead.
         */
        public void setAlive(boolean alive) {
            if (alive != mAlive) {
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
            // The start offset is a speed sample scaled by 20. resetSpeed below takes its own
            // samples, so the offset and the velocity come from separate draws.
            x = mSpeedX.getRandomSpeed() * 20;
            y = mSpeedY.getRandomSpeed() * 20;
            z = mSpeedZ.getRandomSpeed() * 20;

            rx = 0;
            ry = 0;
            rz = 0;

            targetItem.setRotationX(rx);
            targetItem.setRotationY(ry);
            targetItem.setRotationZ(rz);

            resetSpeed();

            targetItem.setPositionX(x);
            targetItem.setPositionY(y);
            targetItem.setPositionZ(z);
            targetItem.alpha(255);
            // updateNormal is the protected flag setter, reachable because this class shares the
            // item's package; it marks the normal data for rewriting.
            targetItem.updateNormal();
        }

        private void resetSpeed() {
            vx = mSpeedX.getRandomSpeed();
            vy = mSpeedY.getRandomSpeed();
            vz = mSpeedZ.getRandomSpeed();

            vrx = mSpeedRX.getRandomSpeed();
            vry = mSpeedRY.getRandomSpeed();
            vrz = mSpeedRZ.getRandomSpeed();
        }

        public void setColor(int color) {
            targetItem.setColor(color);
        }

        public boolean step() {
            boolean alive = true;
            // Each velocity shrinks by 0.2% per frame before it is added; for example, vx 10
            // becomes 9.98 and x advances by 9.98. The same damping applies to both translation
            // and rotation.
            float prop = 0.998f;
            vx = vx * prop;
            x += vx;

            vy = vy * prop;
            y += vy;

            vz = vz * prop;
            z += vz;


            vrx = vrx * prop;
            rx += vrx;

            vry = vry * prop;
            ry += vry;

            vrz = vrz * prop;
            rz += vrz;

            // The item is shown on each step; the death check below hides it again within the same
            // step.
            targetItem.visible(true);
            targetItem.setPositionX(x);
            targetItem.setPositionY(y);
            targetItem.setPositionZ(z);
            targetItem.updateNormal();

            targetItem.setRotationX(rx);
            targetItem.setRotationY(ry);
            targetItem.setRotationZ(rz);

            //透明度
            mAliveFrame += 1;
            float nowFrame = mAliveFrame;
            // porp is the fraction of the lifetime used so far. Past 0.8 the fade-out sets alpha
            // to (1 - (porp - 0.8) / 0.2) * 255, so porp 0.9 gives 127.5. Between 0.2 and 0.8
            // neither branch runs, and alpha keeps its last value.
            float porp = nowFrame / mDeadFrame;

            float dismissPorp = (porp - normalPorp) / (1f - normalPorp);
            if (dismissPorp > 0) {
                float alpha = (1f - dismissPorp) * 255;
                targetItem.alpha(alpha);
            }

            // Below porp 0.2, alpha ramps up as porp / 0.2 * 255; for example, frame 18.75 of
            // 187.5 gives porp 0.1 and alpha 127.5. This check comes after the fade-out, so it
            // wins if both apply.
            float appPorp = porp / appearPorp;
            if (appPorp < 1f) {
                float alpha = (appPorp) * 255f;
                targetItem.alpha(alpha);
            }

            // The particle dies on the first frame strictly past the end frame, for example frame
            // 188 when mDeadFrame is 187.5. It is then marked dead and hidden, and step returns
            // false.
            if (nowFrame > mDeadFrame) {
                setAlive(false);
                targetItem.visible(false);
                alive = false;
            }
            return alive;
        }
    }
}
