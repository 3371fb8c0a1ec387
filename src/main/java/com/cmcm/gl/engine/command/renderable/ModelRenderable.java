/*
 * Prepares one model for drawing and wraps its GL state changes. prepareDraw runs the assist
 * filter and recomputes the combined matrix only when needed. It also picks single- or
 * double-sided rendering. The other methods take a StandardRenderContext. prepareResource readies
 * the vertex data. enableRendererFaceMode turns face culling on or off from that choice. startDraw
 * and endDraw bracket the draw with clipping when the context asks for it.
 */
package com.cmcm.gl.engine.command.renderable;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.command.assist.utils.AssistElementFilter;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.StandardRenderContext;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.snapshot.Snapshot;
import com.cmcm.gl.engine.view.RenderProperties;

public class ModelRenderable implements Renderable {
    @Override
    public void prepareDraw(int renderState, RenderContext context,
            RenderProperties properties) {
        // The cast requires a StandardRenderContext; any other RenderContext throws
        // ClassCastException here.
        StandardRenderContext renderContext = (StandardRenderContext) context;
        renderContext.allowRenderer = AssistElementFilter.filteElementStart(renderContext, properties);
        if (renderContext.allowRenderer){
            boolean matrixChange = properties.tempMatrixChanged || renderContext.isMatrixChanged;
            // calMatrix = properties.matrix × context.matrix, rebuilt only when either side
            // changed since the last allowed pass.
            if (matrixChange){
                Matrix.multiplyMM(renderContext.calMatrix, 0, properties.matrix, 0, renderContext.matrix, 0);
                renderContext.isMatrixChanged = false;
                GLRendererCounter.onCalViewItemMatrix();
            }
            renderContext.onContextPrepare();
            // Views with hasMatrixPosition are drawn double-sided; enableRendererFaceMode later
            // reads this flag to toggle GL_CULL_FACE.
            if (properties.hasMatrixPosition){
                renderContext.calDoubleSideEnabled = true;
            }else{
                renderContext.calDoubleSideEnabled = false;
            }
        }else{
            // While filtered out, calMatrix is not kept current, so the flag forces a rebuild on
            // the next pass that is allowed to render.
            renderContext.isMatrixChanged = true;
        }
    }

    @Override
    public void applyDraw(int renderState, RenderContext context) {

    }

    /**
     * Vertex data is prepared before it is bound to the renderer for this context.
     */
    public void prepareResource(StandardRenderContext context) {
        context.vertex.prepare();
        context.vertex.prepareRenderer(context);
    }

    public void enableRendererFaceMode(StandardRenderContext context) {
        if (context.calDoubleSideEnabled) {
            GLRendererCounter.onEnableDoubleSideRenderer();
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        } else {
            GLES20.glEnable(GLES20.GL_CULL_FACE); // cancel double side
        }
    }

    public void startDraw(StandardRenderContext context) {
        if (context.needClip) {
            Snapshot.enableClip(context);
        }
    }

    /**
     * Must mirror startDraw with the same needClip value, otherwise clipping is left enabled or
     * disabled unmatched.
     */
    public void endDraw(StandardRenderContext context) {
        if (context.needClip) {
            Snapshot.disableClip();
        }
    }
}
