/*
 * Allocates a native-ordered direct float buffer sized for xyz vertices, plus an optional one for
 * two-float texture coordinates. Subclasses fill the vertex buffer, and prepare rewinds it before
 * it is read.
 */
package com.cmcm.gl.engine.buffer.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffer {
	protected FloatBuffer mVertexBuffer;
	protected FloatBuffer mTextCoordBuffer;
	
	public VertexBuffer(int vertexCount, boolean forTextureBuffer) {
		// Each vertex is 3 floats of 4 bytes, so 100 vertices take 1200 bytes.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCount*3*4);
        // Native byte order lets the floats be read directly without swapping.
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.position(0);
        
        if(forTextureBuffer) {
        	ByteBuffer tbb = ByteBuffer.allocateDirect(vertexCount*2*4);
        	tbb.order(ByteOrder.nativeOrder());
        	mTextCoordBuffer = tbb.asFloatBuffer();
        	mTextCoordBuffer.position(0);
        }
	}
	
	public VertexBuffer(int vertexCount) {
		this(vertexCount, false);
	}
	
	public FloatBuffer getBuffer() {
		return mVertexBuffer;
	}
	
	public FloatBuffer prepare() {
		// Rewinding is needed because a put leaves the position past the written data.
		mVertexBuffer.position(0);
		return mVertexBuffer;
	}
}
