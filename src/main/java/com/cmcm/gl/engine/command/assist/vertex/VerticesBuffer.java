/*
 * Holds the vertex, texture-coordinate and index data of one mesh and mirrors them into three GL
 * buffer objects. initVertex must run first to attach the data. prepare() then creates the GL
 * buffers on its first call and uploads all three. Later calls re-upload only points and UVs, and
 * only after invalidate() has set the dirty flag. GL calls here need a current GL context on the
 * calling thread.
 */
package com.cmcm.gl.engine.command.assist.vertex;

import android.opengl.GLES20;

import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.Vertices;
import com.cmcm.gl.engine.vos.buffer.FaceBuffer;

public class VerticesBuffer {

	private Vertices mVertices;
	private FaceBuffer mFaces;
	
	/**
	 * Returns the live two-element array, not a copy, so callers writing into it change this
	 * object's border.
	 */
	public float[] getBorder() {
		return mBorder;
	}

	/**
	 * Only stored and reported by the accessor pair below.
	 */
	private boolean mUpdateVerticesColor = false;
	protected float[] mBorder = new float[2];
	
	private int mVertBufferIndex;
	private int mFaceBufferIndex;
	private int mTexCoordsBufferIndex;
	private int mFaceCount;
	@SuppressWarnings("unused")
	private int mIndexCount;
	private boolean needUpdateVBO = false;

	public void initVertex(Vertices vertices, FaceBuffer faces) {
		mVertices = vertices;
		mFaces = faces;
		// This is the face buffer's limit at attach time, i.e. the number of shorts written.
		// updateFacesVBO does not refresh it.
		mFaceCount = faces.buffer().limit();
	}
	
	public Vertices getVertices() {
		return mVertices;
	}
	
	public boolean shouldUpdateVerticesColor() {
		return mUpdateVerticesColor;
	}

	public void updateVerticesColorEnabled(boolean enabled) {
		mUpdateVerticesColor = enabled;
	}

	public FaceBuffer getFaces() {
		return mFaces;
	}

	/**
	 * Shifts every point by (x, y, z) in the CPU-side buffer only; the GL copy stays stale until
	 * invalidate() is followed by prepare().
	 */
	public void moveAllPointsPX(float x, float y, float z) {
		int N = mVertices.points().size();
		Number3d n3d = new Number3d(x, y, z);
		for (int i = 0; i < N; i++) {
			Number3d prevN3d = mVertices.points().getAsNumber3dPX(i);
			prevN3d.add(n3d);
			mVertices.points().setPX(i, prevN3d);
		}
	}

	public int getVertBufferIndex() {
		return mVertBufferIndex;
	}
	
	public int getFaceBufferIndex() {
		return mFaceBufferIndex;
	}

	public int getTexCoordsBufferIndex() {
		return mTexCoordsBufferIndex;
	}

	public int getFaceCount() {
		return mFaceCount;
	}

	public void prepareRenderer(RenderContext context) {
		
	}
	
	public final void prepare() {
		// Zero doubles as "not yet created", since glGenBuffers never returns the reserved name 0.
		if (mVertBufferIndex == 0) {
			final int buffer[] = new int[1];
			GLES20.glGenBuffers(1, buffer, 0);
			mVertBufferIndex = buffer[0];
			updatePointsVBO();
			GLES20.glGenBuffers(1, buffer, 0);
			mTexCoordsBufferIndex = buffer[0];
			updateUvsVBO();
			// Generate a buffer for the indices
			GLES20.glGenBuffers(1, buffer, 0);
			mFaceBufferIndex = buffer[0];
			updateFacesVBO();
			
		}
		
		// Faces are not re-uploaded here, so index changes after creation need an explicit
		// updateFacesVBO call.
		if (needUpdateVBO) {
			updatePointsVBO();
			updateUvsVBO();
			needUpdateVBO = false;
		}
		
	}

	public void invalidate() {
		needUpdateVBO = true;
	}


	public void updatePointsVBO() {
		((java.nio.Buffer) mVertices.points().buffer())
				.position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertBufferIndex);
		// The size comes from capacity, not limit, in bytes at 4 per float: a 12-float buffer
		// uploads 48 bytes.
		final int vertexSize = mVertices.points().buffer().capacity() * 4;
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexSize,
				mVertices.points().buffer(), GLES20.GL_STATIC_DRAW);
		// Unbinding keeps later array-buffer uploads from writing into this buffer by accident.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public void updateUvsVBO() {
		((java.nio.Buffer) mVertices.uvs().buffer())
				.position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordsBufferIndex);
		final int texCoordsSize = mVertices.uvs().buffer().capacity() * 4;
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordsSize,
				mVertices.uvs().buffer(), GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public void updateFacesVBO() {
		mIndexCount = mFaces.buffer().limit();
		((java.nio.Buffer) mFaces.buffer()).position(0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mFaceBufferIndex);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mFaces.buffer()
				.capacity() * 2, mFaces.buffer(), GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	/**
	 * Splits the quad along the upperLeft–lowerRight diagonal; with corners 0,1,2,3 it appends
	 * triangles (0,2,1) and (0,3,2). The short casts wrap indices above 32767.
	 */
	public static void addQuad(FaceBuffer face, int upperLeft, int upperRight,
			int lowerRight, int lowerLeft) {
		face.add((short) upperLeft, (short) lowerRight, (short) upperRight);
		face.add((short) upperLeft, (short) lowerLeft, (short) lowerRight);
	}
}
