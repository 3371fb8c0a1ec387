/*
 * Runs every active tween from one static registry that onStep advances each frame, requesting a
 * render while any tween is registered. to builds a child that matches the target's type and
 * registers it at once, after a delay on the GL thread, or steps it once when time is 0. While
 * onStep iterates, isTweenLocked sends additions and removals to queues that are applied after the
 * pass, so the registry is not changed mid-iteration. initEngine has to run before delayed starts
 * are posted or renders are requested.
 */
package com.cmcm.gl.engine.c3dengine.tween;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.button.ButtonItem;
import com.cmcm.gl.engine.c3dengine.particle.ParticleItem;
import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.tween.child.ButtonTweenChild;
import com.cmcm.gl.engine.c3dengine.tween.child.O3DTweenChild;
import com.cmcm.gl.engine.c3dengine.tween.child.ParticleTweenChild;
import com.cmcm.gl.engine.c3dengine.tween.child.TweenChild;
import com.cmcm.gl.engine.c3dengine.tween.child.ValueTweenChild;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;
import com.cmcm.gl.engine.c3dengine.tween.target.ValueTweenTarget;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class Tween {

    private static CEngine mCEngine;

    private static boolean isTweenLocked = false;

    private static Vector<TweenChild> mRepository = new Vector<TweenChild>();

    private static ArrayList<TweenChild> mAddQueueTweenList = new ArrayList<TweenChild>();

    private static ArrayList<TweenChild> mRemoveQueueTweenList = new ArrayList<TweenChild>();

    public static void initEngine( CEngine engine ){
        mCEngine = engine ;
    }

    /**
     * Only the registered engine clears the shared state; a call with any other engine does
     * nothing.
     */
    public static void destroy( CEngine engine ){
        if( engine == mCEngine ){
            mCEngine = null;
            mRepository.clear();
            mAddQueueTweenList.clear();
            mRemoveQueueTweenList.clear();
        }
    }

    public static void addListener(final TweenChild tweenChild) {

        if( isTweenLocked ){
            mAddQueueTweenList.add(tweenChild);
        }else{
            mRepository.addElement(tweenChild);

        }

    }

    public static void removeListener(final TweenChild tweenChild) {

        if( isTweenLocked ){
            // Marking the child killed makes the running pass skip it, though it stays in the
            // registry until the queue is drained.
            tweenChild.isKilled = true ;
            mRemoveQueueTweenList.add(tweenChild);
        }else{
            mRepository.removeElement(tweenChild);
        }


    }

    public static void onStep() {

        isTweenLocked = true ;

        if (mRepository.size() > 0) {
            Enumeration<TweenChild> num = mRepository.elements();

            while (num.hasMoreElements()) {
                TweenChild mc = num.nextElement();

                // Skips null entries and children removed earlier in this same pass.
                if (mc != null && !mc.isKilled ) {
                    mc.onStep();
                }

            }
            requestRenderOnTween();
        }

        // 释放锁
        isTweenLocked = false ;

        // 一次性添加到观察者队列
        while( !mAddQueueTweenList.isEmpty() )
        {
            TweenChild item = mAddQueueTweenList.remove(0);
            // The lock is off now, so this adds directly; the child is first stepped on the next
            // onStep.
            addListener( item );
        }

        // 一次性从观察者队列移除
        while( !mRemoveQueueTweenList.isEmpty() )
        {
            TweenChild item = mRemoveQueueTweenList.remove(0);
            removeListener( item );
        }

    }

    /**
     * Pauses every registered child in place without unregistering it, unlike
     * pauseTween(TweenTarget).
     */
    public static void pause() {

        if (mRepository.size() > 0) {
            Enumeration<TweenChild> num = mRepository.elements();

            while (num.hasMoreElements()) {
                TweenChild mc = num.nextElement();
                pauseTween(mc);
            }
            requestRenderOnTween();
        }

    }

    public static void resume() {

        if (mRepository.size() > 0) {
            Enumeration<TweenChild> num = mRepository.elements();

            while (num.hasMoreElements()) {
                TweenChild mc = num.nextElement();
                resumeTween(mc);
            }
            requestRenderOnTween();
        }

    }

    public static void to(final TweenTarget target, final int time, final TweenParam tweenParam) {

        if (target != null) {

            // The passed TweenParam itself is changed: a missing ease becomes EASE_OUT.
            if (tweenParam.getEase() == null) {
                tweenParam.setEase(Easing.EASE_OUT);
            }

            TweenChild child;

            if (target instanceof Object3d) {

                child = new O3DTweenChild((Object3d) target, time, tweenParam);

            } else if (target instanceof ValueTweenTarget) {

                child = new ValueTweenChild((ValueTweenTarget) target, time, tweenParam);

            } else if (target instanceof ButtonItem) {

                child = new ButtonTweenChild((ButtonItem) target, time, tweenParam);

            } else if (target instanceof ParticleItem) {

                child = new ParticleTweenChild((ParticleItem) target, time, tweenParam);

            } else {
                // Targets of any other type are ignored and no tween is created.
                return;
            }

            if (tweenParam.isTimeout) {
                final TweenChild child1 = child;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // Source values are re-read when the delay ends, so the tween starts from
                        // the target's state at that moment, not at the call to to.
                        if (child1 instanceof O3DTweenChild) {
                            ((O3DTweenChild) child1).updateSourceValue();

                        } else if (child1 instanceof ButtonTweenChild) {
                            ((ButtonTweenChild) child1).updateSourceValue();
                        }
                        addListener(child1);
                    }
                };

                child.setTimeoutRunnable(runnable);

                // Without an engine the runnable is stored but never posted, so the child is never
                // registered.
                if (mCEngine != null) {
                    CEngine.getRenderMessager().postGLThreadRunnable(runnable, tweenParam.timeout);
                }

            } else {

                if (time == 0) {
                    // A zero duration is applied in one immediate step and the child is never
                    // registered.
                    child.onStep();
                } else {
                    addListener(child);
                }

            }

        }

    }

    /**
     * Breaks every link to the target's current child: the registry entry, any pending delayed
     * start, the target's reference, and the parameter through kill.
     */
    public static void killTween(final TweenTarget target) {

        if (target != null) {

            TweenChild tweenChild = target.getTweenChild();

            if (tweenChild != null) {

                // 移除观察者队列
                removeListener( tweenChild);

                if (tweenChild.getTimeoutRunnable() != null) {
                    if (mCEngine != null) {
                        CEngine.getRenderMessager().cancelGLRunnable(tweenChild.getTimeoutRunnable());
                    }
                    tweenChild.setTimeoutRunnable(null);
                }

                target.setTweenChild(null);
                tweenChild.getTweenParam().kill();
            }

        }

    }

    private static void pauseTween(final TweenChild tweenChild) {

        if (tweenChild != null) {
            tweenChild.onPause();
        }

    }

    /**
     * Unlike the global pause, this also unregisters the child, so onStep stops driving it until
     * resumeTween(TweenTarget) adds it again.
     */
    public static void pauseTween(final TweenTarget target) {

        if (target != null) {

            TweenChild tweenChild = target.getTweenChild();

            if (tweenChild != null) {
                tweenChild.onPause();
                removeListener(tweenChild);
            }

        }

    }

    /**
     * Calls only onResume; the registry is left unchanged.
     */
    public static void resumeTween(final TweenChild tweenChild) {

        if (tweenChild != null) {
            tweenChild.onResume();
        }

    }

    public static void resumeTween(final TweenTarget target) {

        if (target != null) {

            TweenChild tweenChild = target.getTweenChild();

            // Only paused children are resumed and re-registered.
            if (tweenChild != null && tweenChild.command == TweenChild.COMMAND_PAUSE) {
                tweenChild.onResume();
                addListener(tweenChild);
            }

        }

    }

    private static void requestRenderOnTween() {
        if ( mCEngine != null ) {
            mCEngine.requestRender();
        }
    }

}
