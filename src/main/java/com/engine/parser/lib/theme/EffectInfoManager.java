/*
 * Holds touch, click, icon-drag, wallpaper-offset and fling-mode state in one static State object,
 * so any code in the process writes it through the setters and reads it through the getters
 * without an instance. A click recorded by setClickPosition stays visible through isClicked until
 * resetClickEventState clears it. Touch down, move and up all update one shared touch position,
 * but only down and up change isTouched.
 */
package com.engine.parser.lib.theme;

public class EffectInfoManager {
    /**
     * Shared by every static accessor below; nothing replaces it, so values persist until
     * overwritten.
     */
    private static State mState = new State();
    private static State mStagingState = new State();
    
    public static boolean isClicked() {
        return mState.clickEvent.isHappend;
    }
    public static void setClickPosition(float x, float y) {
        mState.clickEvent.isHappend = true;
        mState.clickEvent.position[0] = x;
        mState.clickEvent.position[1] = y;
    }
    /**
     * Returns the live two-element array, index 0 for x and 1 for y, which the next
     * setClickPosition overwrites.
     */
    public static float[] getClickPosition() {
        return mState.clickEvent.position;
    }
    public static void resetClickEventState() {
        // Only the flag is cleared; the last position stays in the array.
        mState.clickEvent.isHappend = false;
    }

    public static boolean isIconDraging() {
        return mState.isIconDraging;
    }

    public static boolean isEffectRunning() {
        return mState.isEffectRunning;
    }

    public static boolean isTouched() {
        return mState.isTouched;
    }
    
    public static float touchX() {
        return mState.touchX;
    }
    
    public static float touchY() {
        return mState.touchY;
    }

    public static float dragIconStartX() {
        return mState.dragIconStartX;
    }
    
    public static float dragIconStartY() {
        return mState.dragIconStartY;
    }
    
    public static float dragIconCurrentX() {
        return mState.dragIconCurrentX;
    }

    public static float wallpaperOffsetX() {
        return mState.wallpaperOffsetX;
    }
    
    public static float dragIconCurrentY() {
        return mState.dragIconCurrentY;
    }

    public static int flingModeState() {
        return mState.flingModeState;
    }

    /**
     * Same name as the getter above; the boolean parameter makes this overload the setter.
     */
    public static void isIconDraging(boolean state) {
        mState.isIconDraging = state;
    }
    
    public static void isEffectRunning(boolean state) {
        mState.isEffectRunning = state;
    }

    public static void wallpaperOffsetX(float x) {
        mState.wallpaperOffsetX = x;
    }

    public static void setDragIconStartPosition(float x, float y) {
        mState.dragIconStartX = x;
        mState.dragIconStartY = y;
    }
    
    public static void setDragIconCurrentPosition(float x, float y) {
        mState.dragIconCurrentX = x;
        mState.dragIconCurrentY = y;
    }

    public static void setFlingModeState(int state) {
        mState.flingModeState = state;
    }

    /**
     * Takes int coordinates, which are widened to float, while the move and up setters take
     * floats.
     */
    public static void setTouchDown(int x, int y) {
        mState.isTouched = true;
        mState.touchX = x;
        mState.touchY = y;
    }

    /**
     * Leaves isTouched unchanged, so a move without a prior down updates the position while
     * isTouched stays false.
     */
    public static void setTouchMove(float x, float y) {
        mState.touchX = x;
        mState.touchY = y;
    }

    public static void setTouchUp(float x, float y) {
        mState.isTouched = false;
        mState.touchX = x;
        mState.touchY = y;
    }

    public static class TouchState {
        public boolean isHappend;
        public float[] position;

        public TouchState() {
            isHappend = false;
            position = new float[2];
        }
    }
    
    /**
     * Fling mode uses the four constants 0 to 3 and starts at FLING_MODE_OUT_COMPLETE, which is 0;
     * all float fields start at 0.
     */
    public static class State {
        public static final int FLING_MODE_OUT_COMPLETE = 0x00;
        public static final int FLING_MODE_OUT = 0x01;
        public static final int FLING_MODE_IN_COMPLETE = 0x02;
        public static final int FLING_MODE_IN = 0x03;

        public TouchState clickEvent;
        public boolean isIconDraging;
        public boolean isEffectRunning;
        public float wallpaperOffsetX;
        public float dragIconStartX;
        public float dragIconStartY;
        public float dragIconCurrentX;
        public float dragIconCurrentY;
        public int flingModeState;

        public float touchX;
        public float touchY;
        public boolean isTouched;

        public State() {
            clickEvent = new TouchState();
            flingModeState = FLING_MODE_OUT_COMPLETE;
            isTouched = false;
        }
    }

}
