package com.cmcm.gl.engine.texture;

import android.view.View;

import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.snapshot.Snapshot;
import com.cmcm.gl.engine.view.DisplayList;
import com.cmcm.gl.engine.view.RenderNode;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.callbacks.HardwareDrawCallback;

/**
 * A view rendered into a frame buffer and used as a texture. The view's render node becomes a
 * hardware layer (layer type 2) prepared on its own, untransformed at full alpha, and its frame
 * buffer texture is handed to this texture instead of being drawn on screen. Frame buffer rows
 * run bottom-up, so it is drawn with RECT_VERTEX_OVERTURN.
 */
public class ViewTexture implements ITexture, HardwareDrawCallback {

    private RenderNode mRenderNode;
    private int mLayerType;
    private DisplayList.Callback mCallback;
    private Snapshot mSnapshot;
    private int mTextureId;

    /**
     * Takes the view's render node, recording the view first if it is dirty.
     */
    public ViewTexture(GLView view) {
        RenderNode renderNode = view.updateViewTreeDisplayList();
        mRenderNode = renderNode;
        mLayerType = renderNode.getLayerType();
        renderNode.setLayerType(View.LAYER_TYPE_HARDWARE);
        renderNode.setHardwareDrawCallback(this);
    }

    /**
     * The callback follows the next render of the view into the frame buffer.
     */
    public void setCallback(DisplayList.Callback callback) {
        mCallback = callback;
    }

    /**
     * Gives the render node its own layer type and draw back; the texture is empty afterwards.
     */
    public void recycle() {
        if (mRenderNode != null) {
            mRenderNode.setHardwareDrawCallback(null);
            mRenderNode.setLayerType(mLayerType);
            mRenderNode = null;
        }
        mCallback = null;
        mTextureId = 0;
    }

    /**
     * Prepare pass: the node's tree is prepared for its frame buffer.
     */
    @Override
    public void prepareTextureStart() {
        if (mRenderNode != null) {
            Snapshot.push();
            mRenderNode.prepareTreeImplForCache(DisplayList.getFBORenderProperties(getWidth(), getHeight()));
            mSnapshot = Snapshot.pop();
        }
    }

    /**
     * Renders the node into its frame buffer.
     */
    @Override
    public void prepareTexture() {
        RenderNode renderNode = mRenderNode;
        Snapshot snapshot = mSnapshot;
        mSnapshot = null;
        if (renderNode != null && snapshot != null && renderNode.getDisplayListData() != null) {
            snapshot.onDrawStart();
            renderNode.getDisplayListData().applyDraw(mCallback);
            snapshot.onDrawEnd();
        }
    }

    @Override
    public void prepareTextureEnd() {
    }

    @Override
    public void prepareRenderer(RenderContext context) {
    }

    @Override
    public void onHardwareDraw(RenderProperties props, int textureId, int width, int height) {
        if (mRenderNode != null) {
            mTextureId = textureId;
        }
    }

    @Override
    public int getWidth() {
        return mRenderNode == null ? 0 : (int) (mRenderNode.getRight() - mRenderNode.getLeft());
    }

    @Override
    public int getHeight() {
        return mRenderNode == null ? 0 : (int) (mRenderNode.getBottom() - mRenderNode.getTop());
    }

    @Override
    public int getID() {
        return mTextureId;
    }
}
