/*
 * Keeps a view's recorded drawing commands and drawing properties in two copies: a staging copy
 * that setters and recording write to, and an active copy that preparation reads. start() hands
 * out a recording canvas, and end() turns what it recorded into the staging display list.
 * prepareTree() (or prepareTreeImplForCache()) then promotes the staging list and properties to
 * active and walks the active commands, calling prepareDraw on each one. Child nodes are counted
 * by how many active parent lists reference them, and their hardware resources are destroyed when
 * that count reaches zero. getMatrix() lazily builds the view's 2D transform from the staging
 * layout, pivot, rotation and scale.
 */
package com.cmcm.gl.engine.view;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cmcm.gl.engine.command.context.RenderNodeContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.matrix.MatrixUtils;
import com.cmcm.gl.engine.snapshot.Snapshot;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.cmcm.gl.view.HardwareCanvas;
import com.cmcm.gl.view.callbacks.HardwareDrawCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class to represent the render output ("display list") of a view.
 * A RenderNode holds an output display list, as well as a set of
 * properties that affect the final draw (most importantly,the transformation
 * matrix).
 */
public class RenderNode {

    /**
     * Active properties read during preparation; they are refreshed from mStagingProperties by
     * copyFrom whenever the staging copy has needSync set.
     */
    protected RenderProperties mProperties;
    protected RenderProperties mStagingProperties;
    /**
     * Created with this node; end() notifies it of each new display list, and it receives the
     * Snapshot captured when a subtree is cached.
     */
    protected RenderBuffer renderBuffer;
    private String mName;
    private GLView mOwningView;
    /**
     * Display list produced by end() that has not yet been promoted; mNeedsDisplayListDataSync
     * stays true until pushStagingDisplayListChanges() moves it into mDisplayListData.
     */
    private DisplayList mStagingDisplayListData;
    private boolean mNeedsDisplayListDataSync = false;
    /**
     * Set by end() and cleared by destroyDisplayListData(), so a node that has never finished a
     * recording reports invalid.
     */
    private boolean mValid;
    /**
     * Cached 2D form of the local transform; it is rebuilt by getMatrix() only while
     * mNeedUpdateLocalMatrix is set, which the layout, rotation, scale and pivot setters raise.
     */
    private Matrix mMatrix = new Matrix();
    private boolean mNeedUpdateLocalMatrix = false;
    private boolean mProjectionReceiver = false;
    /**
     * Counts references to this node from parents' active display lists, one per referencing
     * command; decParentRefCount() frees hardware resources when it falls to zero or below.
     */
    private int mParentCount = 0;
    /**
     * Set only by finalize() and reported in the exception thrown by setLeftTopRightBottom() when
     * the staging properties are gone.
     */
    private boolean isRecycleByFinalize = false;
    public static final int FLAG_CLIP_CHILDREN = 0x1;
    /**
     * Scratch lists shared by every node for computeOrdering(); they are emptied at the end of
     * each call, so two orderings must never run at the same time.
     */
    private static ArrayList<DisplayListOrderItem> sOrderItemList = new
            ArrayList<DisplayListOrderItem>();
    private static ArrayList<Integer> sOrderIndexList = new
            ArrayList<Integer>();
    private static DisplayListComparator sOrderComparator =
            new DisplayListComparator();
    /**
     * Static scratch buffers for getMatrix(): 16 floats hold a 4x4 matrix in the
     * android.opengl.Matrix layout, and the 32-float buffer is workspace handed to
     * MatrixUtils.glRotatef.
     */
    static float[] mTempMatrix = new float[16];
    static float[] mTempMatrix2 = new float[32];
    /**
     * The display list currently in use; the staging one replaces it on sync.
     */
    private DisplayList mDisplayListData;

    /**
     * Creates a new render node used for rendering into display lists.
     *
     * @param name The name of the RenderNode
     */
    private RenderNode(String name, GLView owningView) {

        mOwningView = owningView;
        mName = name;
        mProperties = new RenderProperties();
        mStagingProperties = new RenderProperties();
        renderBuffer = new RenderBuffer(this);

    }

    public static RenderNode create(String name, GLView owningView) {
        return new RenderNode(name, owningView);
    }

    /**
     * After this call both property objects and mMatrix are null, so setters, getters and
     * getMatrix() throw NullPointerException; the node must not be used again. Both display lists
     * are recycled here without adjusting child reference counts.
     */
    public void recycle() {
        mParentCount = 0;
        if (mProperties != null) {
            mProperties.reset();
            mProperties = null;
        }
        if (mStagingProperties != null) {
            mStagingProperties.reset();
            mStagingProperties = null;
        }
        renderBuffer.recycle();
        mName = "";
        mOwningView = null;
        if (mDisplayListData != null) {
            mDisplayListData.recycle();
            mDisplayListData = null;
        }
        if (mStagingDisplayListData != null) {
            mStagingDisplayListData.recycle();
            mStagingDisplayListData = null;
        }

        mMatrix = null;
    }

    /**
     * @return The user-assigned name of this render node
     */
    public String getName() {
        return mName;
    }

    public RenderBuffer getRenderBuffer() {
        return renderBuffer;
    }

    public GLView getOwningView() {
        return mOwningView;
    }

    /**
     * Starts recording a display list for the render node. All
     * operations performed on the returned canvas are recorded and
     * stored in this display list.
     *
     * @param width  The width of this render node
     * @param height The height of this render node
     * @return A canvas to record drawing operations.
     * @see #end(HardwareCanvas)
     */
    public HardwareCanvas start(int width, int height) {
        // needSync is raised so the next prepare copies the staging properties even when no
        // property setter ran.
        final HardwareCanvas canvas = GLES20RecordingCanvas.obtain(this);
        mStagingProperties.needSync = true;
        ((GLES20RecordingCanvas) canvas).setViewport(width, height);
        // The canvas is primed before it is returned, so every command the caller issues lands
        // between this call and onPostDraw() in end().
        canvas.onPreDraw(null);
        return canvas;
    }

    /**
     * Ends the recording for this display list. A display list cannot be
     * replayed if the recording is not finished.
     *
     * @param endCanvas The canvas previously obtained from
     *                  {@link #start(int, int)}
     * @see #start(int, int)
     */
    public void end(HardwareCanvas endCanvas) {
        // Only a GLES20RecordingCanvas can be finished, because finishRecording() and the viewport
        // belong to that class.
        if (!(endCanvas instanceof GLES20RecordingCanvas)) {
            throw new IllegalArgumentException("Passed an invalid canvas to end!");
        }

        GLES20RecordingCanvas canvas = (GLES20RecordingCanvas) endCanvas;
        canvas.onPostDraw();
        // The list must be taken out before canvas.recycle() below returns the canvas to its pool;
        // it replaces any staging list that was never promoted, and that list is recycled.
        DisplayList displayList = canvas.finishRecording();
        setStagingDisplayList(displayList);
        renderBuffer.onDisplayListChanged();
        canvas.recycle();

        // The node counts as valid only once a recording has been completed, not when start() is
        // called.
        mValid = true;
    }

    /**
     * Called from pushStagingDisplayListChanges() once for each command in a newly promoted list
     * that references this node.
     */
    private void incParentRefCount() {
        mParentCount++;
    }

    /**
     * Called when a parent drops a list that referenced this node; a node that is referenced twice
     * by one list is decremented twice.
     */
    private void decParentRefCount() {
        mParentCount--;
        if (mParentCount <= 0) {
            destroyHardwareResources();
        }
    }

    /**
     * Recurses depth-first through every child node referenced by the active list. The active list
     * itself is deleted only when a staging list is waiting to replace it, so a node with nothing
     * pending keeps its last list and can still draw it.
     */
    public final void destroyHardwareResources() {

        if (mDisplayListData != null) {
            for (int i = 0; i < mDisplayListData.size(); i++) {
                RenderCommand item = mDisplayListData.get(i);
                if (item.context instanceof RenderNodeContext) {
                    RenderNodeContext context = (RenderNodeContext) item.context;
                    if (context.renderNode != null) {
                        context.renderNode.destroyHardwareResources();
                    }
                }
            }
            if (mNeedsDisplayListDataSync) {
                deleteDisplayListData();
            }

        }
    }

    /**
     * A null list is accepted (see destroyDisplayListData()); promoting it clears the active list
     * at the next prepare.
     */
    private void setStagingDisplayList(DisplayList displayList) {
        mNeedsDisplayListDataSync = true;
        if (mStagingDisplayListData != null) {
            mStagingDisplayListData.recycle();
        }
        mStagingDisplayListData = displayList;
    }

    public DisplayList getDisplayListData() {
        return mDisplayListData;
    }

    public DisplayList getStagingDisplayListData() {
        return mStagingDisplayListData;
    }

    public RenderProperties getRenderProperties() {
        return mProperties;
    }

    public RenderProperties getStagingRenderProperties() {
        return mStagingProperties;
    }

    /**
     * Entry point for a root node; a null parent is passed down to DisplayList.prepareDraw.
     */
    public void prepareTree() {
        prepareTreeImpl(null);
    }

    /**
     * The display list is synced before the properties because pushStagingPropertiesChanges()
     * sizes the matrix from mDisplayListData's width and height, which must already be the new
     * list's.
     */
    public void prepareTreeImpl(RenderProperties parentRenderProperties) {
        pushStagingDisplayListChanges();
        pushStagingPropertiesChanges();
        prepareSubTree(mDisplayListData, parentRenderProperties);
    }

    /**
     * Same sequence for rendering into a cache, except that alpha is forced to 1 and the
     * properties handed to children are marked with tempMatrixChanged.
     */
    public void prepareTreeImplForCache(RenderProperties parentRenderProperties) {
        pushStagingDisplayListChanges();
        pushStagingPropertiesChangesForCache();
        prepareSubTreeForCache(mDisplayListData, parentRenderProperties);
    }


    /**
     * Returns early when there is no list, when the list falls outside the draw area, or when it
     * reports nothing to draw; in those cases the children are not prepared during this pass.
     */
    private void prepareSubTree(DisplayList tree, RenderProperties parentRenderProperties) {
        if (tree == null) {
            return;
        }
        tree.prepareDraw(parentRenderProperties);

        if (!tree.intersectDrawArae() || !tree.needDraw()) {
            return;
        }

        // Reordering writes into the active list itself, so the new order persists into later
        // passes until another list is promoted.
        if (getOwningView() != null && getOwningView() instanceof GLViewGroup) {
            GLViewGroup group = (GLViewGroup) getOwningView();
            if (group.getRendererOrderStatus()) {
                computeOrdering(tree);
            }
        }

        RenderProperties renderProperties = null;
        // A cached subtree is prepared against FBO-sized properties built from the list's own
        // width and height; otherwise children are prepared against this node's active properties.
        if (tree.cacheRenderer()) {
            renderProperties = DisplayList.getFBORenderProperties(tree.getWidth(), tree.getHeight());
        } else {
            renderProperties = mProperties;
        }
        // Push and pop bracket the children's preparation, so every Snapshot state they record is
        // captured and handed to renderBuffer; the two calls must stay paired.
        if (tree.cacheRenderer()) {
            Snapshot.push();
        }
        for (int i = 0; i < tree.size(); i++) {
            RenderCommand item = tree.get(i);
            item.renderable.prepareDraw(0, item.context, renderProperties);
        }
        if (tree.cacheRenderer()) {
            Snapshot snapshot = Snapshot.pop();
            renderBuffer.setSnapshot(snapshot);
        }
    }

    /**
     * Mirrors prepareSubTree() except that tempMatrixChanged is forced on the properties passed to
     * children.
     */
    private void prepareSubTreeForCache(DisplayList tree, RenderProperties parentRenderProperties) {
        if (tree == null) {
            return;
        }
        tree.prepareDraw(parentRenderProperties);

        if (!tree.intersectDrawArae() || !tree.needDraw()) {
            return;
        }
        if (getOwningView() != null && getOwningView() instanceof GLViewGroup) {
            GLViewGroup group = (GLViewGroup) getOwningView();
            if (group.getRendererOrderStatus()) {
                computeOrdering(tree);
            }
        }

        RenderProperties renderProperties = null;
        if (tree.cacheRenderer()) {
            renderProperties = DisplayList.getFBORenderProperties(tree.getWidth(), tree.getHeight());
        } else {
            renderProperties = mProperties;
        }
        // Set on whichever properties the children receive, including the FBO properties, so that
        // every child sees its parent's matrix as changed during the cache pass.
        renderProperties.tempMatrixChanged = true;
        if (tree.cacheRenderer()) {
            Snapshot.push();
        }
        for (int i = 0; i < tree.size(); i++) {
            RenderCommand item = tree.get(i);
            item.renderable.prepareDraw(0, item.context, renderProperties);
        }
        if (tree.cacheRenderer()) {
            Snapshot snapshot = Snapshot.pop();
            renderBuffer.setSnapshot(snapshot);
        }
    }

    /**
     * Only commands that carry a RenderNodeContext with an owning view are moved; other commands
     * keep their slots. The movable ones are sorted by their views' getOrderZ() in descending
     * order and written back into the same slots. Example: [A(z=1), text, B(z=3)] gives slots
     * [0,2] and the sorted order [B,A], so the result is [B, text, A]. Collections.sort is stable,
     * so commands with equal values keep their relative order.
     */
    private void computeOrdering(DisplayList tree) {
        int size = tree.size();
        for (int i = 0; i < size; i++) {

            RenderCommand item = tree.get(i);
            if (!(item.context instanceof RenderNodeContext)) {
                continue;
            }
            RenderNodeContext renderNodeContext = (RenderNodeContext) item.context;
            if (renderNodeContext.renderNode == null || renderNodeContext.renderNode.getOwningView() == null) {
                continue;
            }
            // Items come from a pool and are released once their command has been written back, so
            // a call allocates nothing when the pool has enough items.
            DisplayListOrderItem orderItem = DisplayListOrderItem.acquire();
            orderItem.command = item;
            orderItem.orderZ = renderNodeContext.renderNode.getOwningView().getOrderZ();
            sOrderItemList.add(orderItem);
            sOrderIndexList.add(i);

        }
        // This list is sorted while sOrderIndexList keeps the original ascending slot order; entry
        // i of each list are paired when the commands are written back.
        Collections.sort(sOrderItemList, sOrderComparator);

        size = sOrderIndexList.size();
        for (int i = 0; i < size; i++) {
            int index = sOrderIndexList.get(i);
            DisplayListOrderItem orderItem = sOrderItemList.get(i);
            tree.set(index, orderItem.command);
            DisplayListOrderItem.release(orderItem);
        }
        sOrderItemList.clear();
        sOrderIndexList.clear();
    }


    /**
     * Children of the new list are incremented before deleteDisplayListData() decrements the
     * children of the old list. A child present in both lists therefore goes from 1 to 2 and back
     * to 1, and it never reaches zero and loses its resources.
     */
    private void pushStagingDisplayListChanges() {
        if (mNeedsDisplayListDataSync) {
            mNeedsDisplayListDataSync = false;
            // Child nodes referenced by the new display list gain a parent reference
            if (mStagingDisplayListData != null) {

                for (int i = 0; i < mStagingDisplayListData.size(); i++) {
                    RenderCommand item = mStagingDisplayListData.get(i);
                    if (item.context instanceof RenderNodeContext) {
                        RenderNodeContext context = (RenderNodeContext) item.context;
                        if (context.renderNode != null) {
                            context.renderNode.incParentRefCount();
                        }
                    }

                }

            }
            deleteDisplayListData();
            mDisplayListData = mStagingDisplayListData;
            // Ownership passes to the active field; the staging field is cleared so that recycle()
            // and finalize() do not release the same list twice.
            mStagingDisplayListData = null;
        }
    }

    /**
     * Runs every pass; tempMatrixChanged is reset first, and the staging values are copied only
     * when a change is pending.
     */
    private void pushStagingPropertiesChangesForCache() {
        mProperties.tempMatrixChanged = false;
        if (mStagingProperties.needSync) {

            mProperties.copyFrom(mStagingProperties);
            // Overrides the copied alpha, so a cached rendering is always drawn fully opaque
            // regardless of the view's alpha.
            mProperties.alpha = 1;
            // When there is no active list yet, needUpdateMatrix stays set and the matrix is built
            // on a later sync that has a list to size it from.
            if (mDisplayListData != null && mStagingProperties.needUpdateMatrix) {
                mProperties.updateSelfMatrixForCache(mDisplayListData.getWidth(),
                        mDisplayListData.getHeight());
                mStagingProperties.needUpdateMatrix = false;
            }
            mStagingProperties.needSync = false;
        }
    }

    private void pushStagingPropertiesChanges() {
        mProperties.tempMatrixChanged = false;
        // A visibility change marks the matrix as changed for exactly one pass, even when no other
        // property changed.
        if (mStagingProperties.isViewVisibilityChanged) {
            mStagingProperties.isViewVisibilityChanged = false;
            mProperties.tempMatrixChanged = true;
        }
        if (mStagingProperties.needSync) {
            mProperties.copyFrom(mStagingProperties);
            if (mDisplayListData != null && mStagingProperties.needUpdateMatrix) {
                mProperties.updateSelfMatrix(mDisplayListData.getWidth(),
                        mDisplayListData.getHeight());
                mStagingProperties.needUpdateMatrix = false;
            }
            mStagingProperties.needSync = false;
        }

    }

    /**
     * Decrements each referenced child once per reference, which can cascade into
     * destroyHardwareResources() on children that no other list holds, and then recycles the list.
     */
    private void deleteDisplayListData() {
        if (mDisplayListData != null) {
            for (int i = 0; i < mDisplayListData.size(); i++) {
                RenderCommand item = mDisplayListData.get(i);
                if (item.context instanceof RenderNodeContext) {
                    RenderNodeContext context = (RenderNodeContext) item.context;
                    if (context.renderNode != null) {
                        context.renderNode.decParentRefCount();
                    }
                }
            }
            mDisplayListData.recycle();
            mDisplayListData = null;
        }
    }

    /**
     * The Z rotation is stored negated and getRotation() negates it again; setRotation(30) stores
     * -30 and reads back as 30.
     */
    public void setRotation(float rotationZ) {
        mStagingProperties.rotation.z = -rotationZ;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
    }

    public void setRotationX(float rotationX) {
        mStagingProperties.rotation.x = rotationX;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
    }

    public void setRotationY(float rotationY) {
        mStagingProperties.rotation.y = rotationY;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
    }

    public void setTranslationX(float translationX) {
        mStagingProperties.position.x = translationX;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
    }

    public void setTranslationY(float translationY) {
        mStagingProperties.position.y = translationY;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
    }

    public float getBlurLevel() {
        return mStagingProperties.blur;
    }

    public void setBlurLevel(float blurLevel) {
        mStagingProperties.blur = blurLevel;
        mStagingProperties.onPropertiesChanged();
    }

    public void setHardwareDrawCallback(HardwareDrawCallback callback) {
        mStagingProperties.hardwareDrawCallback = callback;
        mStagingProperties.onPropertiesChanged();
    }

    public void setFreeLayoutEnabled(boolean freeLayoutEnabled) {
        mStagingProperties.freeLayoutEnabled = freeLayoutEnabled;
        mStagingProperties.onPropertiesChanged();
    }

    public boolean isFreeLayoutEnabled() {
        return mStagingProperties.freeLayoutEnabled;
    }

    /**
     * Does nothing unless a recording has completed. Otherwise it stages a null list, so the next
     * prepare releases the active list and its child references.
     */
    public void destroyDisplayListData() {
        if (mValid) {
            setStagingDisplayList(null);
            mValid = false;
        }
    }

    public boolean isValid() {
        return mValid;
    }

    /**
     * Checks only the staging translation, rotation and scale. The pivot does not affect the
     * result because, with zero rotation and unit scale, its two translations in getMatrix()
     * cancel out.
     */
    public boolean hasIdentityMatrix() {
        if (mStagingProperties.position.x != 0 || mStagingProperties.position.y != 0
                || mStagingProperties.position.z != 0 || mStagingProperties.rotation.x != 0
                || mStagingProperties.rotation.y != 0 || mStagingProperties.rotation.z != 0
                || mStagingProperties.scale.x != 1 || mStagingProperties.scale.y != 1 ||
                mStagingProperties.scale.z != 1) {
            return false;
        }

        return true;
    }

    /**
     * 获取view 在父view坐标系 的矩阵
     */
    public void getMatrix(Matrix ret) {

        // Worked example: with left 0, right 100, top 0 and bottom 50 and no explicit pivot, the
        // pivot is (50, 25, 0). With scaleX 2, x=0 maps to 50 + 2*(0-50) = -50. Y terms are
        // negated because the GL-style matrix has y pointing up while layout y points down.
        if (mNeedUpdateLocalMatrix) {
            float matrixW = getRight() - getLeft();
            float matrixH = getBottom() - getTop();
            float pivotX = isPivotExplicitlySet() ? getPivotX() : matrixW / 2.0f;
            float pivotY = isPivotExplicitlySet() ? getPivotY() : matrixH / 2.0f;
            // When any pivot setter has run, all three staging pivot values are used, including
            // ones that were never set. Z pivot is scaled here and divided back in the last
            // translation so that the net Z offset matches the scaled pivot.
            float pivotZ = isPivotExplicitlySet() ? mStagingProperties.pivot.z : 0;
            pivotZ *= mStagingProperties.scale.z;

            android.opengl.Matrix.setIdentityM(mTempMatrix, 0);

            MatrixUtils.glTranslatef(mTempMatrix, mStagingProperties.position.x,
                    -mStagingProperties.position.y, mStagingProperties.position.z);
            MatrixUtils.glTranslatef(mTempMatrix, pivotX, -pivotY, pivotZ);
            MatrixUtils.glRotatef(mTempMatrix, mTempMatrix2, mStagingProperties.rotation);
            MatrixUtils.glScalef(mTempMatrix, mStagingProperties.scale.x,
                    mStagingProperties.scale.y, mStagingProperties.scale.z);
            MatrixUtils.glTranslatef(mTempMatrix, -pivotX, pivotY, -pivotZ / mStagingProperties.scale.z);

            // The 4x4 result is folded into the 3x3 android.graphics.Matrix before the cache flag
            // is cleared, so later calls reuse it.
            MatrixUtils.matrix4x4To3x3(mTempMatrix, mMatrix);
            mNeedUpdateLocalMatrix = false;

        }
        // The cached matrix is copied into ret, so callers may change ret without affecting the
        // cache.
        ret.set(mMatrix);
    }

    /**
     * 获取view 在父view坐标系 的逆矩阵
     */
    public void getInverseMatrix(Matrix ret) {
        getMatrix(ret);
        // android.graphics.Matrix.invert returns false for a singular matrix (for example a zero
        // scale) and leaves ret unchanged, so in that case the forward matrix is returned.
        ret.invert(ret);
    }

    public void setViewVisibilityChanged() {
        mStagingProperties.isViewVisibilityChanged = true;
    }

    /**
     * Returns true only when the type actually changes; the staging copy is flagged only in that
     * case.
     */
    public boolean setLayerType(int type) {
        boolean ret = false;
        if (mStagingProperties.layerType != type) {
            ret = true;
            mStagingProperties.layerType = type;
            mStagingProperties.onPropertiesChanged();
        }
        return ret;
    }

    public int getLayerType() {
        return mStagingProperties.layerType;
    }

    public boolean setLayerPaint(Paint paint) {
        return true;
    }

    public boolean setProjectionReceiver(boolean shouldRecieve) {
        mProjectionReceiver = shouldRecieve;
        return true;
    }

    /**
     * A null matrix clears the animation matrix. Otherwise the 3x3 values are expanded into a new
     * 4x4 array, and both property and matrix changes are flagged.
     */
    public boolean setAnimationMatrix(Matrix matrix) {

        float[] matrix4 = null;
        if (matrix != null) {
            matrix4 = new float[16];
            matrix4 = MatrixUtils.matrix3x3To4x4(matrix, matrix4);
        }
        mStagingProperties.animationMatrix = matrix4;
        mStagingProperties.onPropertiesChanged();
        mStagingProperties.onMatrixPropertiesChanged();
        return true;
    }

    public boolean setAlpha(float alpha) {
        // Only the upper bound is enforced: 1.5 is stored as 1, while values below 0 are stored as
        // given.
        if (alpha > 1) {
            alpha = 1;
        }
        mStagingProperties.alpha = alpha;
        mStagingProperties.onPropertiesChanged();

        return true;
    }

    public float getAlpha() {
        return mStagingProperties.alpha;
    }

    public boolean setHasOverlappingRendering(boolean hasOverlappingRendering) {
        return true;
    }

    public boolean hasOverlappingRendering() {
        return true;
    }

    public float getTranslationX() {

        return mStagingProperties.position.x;

    }

    public float getTranslationY() {
        return mStagingProperties.position.y;
    }

    public boolean setTranslationZ(float translationZ) {

        mStagingProperties.position.z = translationZ;
        mStagingProperties.onMatrixPropertiesChanged();
        return true;

    }

    public boolean setOrderZ(float orderZ) {

        mStagingProperties.orderZ = orderZ;
        mStagingProperties.onPropertiesChanged();
        return true;

    }

    public float getOrderZ() {

        return mStagingProperties.orderZ;

    }

    public float getTranslationZ() {
        return mStagingProperties.position.z;
    }

    public float getElevation() {
        return 0.0f;
    }

    public boolean setElevation(float lift) {
        return true;
    }

    public void output() {
    }

    public int getDebugSize() {

        return 0;
    }

    public float getRotation() {
        return -mStagingProperties.rotation.z;
    }

    public float getRotationX() {
        return mStagingProperties.rotation.x;
    }

    public float getRotationY() {
        return mStagingProperties.rotation.y;
    }

    public boolean setScaleX(float scaleX) {
        mStagingProperties.scale.x = scaleX;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;

    }

    public float getScaleX() {
        return mStagingProperties.scale.x;
    }

    public boolean setScaleY(float scaleY) {
        mStagingProperties.scale.y = scaleY;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;
    }

    public float getScaleY() {
        return mStagingProperties.scale.y;
    }

    public boolean setScaleZ(float scaleZ) {
        mStagingProperties.scale.z = scaleZ;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;
    }

    public float getScaleZ() {

        return mStagingProperties.scale.z;

    }

    /**
     * Layout getters read the staging rectangle, so they reflect setter calls that the next
     * prepare has not yet synced.
     */
    public float getLeft() {
        return mStagingProperties.layoutRect.left;
    }

    public float getTop() {
        return mStagingProperties.layoutRect.top;
    }

    public float getRight() {
        return mStagingProperties.layoutRect.right;
    }

    public float getBottom() {
        return mStagingProperties.layoutRect.bottom;
    }

    public boolean setLeft(int left) {

        mStagingProperties.layoutRect.left = left;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;

    }

    public boolean setTop(int top) {
        mStagingProperties.layoutRect.top = top;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;
    }

    public boolean setRight(int right) {

        mStagingProperties.layoutRect.right = right;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;

    }

    public boolean setBottom(int bottom) {

        mStagingProperties.layoutRect.bottom = bottom;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;

    }

    /**
     * A node whose staging properties were cleared by recycle() or finalize() fails here with an
     * explicit message rather than a NullPointerException.
     */
    public boolean setLeftTopRightBottom(int left, int top, int right, int bottom) {
        if (mStagingProperties == null) {
            throw new RuntimeException("RenderNode StagingProperties is null :" + isRecycleByFinalize);
        }
        mStagingProperties.layoutRect.left = left;
        mStagingProperties.layoutRect.top = top;
        mStagingProperties.layoutRect.right = right;
        mStagingProperties.layoutRect.bottom = bottom;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;
    }

    /**
     * Both edges move together, so the width, and therefore the default pivot, stays the same.
     */
    public boolean offsetLeftAndRight(int offset) {

        mStagingProperties.layoutRect.left += offset;
        mStagingProperties.layoutRect.right += offset;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;
    }

    public boolean offsetTopAndBottom(int offset) {

        mStagingProperties.layoutRect.top += offset;
        mStagingProperties.layoutRect.bottom += offset;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;

    }

    public boolean setClipBounds(Rect rect) {
        return true;
    }

    public boolean setClipToBounds(boolean clipToBounds) {
        return true;

    }

    public boolean setClipToOutline(boolean clipToOutline) {
        return true;
    }

    public boolean getClipToOutline() {
        return true;
    }

    public boolean setRevealClip(boolean shouldClip, float x, float y, float radius) {
        return true;
    }

    public boolean setStaticMatrix(Matrix matrix) {
        return true;
    }

    /**
     * Setting any single pivot axis switches getMatrix() from the centred default to the stored
     * values for all three axes.
     */
    public boolean setPivotX(float pivotX) {

        mStagingProperties.pivot.x = pivotX;
        mStagingProperties.pivotExplicitlySet = true;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;
    }

    public float getPivotX() {
        return mStagingProperties.pivot.x;
    }

    public boolean setPivotY(float pivotY) {

        mStagingProperties.pivot.y = pivotY;
        mStagingProperties.pivotExplicitlySet = true;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;

    }

    public float getPivotY() {
        return mStagingProperties.pivot.y;
    }

    public boolean setPivotZ(float pivotZ) {

        mStagingProperties.pivot.z = pivotZ;
        mStagingProperties.pivotExplicitlySet = true;
        mStagingProperties.onMatrixPropertiesChanged();
        mNeedUpdateLocalMatrix = true;
        return true;
    }

    public float getPivotZ() {
        return mStagingProperties.pivot.z;
    }

    public boolean isPivotExplicitlySet() {
        return mStagingProperties.isPivotExplicitlySet();
    }

    public boolean getProjectionReceiver() {
        return mProjectionReceiver;
    }

    public boolean hasShadow() {
        return false;
    }

    public boolean setProjectBackwards(boolean shouldProject) {
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Uses syncRecycle on both display lists and resets both property objects; child reference
        // counts and renderBuffer are not touched here.
        isRecycleByFinalize = true;
        if (mDisplayListData != null) {
            mDisplayListData.syncRecycle();
            mDisplayListData = null;
        }
        if (mStagingDisplayListData != null) {
            mStagingDisplayListData.syncRecycle();
            mStagingDisplayListData = null;
        }
        if (mStagingProperties != null) {
            mStagingProperties.reset();
            mStagingProperties = null;
        }
        if (mProperties != null) {
            mProperties.reset();
            mProperties = null;
        }
    }

    /**
     * Sorts in descending order, so larger orderZ values come first in the display list.
     */
    static class DisplayListComparator implements Comparator<DisplayListOrderItem> {

        @Override
        public int compare(DisplayListOrderItem lhs, DisplayListOrderItem rhs) {
            return (lhs.orderZ > rhs.orderZ) ? -1 :
                    ((lhs.orderZ < rhs.orderZ) ? 1 : 0);
        }
    }

    /**
     * Pairs a command with its sort key; instances are pooled so that reordering each frame does
     * not allocate.
     */
    static class DisplayListOrderItem {

        private static DisplayListOrderItemPool mPool = new DisplayListOrderItemPool();
        public RenderCommand command;
        public float orderZ;

        /**
         * Drops the command reference so the pooled item does not keep a display list entry
         * reachable.
         */
        public void recycle() {
            command = null;
            orderZ = 0;
        }

        public static DisplayListOrderItem acquire() {
            return mPool.acquire();
        }

        public static void release(DisplayListOrderItem item) {
            item.recycle();
            mPool.release(item);
        }

    }


    /**
     * Supplies fresh items through createElement() whenever the pool has none to hand out.
     */
    static class DisplayListOrderItemPool extends ElementPool<DisplayListOrderItem> {

        @Override
        public DisplayListOrderItem createElement() {
            return new DisplayListOrderItem();
        }
    }


}
