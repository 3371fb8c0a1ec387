package com.cmcm.gl.engine.snapshot;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.cmcm.gl.engine.buffer.FrameBufferTarget;
import com.cmcm.gl.engine.command.assist.AssistColorShape;
import com.cmcm.gl.engine.command.context.StandardRenderContext;
import com.cmcm.gl.engine.renderer.GLRenderer;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.texture.ITexture;
import com.cmcm.gl.engine.utils.ElementPool;

import java.util.ArrayList;

/**
 * What a (sub)tree needs on the GL thread before its commands run, gathered during the prepare
 * pass: the textures to upload and the frame buffers of its cached children. push() opens a
 * snapshot that collects them, pop() hands it back, and onDrawStart() prepares them right before
 * that (sub)tree is drawn. All calls run on the GL thread.
 */
public class Snapshot {

    private static final int DEBUG_CLIP_AREA_COLOR = 0x22ff0000;

    private static ArrayList<Snapshot> sStack;
    /**
     * Every snapshot opened in this frame, in push order.
     */
    private static ArrayList<Snapshot> sFrameSnapshots;
    private static SnapshotPool sPool;

    private final ArrayList<ITexture> mTextures = new ArrayList<ITexture>();
    private final ArrayList<FrameBufferTarget> mFrameBuffers = new ArrayList<FrameBufferTarget>();
    private final ArrayList<RectF> mClipAreas = new ArrayList<RectF>();

    public static void init() {
        sStack = new ArrayList<Snapshot>();
        sFrameSnapshots = new ArrayList<Snapshot>();
        sPool = new SnapshotPool();
    }

    /**
     * Starts a frame. The snapshots of the previous frame were drawn by now and go back to the
     * pool.
     */
    public static void start() {
        for (int i = 0; i < sFrameSnapshots.size(); i++) {
            Snapshot snapshot = sFrameSnapshots.get(i);
            snapshot.mTextures.clear();
            snapshot.mFrameBuffers.clear();
            snapshot.mClipAreas.clear();
            sPool.release(snapshot);
        }
        sFrameSnapshots.clear();
        sStack.clear();
    }

    public static void push() {
        Snapshot snapshot = sPool.acquire();
        sStack.add(snapshot);
        sFrameSnapshots.add(snapshot);
    }

    public static Snapshot pop() {
        return sStack.remove(sStack.size() - 1);
    }

    private static Snapshot top() {
        return sStack.get(sStack.size() - 1);
    }

    public static void prepareTexture(ITexture texture) {
        top().mTextures.add(texture);
    }

    public static void prepareFBO(FrameBufferTarget target) {
        top().mFrameBuffers.add(target);
    }

    /**
     * Called for each element drawn partly outside its display rect. In the clip-area debug mode
     * the visible part is outlined after the draw.
     */
    public static void clip(StandardRenderContext context) {
        GLRendererCounter.onClip();
        if (GLRendererCounter.isDebugMode()
                && GLRendererCounter.DEBUG_INFO_MODE == GLRendererCounter.DEBUG_INFO_MODE_CLIP_AREA) {
            top().mClipAreas.add(new RectF(context.clipRect));
        }
    }

    /**
     * Marks every texture and frame buffer of this frame as in use before any of them is created,
     * so that creating one (which may collect idle buffers) never takes one a later part of the
     * frame needs. The size is read on every pass: a texture may open snapshots of its own.
     */
    public static void prepareSnapshotData() {
        for (int i = 0; i < sFrameSnapshots.size(); i++) {
            Snapshot snapshot = sFrameSnapshots.get(i);
            for (int j = 0; j < snapshot.mTextures.size(); j++) {
                snapshot.mTextures.get(j).prepareTextureStart();
            }
            for (int j = 0; j < snapshot.mFrameBuffers.size(); j++) {
                snapshot.mFrameBuffers.get(j).prepareBufferStart();
            }
        }
    }

    /**
     * Limits drawing to context.clipRect, given in screen pixels from the top left; GL counts
     * rows from the bottom.
     */
    public static void enableClip(StandardRenderContext context) {
        RectF rect = context.clipRect;
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(Math.round(rect.left), Math.round(GLRenderer.sHeight - rect.bottom),
                Math.round(rect.width()), Math.round(rect.height()));
    }

    public static void disableClip() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    public void onDrawStart() {
        for (int i = 0; i < mFrameBuffers.size(); i++) {
            mFrameBuffers.get(i).prepareBuffer();
        }
        for (int i = 0; i < mTextures.size(); i++) {
            ITexture texture = mTextures.get(i);
            texture.prepareTexture();
            texture.prepareTextureEnd();
        }
    }

    public void onDrawEnd() {
        for (int i = 0; i < mClipAreas.size(); i++) {
            AssistColorShape.drawDebugRect(DEBUG_CLIP_AREA_COLOR, mClipAreas.get(i));
        }
    }

    static class SnapshotPool extends ElementPool<Snapshot> {
        @Override
        public Snapshot createElement() {
            return new Snapshot();
        }
    }
}
