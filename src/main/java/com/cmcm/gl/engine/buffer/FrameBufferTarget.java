/*
 * Consumer-side handle that lazily gets a framebuffer of its configured size from
 * FrameBufferManager and can lose it to another target or to cleanup. Callers run init, then
 * prepareBufferStart to stamp the current frame and time, then prepareBuffer to acquire an element
 * when needed and trigger gc. Callback is told when the element is taken away, and getFrameBuffer
 * then returns null.
 */
package com.cmcm.gl.engine.buffer;

import com.cmcm.gl.engine.renderer.GLRenderer;

public class FrameBufferTarget {

    public static interface Callback{
        void onBufferReleased();
    }

    private FrameBufferElement mBuffer;

    public int idleFrame;
    public long idleTime;

    private int mWidth;
    private int mHeight;
    private int mSize;

    private Callback mCallback;

    public void init(int width, int height){
        mWidth = width;
        mHeight = height;
        mSize = width * height * 4;
    }

    public FrameBufferElement getFrameBuffer(){
        return mBuffer;
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    public int size(){
        return mSize;
    }

    public int width(){
        return mWidth;
    }

    public int height(){
        return mHeight;
    }

    /**
     * Must come before prepareBuffer in a frame, because gc and the manager's reuse spare only
     * targets stamped with the current frame.
     */
    public void prepareBufferStart(){
        idleFrame = GLRenderer.getFrame();
        idleTime = GLRenderer.getFrameTime();
    }

    public void prepareBuffer(){
        if(mBuffer == null){
            mBuffer = FrameBufferManager.getFrameBufferElement(mWidth, mHeight);
            FrameBufferManager.onBindFrameBufferElement(this);
        }

        FrameBufferManager.gc();
    }

    public void releaseAndDeleteBuffer(){
        if(mBuffer != null){
            FrameBufferElement buffer = releaseBuffer();
            FrameBufferManager.deleteFrameBufferElement(buffer);
        }
    }

    /**
     * Detaches and returns the element without deleting it, so the caller decides whether to reuse
     * it or delete it.
     */
    public FrameBufferElement releaseBuffer(){
        FrameBufferElement buffer = mBuffer;
        mBuffer = null;
        FrameBufferManager.onUnbindFrameBufferElement(this);
        if(mCallback != null){
            mCallback.onBufferReleased();
        }
        return buffer;
    }
}
