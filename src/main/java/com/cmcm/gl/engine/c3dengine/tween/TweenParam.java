/*
 * Describes one tween: an end value and a "drive this" flag for each transform property, the
 * easing curve, and hooks that a tween child calls while the tween runs. Each setter stores the
 * end value and raises its flag. A child therefore touches only the properties that were set, and
 * the rest stay as they are on the target. Subclasses override the empty hooks, and the runnables
 * let callers react without subclassing.
 */
package com.cmcm.gl.engine.c3dengine.tween;

public class TweenParam {
	
	private Object target;
	private Runnable mCompleteRunnable;
	private Runnable mOnKillRunnable;
	
	/**
	 * A tween child reads this once, in its constructor, so it must be set before the child is
	 * built; later changes do not reach that child.
	 */
	private EasingMethod ease;

	public boolean tweenX = false;
	public boolean tweenY = false;
	public boolean tweenZ = false;
	public boolean tweenRX = false;
	public boolean tweenRY = false;
	public boolean tweenRZ = false;
	public boolean tweenSX = false;
	public boolean tweenSY = false;
	public boolean tweenSZ = false;
	public boolean tweenALPHA = false;
	
	public float x;
	public float y;
	public float z;
	public float rx;
	public float ry;
	public float rz;
	public float sx;
	public float sy;
	public float sz;
	/**
	 * The end alpha is an int, but the children that animate alpha blend it in float.
	 */
	public int alpha;
	public int timeout;
	
	public boolean isTimeout = false;
	

	public void setTarget(Object target){
		this.target = target;
	}
	
	public Object getTarget(){
		return this.target;
	}
	
	public void onComplete(){
		
	}
	
	public void setEase(EasingMethod ease){
		this.ease = ease;
	}
	
	public EasingMethod getEase(){
		return ease;
	}
	
	/**
	 * Receives the eased fraction on each step, and exactly 1.0 on the final step.
	 */
	public void onUpdate(float precent){
		
	}
	
	/**
	 * Receives the linear time fraction before easing, for example 0.5 at 500 ms of a 1000 ms
	 * tween, and 1.0 on the final step.
	 */
	public void onProgress(float precent){
		
	}
	
	public void onStart(){
		
	}
	
	/**
	 * The overridable onKill hook runs first, then the optional kill runnable if one is set.
	 */
	protected void kill(){
		onKill();
		if (mOnKillRunnable != null){
			mOnKillRunnable.run();
		}
	}
	
	public void onKill(){	
	}
	
	public void setCompleteRunnable(Runnable runnable){
		mCompleteRunnable = runnable;
	}
	
	public void setOnKillRunnable(Runnable runnable){
		mOnKillRunnable = runnable;
	}
	
	public Runnable getCompleteRunnable(){
		return mCompleteRunnable;
	}
	
	public void setRotationX(float rx){
		tweenRX = true;
		this.rx = rx;
	}
	
	public void setRotationY(float ry){
		tweenRY = true;
		this.ry = ry;
	}
	
	public void setRotationZ(float rz){
		tweenRZ = true;
		this.rz = rz;
	}
	
	public void setX(float x){
		tweenX = true;
		this.x = x;
	}
	
	public void setY(float y){
		tweenY = true;
		this.y = y;
	}
	
	public void setZ(float z){
		tweenZ = true;
		this.z = z;
	}
	
	public void setScaleX(float sx){
		tweenSX = true;
		this.sx = sx;
	}
	
	public void setScaleY(float sy){
		tweenSY = true;
		this.sy = sy;
	}
	
	public void setScaleZ(float sz){
		tweenSZ = true;
		this.sz = sz;
	}
	
	public void setAlpha(int alpha){
		tweenALPHA = true;
		this.alpha = alpha;
	}
	
	public void setTimeout(int milliseconds){
		isTimeout = true;
		this.timeout = milliseconds;
	}

}
