/*
 * Caches a render node's drawing in an offscreen framebuffer target and draws it back as a
 * texture, either plainly or through a pooled blur helper. A typical frame calls prepareBuffer to
 * size the target, checks needDraw, calls setSnapshot, brackets the node's drawing with
 * onDrawStart and onDrawEnd, and then calls drawBuffer to composite the result. The buffer, the
 * blur helper and the redraw flag are shared state across these calls, and recycle frees the first
 * two.
 */
package com.cmcm.gl.engine.view;

import android.view.View;

import com.cmcm.gl.engine.buffer.FrameBufferManager;
import com.cmcm.gl.engine.buffer.FrameBufferTarget;
import com.cmcm.gl.engine.command.assist.AssistBitmap;
import com.cmcm.gl.engine.effect.blur.BlurSpirit;
import com.cmcm.gl.engine.snapshot.Snapshot;

public class RenderBuffer {
    private RenderNode mRenderNode;
    private FrameBufferTarget mBuffer;
    private BlurSpirit mBlurSpirit;
    private Snapshot mSnapshot;
    /**
     * Set by onDisplayListChanged and cleared only in onDrawStart, so a content change forces
     * exactly one redraw into the buffer.
     */
    private boolean needUpdateFrameBuffer = false;


    public RenderBuffer(RenderNode node) {
        mRenderNode = node;
    }

    public void recycle() {
        if (mBuffer != null) {
            mBuffer.releaseAndDeleteBuffer();
            mBuffer = null;
        }

        if (mBlurSpirit != null) {
            BlurSpirit.release(mBlurSpirit);
            mBlurSpirit = null;
        }

        mRenderNode = null;
    }

    public RenderNode getRenderNode() {
        return mRenderNode;
    }

    public void setSnapshot(Snapshot snapshot) {
        mSnapshot = snapshot;
    }

    /**
     * A node is cached when it uses a hardware layer or has any nonzero blur, because blurring
     * needs its content in a texture first.
     */
    public static boolean isCacheRenderer(RenderProperties properties) {
        if (properties.layerType == View.LAYER_TYPE_HARDWARE || properties
                .blur != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the blur helper to its pool once blur is switched off, so a later blur acquires a
     * fresh helper bound to the current buffer.
     */
    public void prevDraw(RenderProperties properties) {
        if (mBlurSpirit != null && properties.blur == 0) {
            BlurSpirit.release(mBlurSpirit);
            mBlurSpirit = null;
        }
    }

    public void prepareBuffer() {
        if (mBuffer != null) {
            mBuffer.prepareBufferStart();
        }
    }

    /**
     * The existing target is reused at the same size; a size change, such as 100x50 to 120x50,
     * deletes its storage and reinitialises it at the new size.
     */
    public void prepareBuffer(int width, int height, RenderProperties properties) {
        if (mBuffer == null) {
            mBuffer = new FrameBufferTarget();
            mBuffer.init(width, height);
        } else if (mBuffer.width() != width || mBuffer.height() != height) {
            mBuffer.releaseAndDeleteBuffer();
            mBuffer.init(width, height);
        }

        Snapshot.prepareFBO(mBuffer);
    }

    /**
     * Forces a buffer update unless blur is active with a helper and a framebuffer; in that case
     * the helper decides, given the blur amount.
     */
    private boolean isUseBuffer(RenderProperties properties) {
        boolean result = true;

        if (properties.blur != 0 && mBlurSpirit != null && mBuffer.getFrameBuffer() != null) {
            boolean needUpdateFrame = mBlurSpirit.needUpdateFrame(properties.blur);
            result = needUpdateFrame;
        }

        return result;
    }

    /**
     * mBuffer must already exist from prepareBuffer. The blur helper is created lazily here and
     * bound to the current target.
     */
    public void drawBuffer(RenderProperties properties) {
        if (properties.blur != 0) {
            if (mBlurSpirit == null) {
                mBlurSpirit = BlurSpirit.acquire();
                mBlurSpirit.setFrameBufferTarget(mBuffer);
                mBlurSpirit.onFrameBufferChanged();
            }

            mBlurSpirit.blur(properties.blur);
            mBlurSpirit.draw(properties);
        } else {
            AssistBitmap.drawTexture(properties, getTextureId(), mBuffer.width(), mBuffer.height());
        }
    }


    public void onDisplayListChanged() {
        needUpdateFrameBuffer = true;
    }

    /**
     * Returns 0 while no framebuffer exists yet.
     */
    public int getTextureId() {
        return (mBuffer != null && mBuffer.getFrameBuffer() != null) ?
                mBuffer.getFrameBuffer().getTextureId() : 0;
    }

    /**
     * A redraw is needed after a content change, before any framebuffer exists, or when blur is
     * requested but no helper exists yet.
     */
    public boolean needDraw() {
        return needUpdateFrameBuffer || mBuffer == null ||
                mBuffer.getFrameBuffer() == null ||
                ((mBlurSpirit == null) && (mRenderNode.getRenderProperties().blur != 0));
    }

    /**
     * mSnapshot must have been set with setSnapshot before this call.
     */
    public void onDrawStart() {
        bindFBO();
        needUpdateFrameBuffer = false;
        mSnapshot.onDrawStart();
    }

    /**
     * The snapshot ends while the framebuffer is still bound. Clearing it means setSnapshot must
     * be called again before the next onDrawStart.
     */
    public void onDrawEnd() {
        mSnapshot.onDrawEnd();
        unbindFBO();
        mSnapshot = null;
    }

    private void bindFBO() {
        FrameBufferManager.bindFrameBuffer(mBuffer.getFrameBuffer());
    }

    private void unbindFBO() {
        FrameBufferManager.unbindFrameBufferTexture();
    }

}
