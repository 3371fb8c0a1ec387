/*
 * A pooled list of RenderCommands recorded for one RenderNode, with per-frame preparation and
 * drawing. prepareDraw must run before applyDraw each frame: it combines the parent's properties
 * with the node's own to get the world matrix, visibility, cached-buffer use and alpha, and stores
 * the decisions in fields that applyDraw reads. Lists come only from acquire, which takes one from
 * a static pool, and go back through recycle, which also releases every command.
 */
package com.cmcm.gl.engine.view;

import android.opengl.Matrix;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.command.assist.AssistBitmap;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.gc.GCManager;
import com.cmcm.gl.engine.gc.IGCElement;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.matrix.MatrixUtils;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.view.GLView;

import java.util.ArrayList;

public class DisplayList extends ArrayList<RenderCommand> implements IGCElement
{
    private static DisplayListPool mPool = new DisplayListPool();
    private static ArrayList<DisplayListInfo> mDisplayLogInfo = new ArrayList<DisplayListInfo>();
    private boolean needDraw;
    private boolean cacheRenderer;
    private boolean intersectDrawArae;
    private int mHeight;
    private int mWidth;
    private RenderNode mRenderNode;
    /**
     * Static counter giving every acquire a fresh id, so a reused list gets a new id each time.
     */
    private static int ID_INDEX = 0;
    private int mId;

    /**
     * One shared instance, overwritten by every getFBORenderProperties call.
     */
    private static RenderProperties mFBORenderProperties = new RenderProperties();
    private boolean isRecycle = false;

    /**
     * Private so that only DisplayListPool creates lists; the counter counts allocations, not
     * reuses.
     */
    private DisplayList()
    {
        GLRendererCounter.COUNT_ELEMENT_DISPLAY++;
    }

    public boolean isRecycle()
    {
        return isRecycle;
    }

    public void setId(int id){
        mId = id;
    }

    public int getId(){
        return mId;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public RenderNode getRenderNode()
    {
        return mRenderNode;
    }

    private void setRenderNode(RenderNode renderNode)
    {
        this.mRenderNode = renderNode;
    }

    public void addOp(RenderCommand node)
    {
        this.add(node);
    }

    public void setSize(int w, int h)
    {
        this.mWidth = w;
        this.mHeight = h;
    }

    public boolean intersectDrawArae(RenderProperties parentProperties)
    {
        RenderProperties properties = mRenderNode.mProperties;
        properties.displayArea.updateDisplayRect(properties, parentProperties, mWidth, mHeight);
        return properties.displayArea.needDraw;
    }

    /**
     * Computes the world matrix as parent matrix times selfMatrix. With a parent, the work is
     * skipped when neither is marked changed and the parent is the same object as last time;
     * otherwise this node's tempMatrixChanged is set to true so its children recompute too. The
     * parent must therefore be prepared first in the same frame. A root always recomputes against
     * the scene matrix and leaves its flag false.
     */
    private void updateMatrix(RenderProperties parentProperties)
    {
        RenderProperties renderProperties = mRenderNode.mProperties;
        if (parentProperties != null)
        {
            if (parentProperties.tempMatrixChanged || renderProperties.tempMatrixChanged
                    || renderProperties.parentRnederProperties != parentProperties)
            {
                renderProperties.tempMatrixChanged = true;
            }
            else
            {
                renderProperties.tempMatrixChanged = false;
                return;
            }

            renderProperties.parentRnederProperties = parentProperties;
            float[] ML = parentProperties.matrix;
            float[] MR = renderProperties.selfMatrix;
            float[] R = renderProperties.matrix;

            Matrix.multiplyMM(R, 0, ML, 0, MR, 0);
            renderProperties.canvasScrollX = 0;
            renderProperties.canvasScrollY = 0;
            GLRendererCounter.onCalMatrix();
        }
        else
        {
            renderProperties.tempMatrixChanged = false;
            float[] ML = MatrixStack.rSceneMatrix;
            float[] R = renderProperties.matrix;
            float[] MR = renderProperties.selfMatrix;
            Matrix.multiplyMM(R, 0, ML, 0, MR, 0);
            GLRendererCounter.onCalMatrix();
        }
    }

    public boolean needDraw()
    {
        return this.needDraw;
    }

    public boolean cacheRenderer()
    {
        return this.cacheRenderer;
    }

    public boolean intersectDrawArae()
    {
        return intersectDrawArae;
    }

    /**
     * Returns whether the node intersects its drawable area. Skip-overstep and has-matrix are
     * inherited with OR, so once an ancestor sets one, every descendant has it; with skip-overstep
     * the area test is not run and the node counts as visible.
     */
    public boolean prepareDraw(RenderProperties parentProperties)
    {
        RenderProperties properties = mRenderNode.mProperties;
        properties.skipOverstepDecide = parentProperties == null ?
                properties.allowSkipOverstepDecide() :
                parentProperties.skipOverstepDecide || properties.allowSkipOverstepDecide();
        properties.hasMatrixPosition = parentProperties == null ?
                properties.hasMatrix() :
                parentProperties.hasMatrixPosition || properties.hasMatrix();
        updateMatrix(parentProperties);

        this.intersectDrawArae = properties.skipOverstepDecide ? true : intersectDrawArae(parentProperties);
        // When not visible, needDraw and cacheRenderer keep last frame's values; applyDraw ignores
        // them then because it checks intersectDrawArae first.
        if (intersectDrawArae)
        {
            needDraw = true;
            cacheRenderer = RenderBuffer.isCacheRenderer(properties);
            if (cacheRenderer)
            {
                // A cached node redraws its commands only when its buffer reports it must;
                // otherwise the existing buffer is reused.
                needDraw = mRenderNode.renderBuffer.needDraw();
                mRenderNode.renderBuffer.prepareBuffer(mWidth, mHeight, properties);
            }
            if (parentProperties != null){
                // Alpha accumulates down the tree: a parent at 0.5 and a child at 0.8 give the
                // child 0.4. A root is fixed at 1 whatever its own alpha.
                properties.calAlpha = parentProperties.calAlpha * properties.alpha;
            } else {
                properties.calAlpha = 1;
            }
        }
        return intersectDrawArae;
    }

    public void applyDraw()
    {
        applyDraw(null);
    }

    public void applyDraw(Callback callback)
    {
        mRenderNode.renderBuffer.prevDraw(mRenderNode.mProperties);

        if (intersectDrawArae)
        {
            if (cacheRenderer){
                if (needDraw)
                {
                    mRenderNode.renderBuffer.onDrawStart();
                    if (callback != null){
                        callback.onDrawTextureStart(mWidth, mHeight);
                    }
                }
            }
            // Commands are drawn in recording order; for a cached node they go into its buffer
            // between onDrawStart and onDrawEnd.
            if (needDraw){
                for (int i = 0; i < size(); i++)
                {
                    RenderCommand op = get(i);
                    op.renderable.applyDraw(0, op.context);
                }
                if (cacheRenderer){
                    if (callback != null){
                        // The complete callback runs before onDrawEnd so it can read what was just
                        // drawn into the buffer.
                        callback.onDrawTextureComplete(mWidth, mHeight);
                        mRenderNode.renderBuffer.onDrawEnd();
                        callback.onDrawTextureEnd(mWidth, mHeight);
                    }else{
                        mRenderNode.renderBuffer.onDrawEnd();
                    }
                }
            }

            // A cached node's texture is drawn on every visible frame, even when its commands were
            // not redrawn; a hardwareDrawCallback takes the texture id and size in place of the
            // normal buffer draw.
            if (cacheRenderer)
            {
                if (mRenderNode.mProperties.hardwareDrawCallback != null){
                    int texId = mRenderNode.renderBuffer.getTextureId();
                    mRenderNode.mProperties.hardwareDrawCallback.onHardwareDraw(mRenderNode.mProperties, texId, mWidth, mHeight);
                    GLRendererCounter.onDrawTexture(AssistBitmap.TAG, texId, mWidth, mHeight);
                }else{
                    mRenderNode.renderBuffer.drawBuffer(mRenderNode.mProperties);
                }
            }
        }
    }

    /**
     * Builds properties for drawing into a buffer of the given size. With screen height 1920 and
     * height 500, deltaY is 1420, the matrix is the scene matrix times a y translation of -1420,
     * and the display rect spans y 1420 to 1920. The result is valid only until the next call.
     */
    public static RenderProperties getFBORenderProperties(int width, int height)
    {
        float[] matrix = mFBORenderProperties.matrix;
        Matrix.setIdentityM(matrix, 0);

        float deltaY = Engine.getInstance().getRenderer().getRenderInfo().getScreenHeight() - height;
        MatrixUtils.glTranslatef(matrix, 0, -deltaY, 0);
        Matrix.multiplyMM(matrix, 0, MatrixStack.rSceneMatrix, 0, matrix, 0);

        mFBORenderProperties.displayArea.setDisplayRect(0, deltaY, width, deltaY + height);
        mFBORenderProperties.displayArea.displayPoint[0] = 0;
        mFBORenderProperties.displayArea.displayPoint[1] = deltaY;
        mFBORenderProperties.displayArea.globalScaleX = 1;
        mFBORenderProperties.displayArea.globalScaleY = 1;

        return mFBORenderProperties;
    }

    /**
     * Releases each command's context and returns the command to its pool before emptying the
     * list, so commands must not be used after reset.
     */
    public void reset()
    {
        for (int i = 0; i < size(); i++)
        {
            RenderCommand op = get(i);
            op.context.onContextRelease();
            RenderCommand.release(op);
        }
        this.clear();
    }

    /**
     * The isRecycle guard makes repeat calls do nothing, so the list enters the pool once.
     * Afterwards the render node is null, so the list must not be prepared or drawn until acquired
     * again.
     */
    public void recycle()
    {
        if (!isRecycle)
        {
            isRecycle = true;
            mRenderNode = null;
            reset();
            release(this);
        }
    }

    @Override
    public void onSyncRecycle()
    {
        recycle();
    }

    /**
     * Queues this list with GCManager instead of recycling now; onSyncRecycle is the hook that
     * then performs recycle.
     */
    public void syncRecycle()
    {
        GCManager.addGCElementGL(this);
    }

    /**
     * The list returned is empty, since recycle ran reset before pooling it.
     */
    public static DisplayList acquire(RenderNode renderNode)
    {
        DisplayList result = mPool.acquire();
        result.isRecycle = false;
        result.setRenderNode(renderNode);
        result.setId(DisplayList.ID_INDEX);
        DisplayList.ID_INDEX++;
        return result;
    }

    private static boolean release(DisplayList displayList)
    {
        return !mPool.release(displayList);
    }

    static class DisplayListInfo
    {
        public GLView view;
        public int id;
    }

    public static class Callback
    {
        public void onDrawTextureStart(int width, int height)
        {
        }

        public void onDrawTextureComplete(int width, int height)
        {
        }

        public void onDrawTextureEnd(int width, int height)
        {
        }
    }

    static class DisplayListPool extends ElementPool<DisplayList>
    {
        @Override
        public DisplayList createElement()
        {
            return new DisplayList();
        }
    }
}
