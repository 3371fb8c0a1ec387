/*
 * Emits tail particles at a set rate and steps them each frame until an optional finish time
 * passes and no particle reports a change. reset builds or revives one BaseParticle per item, and
 * onDrawStart steps live particles, revives dead ones as frames build up, and keeps requesting
 * redraws until the effect ends.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.os.SystemClock;

public class TailParticle3DEmitter extends TailParticle3DBase implements IParticleEmitter {
	private int mCreaterCount = 0;
	private float mCreateUnit;//creat particle gap
	private float mSize = 100;
	private float mFrameIndex = 0;
	private boolean mIsFinish = false;
	
	private long mParticlesEffectFinishTime = 0;
	private boolean mIsAllParticleDead = false;
	
	public TailParticle3DEmitter(int maxParticles, float size, int createSpeed,
									  int survivalDuration) {
		super(maxParticles, true);				
		setCreateSpeed(createSpeed);
		setParticleDuration(survivalDuration );
		mSize = size;
		reset();
	}	
	
	public static TailParticle3DEmitter make(int createSpeed, int survivalDuration, float size){
		// Rate times lifetime: 30 per second for 2000 ms gives 60 particles.
		int maxParticles = ( int ) Math.ceil( createSpeed * survivalDuration / 1000f);
		return new TailParticle3DEmitter(maxParticles, size, createSpeed, survivalDuration);
	}
	
	@Override
	public void setCreateSpeed(int createSpeed) {
	    // Frames between spawns: 30 per second gives 1000/30/16 ≈ 2.08; a speed of 0 gives float
	    // infinity, so nothing spawns.
	    mCreateUnit = (1000f / createSpeed / 16);
	}


	public void reset() {
		mIsAllParticleDead = false;
		int colorLength = mColors.length;
		
		// The first call creates the pool dead so particles appear only as onDrawStart spawns
		// them; later calls revive all. mColors must not be empty, as indices are taken modulo its
		// length.
		if (mParticles.size() == 0){
			for (int i = 0; i < size();++i) {	
				TailParticle3DBase.BaseParticle mParticle = new TailParticle3DBase.BaseParticle(getItem(i), mSize);	
		        mParticle.setAlive(false);
		        mParticle.setColor(mColors[i % colorLength]);
				mParticles.add(mParticle);				
			}
		}else{						
			int max = mParticles.size();
	        for (int i = 0; i < max;++i) {	
	        	TailParticle3DBase.BaseParticle mParticle = mParticles.get(i);
	        	mParticle.setAlive(true);
	        	mParticle.reset();
	        	mParticle.setColor(mColors[i % colorLength]);
	        }
		}
	}	

	public void setParticlesEffectFinishTime(long delayTime) {
		mParticlesEffectFinishTime = SystemClock.uptimeMillis()+ delayTime;
	}
	
	@Override
    public void onDrawStart() {
		super.onDrawStart();
		long currentTime = SystemClock.uptimeMillis();
		// A finish time of 0 means none is set.
		if(mParticlesEffectFinishTime != 0 && currentTime>mParticlesEffectFinishTime) {
			mIsFinish = true;
		}
		
		mFrameIndex += 1;
		float frameIndex = mFrameIndex;
		
		// Returns before invalidate, so no further redraw is requested here.
		if (mIsFinish && mIsAllParticleDead) {
			return;
		}
		
		boolean needInvalidate = false;
		
		for(TailParticle3DBase.BaseParticle mParticle:mParticles){			
			if(mParticle.isAlive()){
				if(mParticle.step()){
					needInvalidate = true;
				}
			}
        }
		
		// Spawns up to floor(frameIndex / mCreateUnit) dead particles, subtracting mCreateUnit for
		// each: with 2.08 and a count of 5, two spawn and 0.84 remains. With no free particle the
		// counter keeps growing.
		if((!mIsFinish) && frameIndex > mCreateUnit) {
			float n = (float) Math.floor(frameIndex / mCreateUnit);
			int i = 0;
			int particleSize = mParticles.size();
			for (int k = 0; k < particleSize && i < n; k++){
				TailParticle3DBase.BaseParticle mParticle = mParticles.get(k);
				if(!mParticle.isAlive()){
					i++;
					mParticle.setAlive(true);
					mParticle.setColor(mColors[mCreaterCount%mColors.length]);
					mCreaterCount++;
					mFrameIndex -= mCreateUnit;
					mParticle.reset();
				}
			}
		}
		
		if(mIsFinish && (!needInvalidate)) {
			mIsAllParticleDead = true;
			onAnimationComplete();
		} else {
			invalidate();
		}
    }
	
	private void onAnimationComplete() {
	}
}
