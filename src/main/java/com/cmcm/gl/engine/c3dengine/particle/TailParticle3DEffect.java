/*
 * Draws particles as quads stretched along their motion, using two extra per-vertex buffers that
 * hold each particle's current and previous position. updateNormal moves last frame's position
 * into the previous buffer before writing the new one, and updateVertex writes a centred quad
 * whose positive-x corners the shader places at the current position. Both buffers use the same
 * point indices as the base points and normals.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.shader.program.AdvanceShader;
import com.cmcm.gl.engine.vos.buffer.FastVertexBuffer;

public class TailParticle3DEffect extends Particle  {
	private String TAG = "Particle3DEffect";
	private FastVertexBuffer mCurrPositionPoints;
	private FastVertexBuffer mPrevPositionPoints;
	
	public TailParticle3DEffect(int maxParticles) {
		super(maxParticles);
		init(maxParticles);
	}
	
	public TailParticle3DEffect(int maxParticles, boolean useVertexColors) {
		super(maxParticles, useVertexColors);
		init(maxParticles);
	}
	
	private void init(int maxParticles) {
		// Four entries per step, so 10 particles give (10*2-1)*4 = 76 points.
		int numOfPoints = (maxParticles * 2 - 1) * 4;
		
		mCurrPositionPoints = new FastVertexBuffer(numOfPoints);
		mPrevPositionPoints = new FastVertexBuffer(numOfPoints);
		// Fills every slot with zeros so each index an item uses already holds a point.
		for(int i = 0; i < numOfPoints; i++){
			mCurrPositionPoints.addPX(0,0,0);
			mPrevPositionPoints.addPX(0,0,0);
		}
		
		AdvanceShader shader = TailParticle3DShader.getShader();
		setCustomShader(shader);
	}
	
	public FastVertexBuffer getCurrPositionBuffer(){
		return mCurrPositionPoints;
	}
	
	public FastVertexBuffer getPrevPositionBuffer(){
		return mPrevPositionPoints;
	}

	@Override
	protected void updateNormal(ParticleItem item) {
		// The position rotated about Y is what the normals and both tail buffers receive below.
		item.position.rotateY((float) (item.getRotationY() * RADUAN_UNIT));
		normals().setPX(item.pointIndex1, item.position);
		normals().setPX(item.pointIndex2, item.position);		
		normals().setPX(item.pointIndex3, item.position);	
		normals().setPX(item.pointIndex4, item.position);
		
		// A hidden particle gets previous equal to its position, so no tail stretches from a stale
		// spot.
		if(!item.visible()){			
			mPrevPositionPoints.setPX(item.pointIndex1, item.position);
			mPrevPositionPoints.setPX(item.pointIndex2, item.position);
			mPrevPositionPoints.setPX(item.pointIndex3, item.position);
			mPrevPositionPoints.setPX(item.pointIndex4, item.position);
		}else{
			//update the points on this item
			mPrevPositionPoints.setPX(item.pointIndex1, 
									  mCurrPositionPoints.pxX(item.pointIndex1),
									  mCurrPositionPoints.pxY(item.pointIndex1),
									  mCurrPositionPoints.pxZ(item.pointIndex1));
			// Every corner copies pointIndex1's current entry, as all four hold one position;
			// these copies must come before the current buffer is rewritten below, or previous
			// would equal current and the direction would be zero.
			mPrevPositionPoints.setPX(item.pointIndex2, 
									  mCurrPositionPoints.pxX(item.pointIndex1),
									  mCurrPositionPoints.pxY(item.pointIndex1),
									  mCurrPositionPoints.pxZ(item.pointIndex1));
			mPrevPositionPoints.setPX(item.pointIndex3,
									  mCurrPositionPoints.pxX(item.pointIndex1),
									  mCurrPositionPoints.pxY(item.pointIndex1),
									  mCurrPositionPoints.pxZ(item.pointIndex1));
			mPrevPositionPoints.setPX(item.pointIndex4, 
									  mCurrPositionPoints.pxX(item.pointIndex1),
									  mCurrPositionPoints.pxY(item.pointIndex1),
									  mCurrPositionPoints.pxZ(item.pointIndex1));
		}
			
		///update the parameter of origin	
		mCurrPositionPoints.setPX(item.pointIndex1, item.position);
		mCurrPositionPoints.setPX(item.pointIndex2, item.position);
		mCurrPositionPoints.setPX(item.pointIndex3, item.position);
		mCurrPositionPoints.setPX(item.pointIndex4, item.position);			
		
		item.onUpdateNormal();
	}

	@Override
	protected void updateParticleInfo() {
		super.updateParticleInfo();
		// Both buffers are flushed once after the base update rather than per item.
		mPrevPositionPoints.flush();
		mCurrPositionPoints.flush();
		
	}

	@Override
	protected void updateVertex(ParticleItem item) {

		if (item.visible()) {
			// A 20 by 10 particle gives corners at x = ±10, y = ±5.
			float left = item.width() / 2f;
			float top = item.height() / 2f;

			// Corners 1 and 3 have positive x and end up at the current position, 2 and 4 at the
			// previous one; a zero width sends every corner to the previous one.
			item.sourcePosition1.x = left;
			item.sourcePosition1.y = -top;
			item.sourcePosition1.z = 0;

			item.sourcePosition2.x = -left;
			item.sourcePosition2.y = -top;
			item.sourcePosition2.z = 0;

			item.sourcePosition3.x = left;
			item.sourcePosition3.y = top;
			item.sourcePosition3.z = 0;

			item.sourcePosition4.x = -left;
			item.sourcePosition4.y = top;
			item.sourcePosition4.z = 0;
			
			// if has scale, use scale to calculate 
			if (item.getScaleX() != 1 || item.getScaleY() != 1) {
				item.sourcePosition1.x *= item.scale.x;
				item.sourcePosition2.x *= item.scale.x;
				item.sourcePosition3.x *= item.scale.x;
				item.sourcePosition4.x *= item.scale.x;

				item.sourcePosition1.y *= item.scale.y;
				item.sourcePosition2.y *= item.scale.y;
				item.sourcePosition3.y *= item.scale.y;
				item.sourcePosition4.y *= item.scale.y;
			}

		} else {
			// A hidden item collapses to a zero-area quad.
			item.sourcePosition1.x = 0;
			item.sourcePosition2.x = 0;
			item.sourcePosition3.x = 0;
			item.sourcePosition4.x = 0;

			item.sourcePosition1.y = 0;
			item.sourcePosition2.y = 0;
			item.sourcePosition3.y = 0;
			item.sourcePosition4.y = 0;

			item.sourcePosition1.z = 0;
			item.sourcePosition2.z = 0;
			item.sourcePosition3.z = 0;
			item.sourcePosition4.z = 0;
		}

		// apply attribute
		points().setPX(item.pointIndex1, item.sourcePosition1);
		points().setPX(item.pointIndex2, item.sourcePosition2);
		points().setPX(item.pointIndex3, item.sourcePosition3);
		points().setPX(item.pointIndex4, item.sourcePosition4);
		
		item.onUpdateVertex();		
	}	

}
