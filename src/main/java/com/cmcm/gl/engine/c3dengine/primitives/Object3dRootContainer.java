/*
 * Root of the 3D scene. It turns Android touch events into calls on the scene object under the
 * finger, and it limits how often a render is requested. onTouchEvent passes each event to a
 * GestureDetector. On down, the detector's listener converts the touch point with
 * Utils.conversionCoordinatesSG, hit-tests the scene and keeps the object it finds. Later move,
 * tap, fling, up and cancel events go to that object's mouse event listener. invalidate asks the
 * engine for one render, and dispatchDraw re-arms it.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.utils.Utils;

public class Object3dRootContainer extends Object3dContainer {

    private float mLastMotionX, mLastMotionY;
    private final int mTouchSlop;

    private final Object3dGestureDectector mObject3dGestureDectector;
    private final GestureDetector mGestureDetector;

    class Object3dGestureDectector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Reset on every down, including to null when nothing is hit, so the events of a gesture
         * that started on empty space reach no object.
         */
        public Object3d mouseTargetObject = null;
        public MotionEvent mCurrectDownEvent;

        @Override
        public void onShowPress(MotionEvent e) {
        }

        public boolean onUp(final MotionEvent event) {
            if (mouseTargetObject != null) {
                return mouseTargetObject.getMouseEventListener().onUp(event);
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A copy is kept so that each later onMove can pass the down event together with the
            // current move.
            mCurrectDownEvent = MotionEvent.obtain(e);
            float[] mouseCoordinates = Utils.conversionCoordinatesSG(e);
            mouseTargetObject = getHittingTarget(mouseCoordinates[0], mouseCoordinates[1], false);
            if (mouseTargetObject != null) {
                return mouseTargetObject.getMouseEventListener().onDown(e);
            }
            return false;
        }

        public boolean onMove(final MotionEvent event) {
            if (mouseTargetObject != null) {
                return mouseTargetObject.getMouseEventListener().onMove(mCurrectDownEvent, event);
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mouseTargetObject != null) {
                return mouseTargetObject.getMouseEventListener().onSingleTapUp(e);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (mouseTargetObject != null) {
                return mouseTargetObject.getMouseEventListener().onFling(e1, e2, velocityX, velocityY);
            }
            return false;
        }
    }

    private CEngine mCEngine;
    private boolean hasInvalidate = false;

    public Object3dRootContainer(CEngine engine) {
        this.mCEngine = engine;

        ViewConfiguration configuration = ViewConfiguration.get(CEngine.getContext());
        mTouchSlop = configuration.getScaledTouchSlop() - 100;
        mObject3dGestureDectector = new Object3dGestureDectector();
        mGestureDetector = new GestureDetector(CEngine.getContext(), mObject3dGestureDectector);
    }

    @Override
    public void dispatchDraw() {
        // Cleared before the children draw, so an invalidate made during this draw requests the
        // next frame again.
        hasInvalidate = false;
        super.dispatchDraw();
    }

    @Override
    public void invalidate() {
        if (!hasInvalidate) {
            mCEngine.requestRender();
            hasInvalidate = true;
        }
    }

    private boolean mHandleTouch = false;

    public void onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        boolean isHandler = false;
        // 检测触摸事件
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionX = event.getX();
            mLastMotionY = event.getY();
            mHandleTouch = false;
        }

        // Moves go to the target before the GestureDetector sees them, paired with the stored down
        // copy. The target itself was chosen by onDown when the detector processed the preceding
        // ACTION_DOWN.
        if (action == MotionEvent.ACTION_MOVE) {
            isHandler = mObject3dGestureDectector.onMove(event);
            // 检测滑动+触摸事件
            if (Math.abs(event.getY() - mLastMotionY) > mTouchSlop || Math.abs(event.getX() - mLastMotionX) > mTouchSlop) {
                if (isHandler && mHandleTouch) {// 要检查场景中有没给事件响应对象
                }
            }
        }

        // Every event, down included, passes through the detector, which calls the listener's
        // onDown, onSingleTapUp and onFling.
        final boolean handled = mGestureDetector.onTouchEvent(event);

        // 检测抬起 + 触摸事件
        if (action == MotionEvent.ACTION_UP) {
            // If the detector already reported the up as handled, for example a tap or fling the
            // target consumed, onUp is not called as well.
            if (!handled) {
                isHandler = mObject3dGestureDectector.onUp(event);
            }
        }

        // Cancel always reaches onUp, whatever the detector returned, so the target sees the
        // gesture end.
        if (action == MotionEvent.ACTION_CANCEL) {
            isHandler = mObject3dGestureDectector.onUp(event);
        }
    }

}
