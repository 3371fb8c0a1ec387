/*
 * Routes work to four places: a GL event queue drained at the start of each step (onStep), an
 * after-step queue drained by onAfterStep, the UI thread, and a private background HandlerThread.
 * RenderRunnables live in a list that onStep walks every step, counting down each one's frame
 * value and dispatching it by type when it reaches zero. While a step walks that list, additions
 * and removals go into mBufferQueueList and are applied at the end of onStep, so the list is never
 * changed mid-walk.
 */
package com.cmcm.gl.engine.c3dengine.api;

import android.os.Handler;
import android.os.HandlerThread;

import com.cmcm.gl.engine.c3dengine.tween.Tween;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.vos.RenderRunnable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class CRenderMessager {
	private CEngine mEngine;
	private ArrayList<Runnable> mEventQueue;
	private ArrayList<Runnable> mAfterEventQueue;
	private Object mLocker;
	private static ArrayList<BufferItem> mBufferQueueList = new ArrayList<BufferItem>();
	private HashMap<Runnable, Runnable> glRunnableMap = new HashMap<Runnable, Runnable>();
	private boolean isStepLocked = false;
	private Vector<RenderRunnable> renderRunnableList = new Vector<RenderRunnable>();
	private HandlerThread mHandlerThread;
	private Handler mHandler;
    private final Handler mUIHandler;
	
	public CRenderMessager(CEngine engine){
		this.mEngine = engine;
		mEventQueue = new ArrayList<Runnable>();
		mAfterEventQueue = new ArrayList<Runnable>();
		mLocker = new Object();
        
		// Each messager starts its own background thread here, used by the external-thread post
		// and cancel methods.
		mHandlerThread = new HandlerThread("WidgetManager Database Operating");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
		
        // Bound to the thread that constructs the messager, which is the engine constructor's
        // thread.
        mUIHandler = new Handler();
	}
	
	public void postRenderRunnable(RenderRunnable runnable){
		synchronized(mBufferQueueList){
			// During a step the change is deferred and applied in order at the end of onStep.
			if(isStepLocked){
				mBufferQueueList.add(new BufferItem(runnable, true));
			}
			else{
				renderRunnableList.addElement(runnable);
			}
		}
		
		// Requesting a frame starts the countdown without waiting for some other redraw.
		if(runnable.autoInvalidate)
			mEngine.requestRender();
	}
	
	public void postUIThreadRunnable(Runnable runnable){
		mUIHandler.post(runnable);
	}
	
	public void postUIThreadRunnable(Runnable runnable, long time){
		mUIHandler.postDelayed(runnable, time);
	}
	
	public void postGLThreadRunnableForMouseEvent(Runnable runnable){
		postGLThreadRunnable(runnable);
	}
	
	public void postAfterGLThreadRunnable(Runnable runnable){
		if(runnable == null)
			return;
		synchronized(mLocker){
			mAfterEventQueue.add(runnable);
			mEngine.requestRender();
		}
	}
	
	/**
	 * post runnable 到GL Thread, 被放到event queue中, GL thread的step开始之前执行
	 */
	public void postGLThreadRunnable(Runnable runnable) {
		if(runnable == null)
			return;
		synchronized(mLocker){
			mEventQueue.add(runnable);
			mEngine.requestRender();
		}
	}
	
	/**
	 * delay 一段时间后postGLThreadRunnable
	 */
	public void postGLThreadRunnable(final Runnable runnable, long time){
		// The wrapper drops its map entry before enqueuing, so a cancel after the delay has
		// elapsed finds no wrapper and removes the runnable from the event queue instead.
		final Runnable tempRunnable = new Runnable(){
			public void run() {
				synchronized(glRunnableMap){
					glRunnableMap.remove(runnable);
				}
				postGLThreadRunnable(runnable);
			}
		};
		synchronized(glRunnableMap){
			// Keyed by the caller's runnable; posting the same runnable twice with delays replaces
			// the entry, so cancel removes only the later wrapper's pending callback.
			glRunnableMap.put(runnable, tempRunnable);
		}
		// The delay runs on the engine's UI handler; only when it elapses does the runnable join
		// the GL event queue.
		mEngine.getUIThreadHandler().postDelayed(tempRunnable, time);
	}
	
	public void postExternalThreadRunnable(Runnable runnable){
		mHandler.post(runnable);
	}
	
	public void postExternalThreadRunnable(Runnable runnable, long time){
		mHandler.postDelayed(runnable, time);
	}
	
	public void cancelUIRunnable(Runnable runnable){
		mUIHandler.removeCallbacks(runnable);
		// A runnable may sit on either handler: postUIThreadRunnable uses mUIHandler, while
		// delayed GL posts use the engine's handler.
		mEngine.getUIThreadHandler().removeCallbacks(runnable);
	}
	
	/**
	 * 取消post到GLThread中的runnable
	 * @param runnable 要post到GLThread中的runnable
	 */
	public void cancelGLRunnable(Runnable runnable) {
		if(runnable == null)
			return;
		
		Runnable tempRunnable;
		synchronized(glRunnableMap){
			tempRunnable = glRunnableMap.remove(runnable);
		}
		// A wrapper in the map means the delay is still pending; otherwise the runnable may
		// already be waiting in the event queue.
		if(tempRunnable != null){
			mEngine.getUIThreadHandler().removeCallbacks(tempRunnable);
		}
		else{
			synchronized(mLocker){
				mEventQueue.remove(runnable);
			}
		}
		
	}
	
	public void cancelRenderRunnable(RenderRunnable runnable){
		synchronized(mBufferQueueList){
			if(isStepLocked){
				mBufferQueueList.add(new BufferItem(runnable, false));
			}
			else{
				renderRunnableList.removeElement(runnable);
			}
		}
	}
	
	public void cancelExternalThreadRunnable(Runnable runnable){
		mHandler.removeCallbacks(runnable);
	}
	
	/**
	 * 在post进去的runnable执行完毕后执行
	 */
	public void onAfterStep() {
		isStepLocked = true;
		Runnable mEvent;
		while(true){
			synchronized(mLocker){
				if(!mAfterEventQueue.isEmpty()){
					mEvent = mAfterEventQueue.remove(0);
					// The runnable runs while mLocker is held; the lock is reentrant, so
					// after-runnables it posts join this same drain.
					mEvent.run();
				}
				else{
					break;
				}
			}
		}
		isStepLocked = false;
	}
	
	/**
	 * GL thread 中每个step被调用, 用于清空post进去的runnable
	 */
	public void onStep() {
		synchronized(mBufferQueueList){
			isStepLocked = true;
		}
		
		Runnable mEvent;
		// 调用GL Thread eventQueue 中的所有runnable
		while(true){
			synchronized(mLocker){
				if(!mEventQueue.isEmpty()){
					mEvent = mEventQueue.remove(0);
					// As in onAfterStep, runnables posted from inside a running event are run in
					// this same loop before the step continues.
					mEvent.run();
				}
				else{
					break;
				}
			}
		}

		// 调用GL Thread renderQueue中的所有runnable
		ShaderUtils.debugCheckGlError("");
		if(renderRunnableList.size()>0){
			Enumeration<RenderRunnable> num = renderRunnableList.elements();
			while (num.hasMoreElements()) { 
				RenderRunnable child = num.nextElement();
				// frame counts steps down: a value of 3 fires on the third step, and 1 or less
				// fires on the next one.
				child.frame--;
				if (child.frame < 1) {
					synchronized(mBufferQueueList){
						// Queuing a removal makes each RenderRunnable fire once; the removal is
						// applied after the walk.
						mBufferQueueList.add(new BufferItem(child, false));
					}
					// type: 0 = UI thread, 1 = GL thread, 2 = external thread
					switch(child.type){
					case 0:
						postUIThreadRunnable(child);
						break;
					case 1:
						child.run();
						break;
					case 2:
						postExternalThreadRunnable(child);
						break;
					}
				}else if(child.autoInvalidate){
					mEngine.requestRender();
				}
			}  
		}

		synchronized(mBufferQueueList){
			isStepLocked = false;
			// Buffered changes are applied in arrival order, so an add followed by a cancel of the
			// same runnable leaves it removed.
			for(int i = 0; i < mBufferQueueList.size(); i ++){
				BufferItem item = mBufferQueueList.get(i);
				if(item != null){
					if(item.isAdd)
						renderRunnableList.addElement(item.runnable);
					else
						renderRunnableList.removeElement(item.runnable);
				}
			}
			mBufferQueueList.clear();
		}
		
		ShaderUtils.debugCheckGlError("");
		// Tweens advance after all queued work for this step has run.
		Tween.onStep();
	}
	
	/**
	 * A deferred change to renderRunnableList: isAdd true adds the runnable, false removes it.
	 */
	class BufferItem{
		public BufferItem(RenderRunnable runnable, boolean isAdd){
			this.runnable = runnable;
			this.isAdd = isAdd;
		}
		public RenderRunnable runnable;
		public boolean isAdd;
	}
}
