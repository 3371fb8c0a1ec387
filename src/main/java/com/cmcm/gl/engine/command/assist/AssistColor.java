/*
 * Fills the canvas's full rectangle with one solid color through a recorded render command. draw
 * maps the rect from 0,0 to the canvas size through the top canvas matrix into a pooled context
 * and queues it with a shared renderable. That renderable does its own preparation: prepareDraw
 * combines the frame matrix and alpha with the command's own. It also picks double-sided rendering
 * when overstep checks are skipped. applyDraw then binds the COLOR shader, sets culling and draws
 * the indexed quad.
 */
package com.cmcm.gl.engine.command.assist;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.command.assist.utils.AssistUtils;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.Renderable;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.view.GLES20RecordingCanvas;

/**
 * Fills the whole canvas area with a solid color.
 */
public class AssistColor {
	public static final String TAG = "AssistColor";

	/**
	 * The context's alpha and matrix come from TextureModelRenderContext.acquire and
	 * calRectVertexMatrix, and prepareDraw later combines them with the frame's.
	 */
	public static void draw(GLES20RecordingCanvas canvas, int color) {
		TextureModelRenderContext modelRenderContext = TextureModelRenderContext.acquire();
		modelRenderContext.shader = TextureShader.COLOR;
		modelRenderContext.color.set(color);

		AssistUtils.calRectVertexMatrix(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex, modelRenderContext, 0, 0, canvas.getWidth(),
				canvas.getHeight());
		RenderCommand cmdCommand = RenderCommand.acquire();
		cmdCommand.context = modelRenderContext;
		cmdCommand.renderable = mRRendererColor;
		canvas.addOp(cmdCommand);
	}

	static class RRendererColor implements Renderable {
		@Override
		public void prepareDraw(int renderer_mode, RenderContext renderContext, RenderProperties properties) {
			TextureModelRenderContext context = (TextureModelRenderContext) renderContext;

			// multiplyMM stores lhs × rhs, so vertices are first transformed by the command's
			// matrix and then by the frame matrix. Swapping the operands changes the result
			// whenever both matrices carry rotation or scale.
			Matrix.multiplyMM(context.calMatrix, 0, properties.matrix, 0, context.matrix, 0);
			// For example, frame alpha 0.5 and command alpha 0.8 give 0.4.
			context.calAlpha = properties.calAlpha * context.alpha;

			if (properties.skipOverstepDecide) {
				// Skipping overstep checks turns culling off in applyDraw, so back-facing quads,
				// for example after a flip, still draw.
				context.calDoubleSideEnabled = true;
			} else {
				context.calDoubleSideEnabled = false;
			}

		}

		@Override
		public void applyDraw(int renderer_mode, RenderContext renderContext) {
			TextureModelRenderContext context = (TextureModelRenderContext) renderContext;

			context.shader.bind();
			// The vertex data is prepared before its buffer indices are read below.
			context.vertex.prepare();

			// Each draw with culling disabled is reported to the counter.
			if (context.calDoubleSideEnabled) {
				GLRendererCounter.onEnableDoubleSideRenderer();
				GLES20.glDisable(GLES20.GL_CULL_FACE);
			} else {
				GLES20.glEnable(GLES20.GL_CULL_FACE);
			}

			context.color.updateCalAlpha(context.calAlpha);
			context.shader.uniformColor(context.color.glCalColor);

			// upload model matrix
			GLES20.glUniformMatrix4fv(context.shader.muMVPMatrixHandle, 1, false, context.calMatrix, 0);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, context.vertex.getVertBufferIndex());
			GLES20.glEnableVertexAttribArray(context.shader.maPositionHandle);
			GLES20.glVertexAttribPointer(context.shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, context.vertex.getFaceBufferIndex());
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, context.vertex.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
			GLRendererCounter.onDrawGLElement(AssistColor.TAG, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

			GLES20.glDisableVertexAttribArray(context.shader.maPositionHandle);
			GLES20.glDisableVertexAttribArray(context.shader.maTextureHandle);
		}

	}

	/**
	 * Shared by every command recorded through draw; it holds no per-draw state.
	 */
	private static RRendererColor mRRendererColor = new RRendererColor();

}
