/*
 * Animates a ParticleItem's position, rotation, scale and alpha through the item's getter and
 * setter methods. It starts from the values captured at construction and moves toward a
 * TweenParam's end values, advancing once per onStep call. Each step turns elapsed uptime into a
 * linear fraction, eases it, writes the blended values through the setters and then calls the
 * param's hooks. On the last step it unregisters from Tween, snaps to the end values, unlinks
 * itself from the item and fires the completion hook and runnable. Pause and resume are stored as
 * commands that the next onStep applies. The only refresh is what the setters themselves do.
 */
package com.cmcm.gl.engine.c3dengine.tween.child;

import android.os.SystemClock;

import com.cmcm.gl.engine.c3dengine.particle.ParticleItem;
import com.cmcm.gl.engine.c3dengine.tween.EasingMethod;
import com.cmcm.gl.engine.c3dengine.tween.Tween;
import com.cmcm.gl.engine.c3dengine.tween.TweenParam;

public class ParticleTweenChild extends TweenChild {
	
	private TweenParam tweenParam;
	
	private ParticleItem target;
	private int totalTime;
	private long startTime;
	private long currentTime;
	

	private float sourceX;
	private float sourceY;
	private float sourceZ;
	private float sourceRX;
	private float sourceRY;
	private float sourceRZ;
	private float sourceSX;
	private float sourceSY;
	private float sourceSZ;
	private float sourceALPHA;
	
	private EasingMethod ease;
	
	private Runnable timeoutRunnable;
	
	
	public ParticleTweenChild(ParticleItem target, int totalTimeInMillis, TweenParam tweenParam) {
		tweenParam.setTarget(target);
		target.setTweenChild(this);
		this.target = target;
		totalTime = totalTimeInMillis;
		this.tweenParam = tweenParam;
		ease = this.tweenParam.getEase();
		updateSourceValue();
	}
	
	public TweenParam getTweenParam(){
		return tweenParam;
	}
	
	/**
	 * Reads only flagged properties. Calling it again makes the tween start from the item's
	 * current values.
	 */
	public void updateSourceValue(){
		if (tweenParam.tweenX) { sourceX = target.getPositionX(); }
		if (tweenParam.tweenY) { sourceY = target.getPositionY(); }
		if (tweenParam.tweenZ) { sourceZ = target.getPositionZ(); }
		if (tweenParam.tweenRX) { sourceRX = target.getRotationX(); }
		if (tweenParam.tweenRY) { sourceRY = target.getRotationY(); }
		if (tweenParam.tweenRZ) { sourceRZ = target.getRotationZ(); }
		if (tweenParam.tweenSX) { sourceSX = target.getScaleX(); }
		if (tweenParam.tweenSY) { sourceSY = target.getScaleY(); }
		if (tweenParam.tweenSZ) { sourceSZ = target.getScaleZ(); }
		if (tweenParam.tweenALPHA) { sourceALPHA = target.alpha(); }
	}
	
	
	public void onStep() {
		
		// A paused child exits here without reading the clock, so currentTime keeps its last
		// value.
		if (command!=COMMAND_NONE && command!=COMMAND_RESUME){
			return;
		}
		//make resume from pause;
		
		if (command==COMMAND_RESUME){
			// Continues from the frozen elapsed time: 400 ms elapsed and a resume at uptime 5000
			// give startTime 4600.
			startTime = SystemClock.uptimeMillis() - currentTime;
			command = COMMAND_NONE;
		}
		
		// first run init
		if (startTime == 0) {
			startTime = SystemClock.uptimeMillis();
			
			tweenParam.onStart();
		}
		
		currentTime = (int)(SystemClock.uptimeMillis() - startTime);
		
		// if current time is big than total time release it
		if (currentTime >= totalTime) {

			currentTime = totalTime;
			Tween.removeListener(this);
			// Exactly 1.0 is applied so the item lands on the end values regardless of easing.
			updateObjectParams(1.0f);
			tweenParam.onProgress(1.0f);
			
			tweenParam.onUpdate(1.0f);
			target.setTweenChild(null);
			tweenParam.onComplete();
			
	        if (tweenParam.getCompleteRunnable()!=null){
	        	tweenParam.getCompleteRunnable().run();
	        }
	        
	        	        
		} else {			
			// get precent
			float precent = ((float) currentTime / (float) totalTime);
			// The linear fraction goes to onProgress, and the eased one goes to the item and
			// onUpdate.
			float realPercent = ease.Calculate(precent);
			
			// update object
			updateObjectParams(realPercent);		

			tweenParam.onProgress(precent);
			
			tweenParam.onUpdate(realPercent);
			
			}
		}

	
	private void updateObjectParams(float param) {
		// start + (end − start) × fraction: x from 10 to 30 at an eased 0.25 gives 15.
		if (tweenParam.tweenX) { target.setPositionX(sourceX + ((tweenParam.x - sourceX) * param)); }
		if (tweenParam.tweenY) { target.setPositionY( sourceY + ((tweenParam.y - sourceY) * param)); }
		if (tweenParam.tweenZ) { target.setPositionZ( sourceZ + ((tweenParam.z - sourceZ) * param)); }
			
		if (tweenParam.tweenRX) { target.setRotationX(sourceRX + ((tweenParam.rx - sourceRX) * param));	}
		if (tweenParam.tweenRY) { target.setRotationY(sourceRY + ((tweenParam.ry - sourceRY) * param)); }
		if (tweenParam.tweenRZ) { target.setRotationZ(sourceRZ + ((tweenParam.rz - sourceRZ) * param)); }
		
	
		
		if (tweenParam.tweenSX) { target.setScaleX(sourceSX + ((tweenParam.sx - sourceSX) * param)); }
		if (tweenParam.tweenSY) { target.setScaleY(sourceSY + ((tweenParam.sy - sourceSY) * param)); }
		if (tweenParam.tweenSZ) { target.setScaleZ(sourceSZ + ((tweenParam.sz - sourceSZ) * param)); }
		if (tweenParam.tweenALPHA) {
			// The int end alpha is blended in float: 0 to 255 at 0.5 gives 127.5.
			target.alpha(sourceALPHA + ((tweenParam.alpha - sourceALPHA) * param));
		}
	}
	
	
	public void setTimeoutRunnable(Runnable runnable){
		this.timeoutRunnable = runnable;
	}
	
	
	public Runnable getTimeoutRunnable(){
		return this.timeoutRunnable;
	}
	
	@Override
	public void onPause() {
		command = COMMAND_PAUSE;
	}
	@Override
	public void onResume() {
		command = COMMAND_RESUME;	
	}
}
