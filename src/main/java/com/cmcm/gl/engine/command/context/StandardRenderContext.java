package com.cmcm.gl.engine.command.context;

import android.graphics.RectF;

import com.cmcm.gl.engine.command.assist.vertex.VerticesBuffer;

/**
 * Shared draw state. Both matrix arrays are final, so write into them instead of replacing them.
 */
public abstract class StandardRenderContext extends RenderContext {

	public int clipLevel;
	public float alpha = 1.0f;

	public final float[] calMatrix = new float[16];

	/**
	 * Calculated alpha. This value is used for renderer.
	 */
	public float calAlpha = 0.0f;

    /**
     * whether render need to clip.
     */
	public boolean needClip = false;

	/**
	 * clip rect.(The clip size).
	 */
	public RectF clipRect = new RectF();
	
	/**
	 * The source rect(The render rect), it could also known as bounds.
	 */
	public RectF sourceRect = new RectF();
	
	public VerticesBuffer vertex;

	public float width;
	public float height;
	
	public final float[] matrix = new float[16];

	/**
	 * whether the render's matrix has any change.
	 * The default is true.
	 */
	public boolean isMatrixChanged = true;
	
	/**
	 * A flag to show whether double-side should be enabled.
	 */
	public boolean calDoubleSideEnabled;
}
