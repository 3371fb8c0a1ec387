/*
 * Builds a grid of xNum by yNum cells as a flat triangle list, with six vertices (two triangles)
 * per cell and no index buffer. The constructor fills the texture coordinates once, so the whole
 * texture spans the grid. setSize later fills the positions, scaled to a given width and height.
 * Positions are written only by setSize, so it must run before the grid's geometry is meaningful.
 * Both buffers store each cell's vertices in the same order, row by row.
 */
package com.cmcm.gl.engine.particle;

import com.cmcm.gl.engine.buffer.vertex.VertexBuffer;

import java.nio.Buffer;

public class CensivnParticle extends VertexBuffer {

	private int  mRectangleCount;
	private int  mTriangleCount;
	private int  mXCount;
	private int  mYCount;
	private float mWidth;
	private float mHeight;
	private int xPointUnit;

	public CensivnParticle(int xNum,int yNum){
		// Capacity is six vertices per cell; for example, 2x2 cells give 24 vertices.
		super(xNum*yNum*2*3,true);
		mXCount = xNum;
		mYCount = yNum;
		mRectangleCount = mXCount*mYCount;
		mTriangleCount = mRectangleCount*2;
		float xx=(float)1 /xNum;
		float yy=(float)1 /yNum;
		// Vertices per row; multiplied by 2 (texture) or 3 (position) floats per vertex, it jumps
		// to the start of row y.
		xPointUnit = xNum*6;
		for (int y = 0; y < yNum; y++) {
			for (int x = 0; x < xNum; x++) {
				int  startIndex   = x*6;
				int  leftTopIndex = startIndex+0;
				int  leftBottomIndex = startIndex+1;
				int  rightTopIndex = startIndex+2;
				int  rightBottomIndex = startIndex+3;
				int  secondLeftBottomIndex = startIndex+4;
				int  secondRightTopIndex = startIndex+5;

				((Buffer) mTextCoordBuffer).position((startIndex*2+xPointUnit*2*y));

				// Vertex order is top-left, top-right, bottom-left, then bottom-right,
				// bottom-left, top-right: two triangles sharing the top-right to bottom-left
				// diagonal. In a 2x2 grid, cell (1,0) covers u 0.5 to 1 and v 0 to 0.5.
				mTextCoordBuffer.put(x*xx);
				mTextCoordBuffer.put(y*yy);

				mTextCoordBuffer.put(x*xx+xx);
				mTextCoordBuffer.put(y*yy);

				mTextCoordBuffer.put(x*xx);
				mTextCoordBuffer.put(y*yy+yy);

				mTextCoordBuffer.put(x*xx+xx);
				mTextCoordBuffer.put(y*yy+yy);

				mTextCoordBuffer.put(x*xx);
				mTextCoordBuffer.put(y*yy+yy);

				mTextCoordBuffer.put(x*xx+xx);
				mTextCoordBuffer.put(y*yy);
			}
		}
	}
	public void setSize(float width,float height) {
		mWidth = width;
		mHeight= height;
		// Cell size in output units; for example, width 300 over 3 columns gives 100 per cell. z
		// is always written as 0, so the grid is flat.
		float xx=width/mXCount;
		float yy=height/mYCount;

		for (int y = 0; y < mYCount;  y++) {
			for (int x = 0; x < mXCount;  x++) {

				int  startIndex   = x*6;

				((Buffer) mVertexBuffer).position((startIndex*3+xPointUnit*3*y));
				//left top
				mVertexBuffer.put(x*xx);
				mVertexBuffer.put(y*yy);
				mVertexBuffer.put(0);


				//right top
				mVertexBuffer.put(x*xx+xx);
				mVertexBuffer.put(y*yy);
				mVertexBuffer.put(0);

				//left bottom
				mVertexBuffer.put(x*xx);
				mVertexBuffer.put(y*yy+yy);
				mVertexBuffer.put(0);
				//right  bottom
				mVertexBuffer.put(x*xx+xx);
				mVertexBuffer.put(y*yy+yy);
				mVertexBuffer.put(0);


				//left bottom
				mVertexBuffer.put(x*xx);
				mVertexBuffer.put(y*yy+yy);
				mVertexBuffer.put(0);



				//right top
				mVertexBuffer.put(x*xx+xx);
				mVertexBuffer.put(y*yy);
				mVertexBuffer.put(0);
			}
		}

	}
}
