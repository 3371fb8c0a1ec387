package com.cmcm.gl.engine.c3dengine.particle.animator;

import com.cmcm.gl.engine.c3dengine.particle.ParticleItem;

/**
 * Base ParticleAnimator class
 * 
 * Override {@link ParticleAnimator#onAnimationUpdate()} and update the Position
 * variables with {@link ParticleItem#setPositionX(float)} and
 * {@link ParticleItem#setPositionY(float)} to use the animation update
 */
public abstract class ParticleAnimator {

    /**
     * The one particle this animator drives. setParticleItem must run before onAnimationUpdate,
     * because subclasses write through getParticleItem() without a null check.
     */
    private ParticleItem mParticleItem;

    public void setParticleItem(ParticleItem particle) {
        mParticleItem = particle;
    }

    public ParticleItem getParticleItem() {
        return mParticleItem;
    }

    /**
     * 在此修改粒子绘制时的各种数值 通过调用
     * {@link ParticleItem#setPositionX(float)},{@link ParticleItem#setPositionY(float)}
     * 修改绘制时的新值 Modify the particle by calling the methods mentioned
     * above
     */
    public abstract void onAnimationUpdate();

}
