/*
 * Holds a fixed number of flat rectangles, each stored as two triangles of six vertices with x, y
 * and z per vertex, in a plain float array. setRectangle writes one rectangle into that array.
 * flush then copies the whole array into the inherited direct vertex buffer, so changes reach that
 * buffer only after flush.
 */
package com.cmcm.gl.engine.buffer.vertex;

import android.graphics.RectF;

/**
 * GL vertex buffer
 */
public class RectangleVertexBuffer extends VertexBuffer {
	private int mCount;
	private float[] mFloatBuffer;
	
	public RectangleVertexBuffer(int count) {
		// Each rectangle needs six vertices, so the parent sizes its buffer for count*6 vertices.
		super(count*6);
		mCount = count;
		mFloatBuffer = new float[count*6*3];
	}
	
	/**
	 * Rectangle is one face. you can use this to create text buffer
	 */
	public void setRectangle(int index, RectF rect) {
		if(index >= mCount)
			throw new IllegalArgumentException("index must be less than rectangle count: " + mCount);
		
		// Each rectangle takes 18 floats, so index 2 starts at offset 36.
		int y=index*6*3;
		mFloatBuffer[0 + y]= rect.left;
		// y values are negated, so a top-down rect maps to an upward y axis; the triangles are
		// (left,top),(left,bottom),(right,top) and (right,top),(left,bottom),(right,bottom).
		mFloatBuffer[1 + y]= -rect.top;
		mFloatBuffer[2 + y]= 0.0f;
		mFloatBuffer[3 + y]= rect.left;
		mFloatBuffer[4 + y]= -rect.bottom;
		mFloatBuffer[5 + y]= 0.0f;
		mFloatBuffer[6 + y]= rect.right;
		mFloatBuffer[7 + y]= -rect.top;
		mFloatBuffer[8 + y]= 0.0f;
		mFloatBuffer[9 + y]= rect.right;
		mFloatBuffer[10 + y]= -rect.top;
		mFloatBuffer[11 + y]= 0.0f;
		mFloatBuffer[12 + y]= rect.left;
		mFloatBuffer[13 + y]= -rect.bottom;
		mFloatBuffer[14 + y]= 0.0f;
		mFloatBuffer[15 + y]= rect.right;
		mFloatBuffer[16 + y]= -rect.bottom;
		mFloatBuffer[17 + y]= 0.0f;
	}
	
	public void flush() {
		// Rewinding first makes put write the whole array from the start; put leaves the position
		// at the end.
		mVertexBuffer.position(0);
		mVertexBuffer.put(mFloatBuffer);
	}
}
