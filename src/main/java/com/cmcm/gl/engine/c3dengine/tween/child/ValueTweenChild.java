/*
 * Runs a tween that changes no properties itself. It turns elapsed time into linear and eased
 * fractions and passes them to the TweenParam hooks, which a subclass overrides to apply them as
 * it likes. The TweenTarget is used only to link this child on construction and unlink it on
 * completion. Timing, pause and resume follow the same start-time and command scheme as the other
 * children.
 */
package com.cmcm.gl.engine.c3dengine.tween.child;

import android.os.SystemClock;

import com.cmcm.gl.engine.c3dengine.tween.EasingMethod;
import com.cmcm.gl.engine.c3dengine.tween.Tween;
import com.cmcm.gl.engine.c3dengine.tween.TweenParam;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;

public class ValueTweenChild extends TweenChild{

	private TweenParam tweenParam;
	private TweenTarget target;
	private int totalTime;
	private long startTime;
	private long currentTime;
	
	private EasingMethod ease;
	
	private Runnable timeoutRunnable;
	
	public ValueTweenChild(TweenTarget target, int totalTimeInMillis, TweenParam tweenParam){
		this.target = target;
		tweenParam.setTarget(target);
		target.setTweenChild(this);
		totalTime = totalTimeInMillis;
		this.tweenParam = tweenParam;
		ease = tweenParam.getEase();
		
	}
	
	@Override
	public TweenParam getTweenParam() {
		return tweenParam;
	}

	@Override
	public void onStep() {
		if (command!=COMMAND_NONE && command!=COMMAND_RESUME){
			return;
		}
		//make resume from pause;
		
		if (command==COMMAND_RESUME){
			// Rebuilds the start from the frozen elapsed time so that progress carries on after a
			// pause instead of jumping ahead.
			startTime = SystemClock.uptimeMillis() - currentTime;
			command = COMMAND_NONE;
		}
		
		// first run init
		if (startTime == 0) {
			startTime = SystemClock.uptimeMillis();
			
			
			tweenParam.onStart();
		}
		
		// Elapsed ms since the start. With totalTime 0 it already meets the end test on the first
		// step.
		currentTime = (int)(SystemClock.uptimeMillis() - startTime);
		
		// if current time is big than total time release it
		if (currentTime >= totalTime) {
			currentTime = totalTime;
			Tween.removeListener(this);
		
			// The final step reports 1.0 to both hooks so a subclass lands exactly on its end
			// value.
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
			float realPercent = ease.Calculate(precent);
		
			tweenParam.onProgress(precent);
			tweenParam.onUpdate(realPercent);
			
			}
		}

	@Override
	public void setTimeoutRunnable(Runnable runnable) {
		this.timeoutRunnable = runnable;
	}

	@Override
	public Runnable getTimeoutRunnable() {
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
