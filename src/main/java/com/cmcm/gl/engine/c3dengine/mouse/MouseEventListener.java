/*
 * A do-nothing base for touch handling on one object: a subclass overrides only the gestures it
 * needs. A boolean method returning true reports its event as handled. The void methods only
 * notify and can't claim an event.
 */
package com.cmcm.gl.engine.c3dengine.mouse;

import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;

/**
 * Touch callbacks of one Object3d, set with Object3d.setMouseEventListener. Every method does
 * nothing by default; the boolean ones return false, meaning the event was not handled.
 */
public class MouseEventListener {

    /**
     * target is the object the touches are taken from; nothing reads it back.
     */
    public MouseEventListener(Object3d target) {
    }

    public boolean onDown(MotionEvent event) {
        return false;
    }

    public boolean onUp(MotionEvent event) {
        return false;
    }

    /**
     * down is the event that started the gesture.
     */
    public boolean onMove(MotionEvent down, MotionEvent event) {
        return false;
    }

    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Takes the same arguments as GestureDetector's onFling: the starting event, the current
     * event, and the velocities along x and y.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Takes the same arguments as GestureDetector's onScroll.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onSingleUp(MotionEvent event) {
    }

    public void onSingleTapConfirmed(MotionEvent event) {
    }

    public void onShowPress(MotionEvent event) {
    }

    public void onLongPress(MotionEvent event) {
    }

    public void onLongRelease(MotionEvent event) {
    }

    public void onDoubleTap(MotionEvent event) {
    }

    public void onPointer2Up(MotionEvent event) {
    }

    public void onPointer2Down(MotionEvent event) {
    }
}
