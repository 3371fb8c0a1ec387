/*
 * Wraps one GL framebuffer object whose color attachment is a texture of the given size and whose
 * depth and stencil attachments are renderbuffers borrowed from the shared BufferCache. The
 * constructor creates the texture and framebuffer, obtains size-matched renderbuffers, attaches
 * all three and checks completeness, throwing with a diagnostic log if the framebuffer is
 * incomplete. release undoes these steps, and a static counter tracks live elements.
 * FrameBufferManager.init must have run first, because the constructor reads its buffer cache.
 */
package com.cmcm.gl.engine.buffer;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.vos.TextureElement;

public class FrameBufferElement {

    private final static String TAG_FRAME_BUFFER_ELEMENT = "FrameBufferElement";

    /**
     * Estimated bytes at four per pixel, e.g. 256x128 gives 131072; the manager adds and subtracts
     * this value in its memory tally.
     */
    private int size;
    private int width;
    private int height;

    private int frameBufferId;

    private TextureElement texture;

    /**
     * Incremented only when a constructor finishes and decremented by release, so it counts live
     * elements; the manager log prints it as rfbe.
     */
    private static int sElementCount = 0;
    public static int getTotalElementCount(){
        return sElementCount;
    }

    private BufferCache.CacheItem bufferCache;


    public FrameBufferElement(int width, int height){
        this.width = width;
        this.height = height;
        this.size = width * height * 4;//RGBA;


        ShaderUtils.debugCheckGlError(TAG_FRAME_BUFFER_ELEMENT);

        this.texture = TextureManager.createTexture(width, height);

        ShaderUtils.debugCheckGlError(TAG_FRAME_BUFFER_ELEMENT, width, height);

        int[] buffer = new int[1];
        GLES20.glGenFramebuffers(1, buffer, 0);
        this.frameBufferId  = buffer[0];

        ShaderUtils.debugCheckGlError(TAG_FRAME_BUFFER_ELEMENT, width, height);

        // Registers this element as a user of the shared renderbuffers; an existing item of the
        // same size may be returned, with no new allocation.
        bufferCache = FrameBufferManager.getBufferCache().getBuffer(this);

        //Attach color texture and depth/stencil render buffers
        ShaderUtils.checkGlError(TAG_FRAME_BUFFER_ELEMENT);

        // The framebuffer stays bound through attachment and the status check; it is reset to 0
        // only when the framebuffer is complete.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                                        GLES20.GL_TEXTURE_2D, getTextureId(), 0);

        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                        GLES20.GL_RENDERBUFFER, bufferCache.depthId);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT,
                        GLES20.GL_RENDERBUFFER, bufferCache.stencilId);


        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // The exception message carries this element's ids, its renderbuffer details and the
            // whole manager state.
            String log = "FrameBuffer create faild :" + status + "  width:" + width() + "  height:" + height() + " id:" + getFrameBufferId() + " texture:" + getTextureId() + "\n";
            log += "bufferCacheDetail:" + getLog() + "\n";
            log += "frameBufferDetail:" + FrameBufferManager.log() + "\n";
            ShaderUtils.checkGlError(log);

            throw new RuntimeException(log);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        ShaderUtils.checkGlError(TAG_FRAME_BUFFER_ELEMENT, bufferCache.depthId, bufferCache.stencilId);

        sElementCount++;

    }

    public String getLog(){
        String log = "";
        if(bufferCache != null){
            log += "depthId:" + bufferCache.depthId + "  stencilId:" + bufferCache.stencilId + " width:" + bufferCache.width + " height:"
                    + bufferCache.height;
        }

        return log;
    }

    public int getFrameBufferId(){
        return frameBufferId;
    }

    public int getTextureId(){
        return texture.getId();
    }

    public int size(){
        return size;
    }

    public int width(){
        return width;
    }

    public int height(){
        return height;
    }

    /**
     * Does nothing once bufferCache is null, so a repeated call neither deletes twice nor
     * decrements the counter twice. The shared renderbuffers are deleted only if this was their
     * last user.
     */
    public void release(){
        if(bufferCache != null){
            ShaderUtils.debugCheckGlError(TAG_FRAME_BUFFER_ELEMENT);
            FrameBufferManager.getBufferCache().releaseBuffer(bufferCache, this);
            ShaderUtils.debugCheckGlError(TAG_FRAME_BUFFER_ELEMENT);

            int[] deleteFrames = {
                    frameBufferId,
            };
            GLES20.glDeleteFramebuffers(1, deleteFrames, 0);
            ShaderUtils.debugCheckGlError(TAG_FRAME_BUFFER_ELEMENT, width, height);

            TextureManager.deleteTexture(texture);
            ShaderUtils.debugCheckGlError(TAG_FRAME_BUFFER_ELEMENT, width, height);


            // After this, getTextureId must not be called, since texture is null.
            bufferCache = null;
            frameBufferId = 0;
            texture = null;

            sElementCount--;
        }
    }

}
