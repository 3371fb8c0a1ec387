/*
 * Records deferred draw operations into a GLES20RecordingCanvas, to be run later on the GL side.
 * Each call acquires a RenderNodeContext and a RenderCommand, stores its per-call data in the
 * context, and pairs the command with one of two shared Renderable singletons that hold no state
 * of their own. One kind captures the current canvas translation and scale, so that its
 * prepareDraw can shift RenderProperties.matrix and the display point. The other walks a
 * RenderNode's tree in prepareDraw and replays its display list in applyDraw.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.Rect;

import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.RenderNodeContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.Renderable;
import com.cmcm.gl.engine.matrix.MatrixUtils;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.view.RenderNode;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class OpRenderNode {

    /**
     * Each recorded command shares this instance, because all per-command data arrives through the
     * context argument.
     */
    private static RRendererDisplayList rendererDisplayList = new RRendererDisplayList();
    private static RUpdateCanvasMatrix updateCanvasMatrix = new RUpdateCanvasMatrix();

    /**
     * Only renderNode is captured; drawRect and flag are not read here.
     */
    public static void draw(GLES20RecordingCanvas canvas, RenderNode renderNode, Rect drawRect, int flag) {
        RenderNodeContext context = RenderNodeContext.acquire();
        context.renderNode = renderNode;
        RenderCommand node = RenderCommand.acquire();
        node.context = context;
        node.renderable = rendererDisplayList;
        canvas.addOp(node);
    }

    public static void updateCanvasMatrix(GLES20RecordingCanvas canvas) {

        RenderNodeContext context = RenderNodeContext.acquire();
        // topIndex is the offset of the current matrix in the stack's flat array. In the 4x4
        // column-major layout, elements 12 and 13 hold the x and y translation, and elements 0 and
        // 5 hold the x and y scale.
        int index = canvas.getCanvasMatrix().topIndex;
        context.scrollX = canvas.getCanvasMatrix().matrix[index + 12];
        context.scrollY = canvas.getCanvasMatrix().matrix[index + 13];
        context.scaleX = canvas.getCanvasMatrix().matrix[index + 0];
        context.scaleY = canvas.getCanvasMatrix().matrix[index + 5];

        RenderCommand node = RenderCommand.acquire();
        node.context = context;
        node.renderable = updateCanvasMatrix;
        canvas.addOp(node);
    }

    static class RUpdateCanvasMatrix implements Renderable {

        @Override
        public void prepareDraw(int programId, RenderContext context, RenderProperties properties) {

            RenderNodeContext renderNode = (RenderNodeContext) context;
            if (properties.tempMatrixChanged || properties.canvasScrollX != renderNode.scrollX || properties.canvasScrollY != renderNode.scrollY) {
                if (!properties.tempMatrixChanged) {
                    // On the first scroll change to an untouched matrix, this undoes the scroll
                    // applied last time, and the translate below adds the new one. For example, an
                    // old scroll of 10 and a new one of 30 give a net shift of 20.
                    MatrixUtils.glTranslatef(properties.matrix, -properties.canvasScrollX, -properties.canvasScrollY, 0.0f);
                } else {
                    if (renderNode.scaleX != 1 || renderNode.scaleY != 1) {
                        MatrixUtils.glScalef(properties.matrix, renderNode.scaleX, renderNode.scaleY, renderNode.scaleY);
                    }
                }
                MatrixUtils.glTranslatef(properties.matrix, renderNode.scrollX, renderNode.scrollY, 0.0f);
                properties.canvasScrollX = renderNode.scrollX;
                properties.canvasScrollY = renderNode.scrollY;
                properties.tempMatrixChanged = true;
            }

            // This runs even when the matrix is left alone, so the display point follows every
            // recorded scroll.
            properties.displayArea.offsetDisplayPoint(renderNode.scrollX, renderNode.scrollY, properties);
        }

        @Override
        public void applyDraw(int programId, RenderContext context) {
        }
    }

    static class RRendererDisplayList implements Renderable {

        @Override
        public void prepareDraw(int programId, RenderContext context, RenderProperties properties) {
            RenderNodeContext renderNodeContext = (RenderNodeContext) context;
            renderNodeContext.renderNode.prepareTreeImpl(properties);
        }

        @Override
        public void applyDraw(int programId, RenderContext context) {
            RenderNodeContext renderNodeContext = (RenderNodeContext) context;
            // Every applied node is counted, including nodes that have no display list data.
            GLRendererCounter.COUNT_RENDERNODE++;
            if (renderNodeContext.renderNode.getDisplayListData() != null)
                renderNodeContext.renderNode.getDisplayListData().applyDraw();
        }
    }
}
