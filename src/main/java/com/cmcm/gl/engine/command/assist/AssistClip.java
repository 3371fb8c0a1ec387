/*
 * Records clip rectangles as render commands whose effect happens during prepareDraw rather than
 * in GL drawing. clipRect stores the rect in a pooled ClipRenderContext, shifted by the current
 * canvas translation. At prepare time the shared renderable scales it by the display area's global
 * scale and offsets it by the display point. It then hands it to recalDisplayRect. applyDraw is
 * empty, so the color and shader set on the context are never used for drawing here.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.RectF;
import android.graphics.Region;

import com.cmcm.gl.engine.command.context.ClipRenderContext;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.Renderable;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class AssistClip {
	public static final String TAG = "AssistClip";

	private static final boolean DEBUG_MODE = false;

	/**
	 * RectF.set takes left, top, right, bottom, so w and h are stored as the right and bottom
	 * edges.
	 */
	public static void clipRect(GLES20RecordingCanvas canvas, float x, float y, float w, float h, Region.Op op) {
		ClipRenderContext context = ClipRenderContext.acquire();
		context.op = op;
		context.clipRect.set(x, y, w, h);
		context.shader = TextureShader.COLOR;
		context.color.set(0x22ff0000);

		int offset = canvas.getCanvasMatrix().topIndex;
		// Entries 12 and 13 of the column-major 4x4 matrix at topIndex are the x and y
		// translation, and y is negated. For example, a translation of (10, -20) offsets the rect
		// by (10, 20).
		context.clipRect.offset(canvas.getCanvasMatrix().matrix[offset + 12], -canvas.getCanvasMatrix().matrix[offset + 13]);

		final RenderCommand cmdCommand = RenderCommand.acquire();
		cmdCommand.context = context;
		cmdCommand.renderable = mRRendererClip;
		canvas.addOp(cmdCommand);
	}

	private static RRendererClip mRRendererClip = new RRendererClip();

	static class RRendererClip implements Renderable {
		@Override
		public void prepareDraw(int renderer_mode, RenderContext renderContext, RenderProperties properties) {
			// When skipOverstepDecide is set, the display rect is left unchanged and the counter
			// is not incremented.
			if (!properties.skipOverstepDecide) {
				GLRendererCounter.COUNT_COMBINECLIP_ELEMENT++;

				ClipRenderContext context = (ClipRenderContext) renderContext;
				// Example: a clip of 0,0,100,50 with global scale 2 and display point (5,5)
				// becomes 5,5,205,105.
				tempRect.set(context.clipRect);
				// The edges are scaled by the global scale; the rect is then moved to the display
				// point.
				tempRect.left *= properties.displayArea.globalScaleX;
				tempRect.top *= properties.displayArea.globalScaleY;
				tempRect.right *= properties.displayArea.globalScaleX;
				tempRect.bottom *= properties.displayArea.globalScaleY;
				tempRect.offset(properties.displayArea.displayPoint[0], properties.displayArea.displayPoint[1]);
				properties.displayArea.recalDisplayRect(tempRect);
			}
		}

		/**
		 * A clip issues no GL calls; its whole effect is the display rect update in prepareDraw.
		 */
		@Override
		public void applyDraw(int renderer_mode, RenderContext renderContext) {
		}
	}

	/**
	 * One static scratch rect reused by every prepareDraw call.
	 */
	static RectF tempRect = new RectF();

}
