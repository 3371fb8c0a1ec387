/*
 * Owns a pair of framebuffers that hold one Gaussian-blurred copy of a texture. blur compares the
 * requested sizes with the cached ones and only reallocates both buffers when something changed.
 * It then runs the two-pass blur, whose result ends in frameBuffer. destroy releases both buffers.
 * It is also the recycle path taken through onSyncRecycle.
 */
package com.cmcm.gl.engine.effect.blur;

import com.cmcm.gl.engine.buffer.FrameBufferElement;
import com.cmcm.gl.engine.gc.GCManager;
import com.cmcm.gl.engine.gc.IGCElement;
import com.cmcm.gl.engine.shader.BlurShaderManager;

public class BlurObject implements IGCElement {
    /**
     * Holds the finished blur after GaussianBlurUtils' vertical pass; frameBuffer2 only carries
     * the horizontal intermediate.
     */
    private FrameBufferElement frameBuffer;
    private FrameBufferElement frameBuffer2;
    private int texW = 0;
    private int texH = 0;
    private int blurWidth = 0;
    private int blurHeight = 0;

    //把纹理高斯模糊到FBO里
    public void blur(int textureId, int textureWidth, int textureHeight, int blurSize) {
        // Integer division: a 720×1280 texture with blurSize 20 blurs into 36×64. A blurSize of 0
        // throws ArithmeticException.
        blur(textureId, textureWidth, textureHeight, textureWidth / blurSize, textureHeight / blurSize);
    }

    //把纹理高斯模糊到FBO里
    public void blur(int textureId, int textureWidth, int textureHeight, int width, int height) {
        int nowW = textureWidth;
        int nowH = textureHeight;
        // Any change in source or target size rebuilds both buffers; equal sizes reuse them, so
        // repeated calls cost only the shader passes.
        if (texW != nowW || texH != nowH || blurWidth != width || blurHeight != height) {
            reset(textureWidth, textureHeight, width, height);
        }
        GaussianBlurUtils.blurTexture(BlurShaderManager.HBLUR, BlurShaderManager.VBLUR,
                textureId, frameBuffer, frameBuffer2, blurWidth, blurHeight);
    }

    //获取模糊后的图片纹理Id
    public int getTextureId() {
        // Returns 0 before the first blur and after destroy, since the buffer is null then.
        return frameBuffer != null ? frameBuffer.getTextureId() : 0;
    }

    public FrameBufferElement getFrameBufferElement() {
        return frameBuffer;
    }

    /**
     * Old buffers are released before new ones are allocated at blurWidth×blurHeight.
     */
    private void reset(int textureWidth, int textureHeight, int width, int height) {
        destroy();
        texW = textureWidth;
        texH = textureHeight;
        blurWidth = width;
        blurHeight = height;
        frameBuffer = new FrameBufferElement(blurWidth, blurHeight);
        frameBuffer2 = new FrameBufferElement(blurWidth, blurHeight);
    }

    public void destroy() {
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (frameBuffer2 != null) {
            frameBuffer2.release();
            frameBuffer2 = null;
        }
    }

    private int mTag = 0;

    public void setTag(int tag) {
        mTag = tag;
    }

    public int getTag() {
        return mTag;
    }

    /**
     * On finalization the object is handed to GCManager's GL list rather than released directly in
     * this method.
     */
    @Override
    protected void finalize() throws Throwable {
        GCManager.addGCElementGL(this);
    }

    @Override
    public void onSyncRecycle() {
        destroy();
    }
}
