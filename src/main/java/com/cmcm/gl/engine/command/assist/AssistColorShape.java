/*
 * Records rectangle fills as render commands: the whole canvas in one color, a padded rect in a
 * paint's color, or a padded rect with a gradient. Every overload queues the same ModelRenderable
 * subclass. Its applyDraw branches on the context type: gradient contexts switch to the per-vertex
 * color shader and copy the description's colors into the vertex color buffer, while plain
 * contexts upload one uniform color. The gradient overload picks a vertex layout from the
 * description before computing the quad. drawDebugRect is separate: it issues GL calls immediately
 * on the current context instead of recording.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.cmcm.gl.engine.cache.GradientCache;
import com.cmcm.gl.engine.command.assist.utils.AssistUtils;
import com.cmcm.gl.engine.command.assist.vertex.AssistVertexBuffer;
import com.cmcm.gl.engine.command.assist.vertex.StandardVertexBuffer;
import com.cmcm.gl.engine.command.context.GradientModelRenderContext;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.ModelRenderable;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.Vertices;
import com.cmcm.gl.view.GLES20RecordingCanvas;

import java.nio.Buffer;

/**
 * Draws rectangles filled with a solid color or a gradient.
 */
public class AssistColorShape {
	public static final String TAG = "AssistColorShape";

	/**
	 * Same recording as AssistColor.draw, but replayed through this file's ModelRenderable-based
	 * renderer.
	 */
	public static void draw(GLES20RecordingCanvas canvas, int color) {
		TextureModelRenderContext modelRenderContext = TextureModelRenderContext.acquire();
		modelRenderContext.shader = TextureShader.COLOR;
		modelRenderContext.color.set(color);

		AssistUtils.calRectVertexMatrix(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex,
				modelRenderContext, 0, 0, canvas.getWidth(), canvas.getHeight());

		RenderCommand cmdCommand = RenderCommand.acquire();
		cmdCommand.context = modelRenderContext;
		cmdCommand.renderable = mRRendererColor;
		canvas.addOp(cmdCommand);
	}

	/**
	 * A paint with a shader returns without recording anything. A null paint still records a rect,
	 * but no color is set on the context here.
	 */
	public static void draw(GLES20RecordingCanvas canvas, float paddingLeft, float paddingTop,
	                        float paddingRight, float paddingBottom, Paint paint) {
		TextureModelRenderContext modelRenderContext;
		Color4 color;
		if (paint != null) {
			if (paint.getShader() != null) {
				return;
			} else {
				modelRenderContext = TextureModelRenderContext.acquire();
				color = modelRenderContext.color;
				color.set(paint.getColor());
			}
		} else {
			modelRenderContext = TextureModelRenderContext.acquire();
		}

		modelRenderContext.shader = TextureShader.COLOR;

		AssistUtils.calRectVertexMatrix(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex,
				modelRenderContext, paddingLeft, paddingTop,
				paddingRight, paddingBottom);

		RenderCommand cmdCommand = RenderCommand.acquire();
		cmdCommand.context = modelRenderContext;
		cmdCommand.renderable = mRRendererColor;
		canvas.addOp(cmdCommand);
	}

	/**
	 * The quad is built from a vertex buffer chosen by the description, and the gradient colors
	 * are attached at draw time.
	 */
	public static void draw(
			GLES20RecordingCanvas canvas,
			GradientCache.GradientDescription description,
			float paddingLeft, float paddingTop,
			float paddingRight, float paddingBottom
	) {
		TextureModelRenderContext modelRenderContext = GradientModelRenderContext.acquire();
		((GradientModelRenderContext) modelRenderContext).setDescription(description);
		// applyDraw replaces COLOR with COLORVERTEX for gradient contexts, so this value only
		// matters until then.
		modelRenderContext.shader = TextureShader.COLOR;

		StandardVertexBuffer buffer;
		// pointSize 16 uses RECT_VERTEX. Otherwise an angle that is a multiple of 180 (0, 180,
		// -180) uses LINEAR_2_1_VERTEX, and any other angle, such as 90, uses LINEAR_1_2_VERTEX.
		if (description.pointSize == 16) {
			buffer = AssistVertexBuffer.RECT_VERTEX;
		} else {
			if (description.angle % 180 == 0) {
				buffer = AssistVertexBuffer.LINEAR_2_1_VERTEX;
			} else {
				buffer = AssistVertexBuffer.LINEAR_1_2_VERTEX;
			}
		}

		AssistUtils.calRectVertexMatrix(buffer, canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex,
				modelRenderContext, paddingLeft, paddingTop, paddingRight, paddingBottom);

		final RenderCommand cmdCommand = RenderCommand.acquire();
		cmdCommand.context = modelRenderContext;
		cmdCommand.renderable = mRRendererColor;
		canvas.addOp(cmdCommand);
	}

	public static float[] colors = new float[]{
			1.0f, 1.0f, 1.0f, 1.0f};

	static class RRendererColor extends ModelRenderable {
		@Override
		public void prepareDraw(int renderer_mode, RenderContext renderContext, RenderProperties properties) {
			// Only delegates, so matrix and alpha preparation come entirely from ModelRenderable.
			super.prepareDraw(renderer_mode, renderContext, properties);
		}

		@Override
		public void applyDraw(final int renderer_mode, final RenderContext renderContext) {
			final TextureModelRenderContext context = (TextureModelRenderContext) renderContext;

			if (!context.allowRenderer) {
				return;
			}

			startDraw(context);

			prepareResource(context);

			ShaderUtils.debugCheckGlError(TAG);

			// Gradient contexts take per-vertex colors; all others take one uniform color.
			if (context instanceof GradientModelRenderContext) {
				GradientModelRenderContext gradientContext = (GradientModelRenderContext) context;
				// The shader is overwritten on the context itself, so it stays COLORVERTEX
				// afterwards.
				context.shader = TextureShader.COLORVERTEX;
				context.shader.bind();

				enableRendererFaceMode(context);

				GLES20.glEnableVertexAttribArray(context.shader.maColorHandle);

				// refill the per-vertex colors from the gradient description
				Vertices vertices = context.vertex.getVertices();
				((Buffer) vertices.colors().buffer()).position(0);

				// position(0) before the put makes the colors start at the first vertex. The put
				// advances the position, so it is reset again before the buffer is handed to GL.
				vertices.colors().buffer().put(gradientContext.description.glColors);

				((Buffer) vertices.colors().buffer()).position(0);
				// Alpha goes in as a uniform, leaving the description's colors unmodified.
				context.shader.uniformAlpha(context.calAlpha);

				// The Java buffer is passed directly as a client-side array rather than as an
				// offset into a buffer object.
				GLES20.glVertexAttribPointer(
						context.shader.maColorHandle, 4, GLES20.GL_FLOAT,
						false, 0, context.vertex.getVertices().colors().buffer()
				);

				// upload model matrix
				GLES20.glUniformMatrix4fv(context.shader.muMVPMatrixHandle, 1, false, context.calMatrix, 0);

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, context.vertex.getVertBufferIndex());
				GLES20.glEnableVertexAttribArray(context.shader.maPositionHandle);
				GLES20.glVertexAttribPointer(context.shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, context.vertex.getFaceBufferIndex());
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, context.vertex.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
				GLRendererCounter.onDrawGLElement(AssistColorShape.TAG);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

				GLES20.glDisableVertexAttribArray(context.shader.maPositionHandle);
				// Both attributes enabled in this branch are disabled again.
				GLES20.glDisableVertexAttribArray(context.shader.maColorHandle);
			} else {
				context.shader.bind();
				// In the solid path, alpha is folded into the uniform color before upload.
				context.color.updateCalAlpha(context.calAlpha);

				enableRendererFaceMode(context);

				context.shader.uniformColor(context.color.glCalColor);

				// upload model matrix
				GLES20.glUniformMatrix4fv(context.shader.muMVPMatrixHandle, 1, false, context.calMatrix, 0);

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, context.vertex.getVertBufferIndex());
				GLES20.glEnableVertexAttribArray(context.shader.maPositionHandle);
				GLES20.glVertexAttribPointer(context.shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, context.vertex.getFaceBufferIndex());
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, context.vertex.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
				GLRendererCounter.onDrawGLElement(AssistColorShape.TAG);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

				GLES20.glDisableVertexAttribArray(context.shader.maPositionHandle);
			}

			endDraw(context);
		}

	}

	/**
	 * Shared by all three draw overloads.
	 */
	private static RRendererColor mRRendererColor = new RRendererColor();

	/**
	 * Static scratch color and matrix reused by each drawDebugRect call.
	 */
	private static Color4 DEBUG_COLOR = new Color4();
	private static float[] DEBUG_MATRIX = new float[16];

	static public void drawDebugRect(int color, RectF area) {
		drawDebugRect(color, area.left, area.top, area.right, area.bottom);
	}

	/**
	 * Draws right away with the COLOR shader and RECT_VERTEX, outside any recorded command. It
	 * uses glColor, not the alpha-adjusted glCalColor.
	 */
	static public void drawDebugRect(int color, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
		TextureShader.COLOR.bind();
		AssistVertexBuffer.RECT_VERTEX.prepare();
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		DEBUG_COLOR.set(color);
		TextureShader.COLOR.uniformColor(DEBUG_COLOR.glColor);

		AssistUtils.calRectVertexMatrix(DEBUG_MATRIX,
				paddingLeft, paddingTop, paddingRight, paddingBottom);
		// The rect matrix is combined with the scene matrix and uploaded to the COLOR shader
		// before the draw.
		AssistUtils.combineSceneMatrixAndUpload(DEBUG_MATRIX, TextureShader.COLOR);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, AssistVertexBuffer.RECT_VERTEX.getVertBufferIndex());
		GLES20.glEnableVertexAttribArray(TextureShader.COLOR.maPositionHandle);
		GLES20.glVertexAttribPointer(TextureShader.COLOR.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, AssistVertexBuffer.RECT_VERTEX.getFaceBufferIndex());
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, AssistVertexBuffer.RECT_VERTEX.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		GLES20.glDisableVertexAttribArray(TextureShader.COLOR.maPositionHandle);
	}

}
