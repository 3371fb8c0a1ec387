/*
 * Animates an Object3d's position, rotation, scale and alpha from the values captured at
 * construction toward a TweenParam's end values, advancing once per onStep call. onStep turns
 * elapsed uptime into a linear fraction, eases it, blends each flagged property and asks the
 * object to redraw. When time runs out, or comes back negative, it unregisters from Tween, snaps
 * to the end values, unlinks itself and fires the completion hook and runnable. resetTweenTarget
 * can move a live tween to a different object. Pause and resume are stored as commands, and the
 * next onStep applies them.
 */
package com.cmcm.gl.engine.c3dengine.tween.child;

import android.os.SystemClock;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.tween.EasingMethod;
import com.cmcm.gl.engine.c3dengine.tween.Tween;
import com.cmcm.gl.engine.c3dengine.tween.TweenParam;

public class O3DTweenChild extends TweenChild {
	
	private TweenParam tweenParam;
	
	private Object3d target;
	private int totalTime = 0;
	private long startTime = 0;
	/**
	 * Zero in startTime marks a tween that has not stepped yet. currentTime keeps the last elapsed
	 * ms so that resume can continue from it.
	 */
	private long currentTime = 0;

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
	
	
	public O3DTweenChild(Object3d target, int totalTimeInMillis, TweenParam tweenParam) {
		tweenParam.setTarget(target);
		target.setTweenChild(this);
		this.target = target;
		totalTime = totalTimeInMillis;
		this.tweenParam = tweenParam;
		ease = this.tweenParam.getEase();
		updateSourceValue();
	}
	
	/**
	 * Re-links the param and the new object but does not re-capture start values or unlink the old
	 * object. The new object is driven from the old start values unless updateSourceValue is
	 * called afterward.
	 */
	public void resetTweenTarget(Object3d newTarget) {
		tweenParam.setTarget(newTarget);
		newTarget.setTweenChild(this);
		this.target = newTarget;
	}
	
	public TweenParam getTweenParam(){
		return tweenParam;
	}
	
	public void updateSourceValue(){
		if (tweenParam.tweenX) { sourceX = target.position().x; }
		if (tweenParam.tweenY) { sourceY = target.position().y; }
		if (tweenParam.tweenZ) { sourceZ = target.position().z; }
		if (tweenParam.tweenRX) { sourceRX = target.rotation().x; }
		if (tweenParam.tweenRY) { sourceRY = target.rotation().y; }
		if (tweenParam.tweenRZ) { sourceRZ = target.rotation().z; }
		if (tweenParam.tweenSX) { sourceSX = target.scale().x; }
		if (tweenParam.tweenSY) { sourceSY = target.scale().y; }
		if (tweenParam.tweenSZ) { sourceSZ = target.scale().z; }
		// Alpha is captured as a float so the blend is smooth: start 0, end 255 and an eased
		// fraction of 0.5 give 127.5.
		if (tweenParam.tweenALPHA) { sourceALPHA = target.alpha(); }
	}
	
	public void onStep() {
		
		if (command!=COMMAND_NONE && command!=COMMAND_RESUME){
			return;
		}
		//make resume from pause;
		
		if (command==COMMAND_RESUME){
			// Rebuilds the start from the frozen elapsed time: 400 ms elapsed and a resume at
			// uptime 5000 give startTime 4600.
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
		if (currentTime >= totalTime || currentTime < 0) {

			currentTime = totalTime;
			Tween.removeListener(this);
			// Writes exactly 1.0 so the object ends on the end values whatever the easing curve
			// does.
			updateObjectParams(1.0f);
			tweenParam.onProgress(1.0f);
			
			tweenParam.onUpdate(1.0f);
			target.setTweenChild(null);
			tweenParam.onComplete();
			
	        if (tweenParam.getCompleteRunnable()!=null){
	        	tweenParam.getCompleteRunnable().run();
	        }
	        
		}// else we just on the way.
			else{	
			// get precent
			float precent = ((float) currentTime / (float) totalTime);
			// The linear fraction goes to onProgress, and the eased fraction drives the object and
			// onUpdate.
			float realPercent = ease.Calculate(precent);
			
			// update object
			updateObjectParams(realPercent);		

			tweenParam.onProgress(precent);
			
			tweenParam.onUpdate(realPercent);
			// The redraw request is made only on in-progress steps; the completion branch does not
			// call it.
			target.invalidate();
			
			}
		}

	
	private void updateObjectParams(float param) {
		// start + (end − start) × fraction: x from 10 to 30 at 0.25 gives 15.
		if (tweenParam.tweenX) { target.position().x = sourceX + ((tweenParam.x - sourceX) * param); }
		if (tweenParam.tweenY) { target.position().y = sourceY + ((tweenParam.y - sourceY) * param); }
		if (tweenParam.tweenZ) { target.position().z = sourceZ + ((tweenParam.z - sourceZ) * param); }
			
		if (tweenParam.tweenRX) { target.rotation().x = sourceRX + ((tweenParam.rx - sourceRX) * param);	}
		if (tweenParam.tweenRY) { target.rotation().y = sourceRY + ((tweenParam.ry - sourceRY) * param); }
		if (tweenParam.tweenRZ) { target.rotation().z = sourceRZ + ((tweenParam.rz - sourceRZ) * param); }
		
	
		
		if (tweenParam.tweenSX) { target.scale().x = sourceSX + ((tweenParam.sx - sourceSX) * param); }
		if (tweenParam.tweenSY) { target.scale().y = sourceSY + ((tweenParam.sy - sourceSY) * param); }
		if (tweenParam.tweenSZ) { target.scale().z = sourceSZ + ((tweenParam.sz - sourceSZ) * param); }
		if (tweenParam.tweenALPHA) {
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
