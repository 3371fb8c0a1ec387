/*
 * Records circle and ring draws on a recording canvas as render commands, then replays them with
 * shape shaders. draw fills a pooled TextureModelRenderContext with the transformed quad from
 * AssistUtils. It then packs the shader parameters into vertexUV: slot 0 is the antialias width as
 * a fraction of the diameter, and for strokes slots 1 and 2 are the outer and inner radii as
 * fractions of the quad width. The command is queued with one of two shared static renderables,
 * whose applyDraw reads those slots back and uploads them as uniforms. The two renderables bind
 * buffers in the same order and differ only in shader and radius uniforms.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.Paint;
import android.opengl.GLES20;

import com.cmcm.gl.engine.command.assist.utils.AssistUtils;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.ModelRenderable;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.shader.program.ShapeArcShader;
import com.cmcm.gl.engine.shader.program.ShapeCircleShader;
import com.cmcm.gl.view.GLES20RecordingCanvas;

/**
 * Draws filled circles and stroked rings with antialiased edges.
 */
public class AssistCircle {
	public static String TAG = "AssistCircle";

	/**
	 * Records nothing when paint is null. The four values act as edge coordinates: for strokes,
	 * left and top are lowered and right and bottom are raised.
	 */
	public static void draw(GLES20RecordingCanvas canvas, float paddingLeft, float paddingTop,
	                        float paddingRight, float paddingBottom, Paint paint) {
		if (paint != null) {
			// The stroke straddles the outline, so the quad grows by half the stroke on every
			// side. For example, strokeWidth 4 on 0,0,100,100 gives -2,-2,102,102.
			if (paint.getStyle() != null && paint.getStyle() == Paint.Style.STROKE) {
				float halfWidth = paint.getStrokeWidth() / 2;
				paddingLeft -= halfWidth;
				paddingTop -= halfWidth;
				paddingRight += halfWidth;
				paddingBottom += halfWidth;
			}

			TextureModelRenderContext context = TextureModelRenderContext.acquire();
			AssistUtils.calRectVertexMatrix(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex, context,
					paddingLeft, paddingTop,
					paddingRight, paddingBottom);

			// The width comes from the context filled by calRectVertexMatrix, and Math.abs keeps
			// the radius positive if that width is negative.
			float width = Math.abs(context.width);
			float baseRadius = width / 2.0f;
			// baseRadius * 2 equals width here, so a 104-pixel quad gives 2 / 104 ≈ 0.019 of the
			// quad as the feathered edge.
			context.vertexUV[0] = ANTIALIAS_PIXEL / (baseRadius * 2);
			context.color.set(paint.getColor());

			if (paint.getStyle() == Paint.Style.STROKE) {

				// Worked case with width 104 and stroke 4: half is 2 and baseRadius becomes 50.
				// Outside is (50 + 2 - 2) / 104 ≈ 0.481 and inside is (50 - 2 - 2) / 104 ≈ 0.442.
				// Both radii are pulled in by ANTIALIAS_PIXEL.
				float strokeWidth = paint.getStrokeWidth() / 2.0f;
				baseRadius -= strokeWidth;
				float radiusOutside = (baseRadius + strokeWidth - ANTIALIAS_PIXEL) / width;
				float radiusInside = (baseRadius - strokeWidth - ANTIALIAS_PIXEL) / width;

				context.vertexUV[1] = radiusOutside;
				context.vertexUV[2] = radiusInside;

				RenderCommand cmdCommand = RenderCommand.acquire();
				cmdCommand.context = context;
				cmdCommand.renderable = mRRendererArc;
				canvas.addOp(cmdCommand);
			} else {
				RenderCommand cmdCommand = RenderCommand.acquire();
				cmdCommand.context = context;
				cmdCommand.renderable = mRRendererCircle;
				canvas.addOp(cmdCommand);
			}
		}
	}

	/**
	 * Width in pixels of the soft edge, used both for the antialias fraction and for the radius
	 * offsets.
	 */
	private static final int ANTIALIAS_PIXEL = 2;
	/**
	 * Single renderer instances shared by every recorded command; all per-draw data travels in the
	 * command's context instead.
	 */
	private static RRendererCircle mRRendererCircle;
	private static RRendererArc mRRendererArc;

	static {
		mRRendererArc = new RRendererArc();
		mRRendererCircle = new RRendererCircle();
	}

	/**
	 * Fills a disc: the circle shader receives only the color and the antialias fraction from
	 * vertexUV[0].
	 */
	static class RRendererCircle extends ModelRenderable {
		@Override
		public void applyDraw(final int renderer_mode, RenderContext renderContext) {
			final TextureModelRenderContext context = (TextureModelRenderContext) renderContext;

			// Returning before startDraw keeps startDraw and endDraw paired: neither runs when
			// rendering is disallowed.
			if (!context.allowRenderer) {
				return;
			}

			startDraw(context);
			prepareResource(context);

			ShapeCircleShader shader = TextureShader.SHAPECIRCLE;

			shader.bind();

			// The paint color's alpha is combined with the accumulated calAlpha before upload.
			context.color.updateCalAlpha(context.calAlpha);
			GLES20.glUniform4fv(shader.handleColor, 1, context.color.glCalColor, 0);

			shader.setAntiAlias(context.vertexUV[0]);

			enableRendererFaceMode(context);

			// Unbinding ARRAY_BUFFER after glVertexAttribPointer is harmless, because the pointer
			// keeps the buffer that was bound when it was set.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, context.vertex.getTexCoordsBufferIndex());
			GLES20.glVertexAttribPointer(shader.maTextureHandle, 2, GLES20.GL_FLOAT, false,
					0, 0);
			GLES20.glEnableVertexAttribArray(shader.maTextureHandle);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

			// upload model matrix
			GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, context.calMatrix, 0);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, context.vertex.getVertBufferIndex());
			GLES20.glEnableVertexAttribArray(shader.maPositionHandle);
			GLES20.glVertexAttribPointer(shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, context.vertex.getFaceBufferIndex());
			// The face buffer holds unsigned short indices, so getFaceCount is the index count,
			// not the triangle count.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, context.vertex.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
			GLRendererCounter.onDrawGLElement(AssistCircle.TAG);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

			// Both attributes are disabled so later draws with other shaders do not read these
			// arrays.
			GLES20.glDisableVertexAttribArray(shader.maPositionHandle);
			GLES20.glDisableVertexAttribArray(shader.maTextureHandle);

			endDraw(context);
		}

	}

	/**
	 * Same sequence as RRendererCircle, plus the outer and inner radii from vertexUV[1] and
	 * vertexUV[2] that cut the ring out of the quad.
	 */
	static class RRendererArc extends ModelRenderable {
		@Override
		public void applyDraw(final int renderer_mode, RenderContext renderContext) {
			final TextureModelRenderContext context = (TextureModelRenderContext) renderContext;

			if (!context.allowRenderer) {
				return;
			}

			startDraw(context);
			prepareResource(context);

			ShapeArcShader shader = TextureShader.SHAPEARC;

			shader.bind();

			context.color.updateCalAlpha(context.calAlpha);
			GLES20.glUniform4fv(shader.handleColor, 1, context.color.glCalColor, 0);

			shader.setAntiAlias(context.vertexUV[0]);
			shader.setRadiusOutside(context.vertexUV[1]);
			shader.setRadiusInside(context.vertexUV[2]);

			enableRendererFaceMode(context);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, context.vertex.getTexCoordsBufferIndex());
			GLES20.glVertexAttribPointer(shader.maTextureHandle, 2, GLES20.GL_FLOAT, false,
					0, 0);
			GLES20.glEnableVertexAttribArray(shader.maTextureHandle);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

			// upload model matrix
			GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, context.calMatrix, 0);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, context.vertex.getVertBufferIndex());
			GLES20.glEnableVertexAttribArray(shader.maPositionHandle);
			GLES20.glVertexAttribPointer(shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, context.vertex.getFaceBufferIndex());
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, context.vertex.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
			GLRendererCounter.onDrawGLElement(AssistCircle.TAG);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

			GLES20.glDisableVertexAttribArray(shader.maPositionHandle);
			GLES20.glDisableVertexAttribArray(shader.maTextureHandle);

			endDraw(context);
		}

	}

}
