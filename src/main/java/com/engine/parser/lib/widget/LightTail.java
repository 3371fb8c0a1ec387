/*
 * Animates a light head trailed by a ribbon. The outer object keeps two angles: step adds the
 * speeds to them, and angleOffset sets them outright. Each onDrawStart rotates the vector (0, 0,
 * radius) about X and then Z, and hands the result to LightTailTarget. The target places the head
 * pair of vertices there and moves every following pair a fixed fraction toward the pair ahead, so
 * the tail lags and smooths the motion. The positions are then written into the rectangle's point
 * buffer.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.cmcm.gl.engine.vos.Number3d;
import com.engine.parser.lib.Theme3DProxy;

import java.util.ArrayList;
import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;

public class LightTail extends TextureSceneObject {
	
	/**
	 * Degrees-to-radians factor, so setSpeedX(10) gives about 0.1745 rad per step. The 10d
	 * defaults below are used as they are, without this factor.
	 */
	private double ANGLEUNIT = (Math.PI/180d); // 角度单位
	public double mAngleSpeedX = 10d; // x角度前进速度
	public double mAngleSpeedZ = 10d; // z角度前进速度
	private double mAngleX; // x角度
	private double mAngleZ; // z角度

	private float mRadius; // 半径(z轴距离)

	public static final String METHOD_STEP = "step";
	public static final String METHOD_SET_RADIUS = "radius"; // 与属性信息一致							
	public static final String METHOD_SET_STEP_ANGLE = "angleOffset";
	public static final String METHOD_SET_SPEED_X = "speedX";
	public static final String METHOD_SET_SPEED_Z = "speedZ";

	private Number3d mCalNumber3d = new Number3d();

	public LightTail(Theme3DProxy themeProxy, float radius, String res) { 
		super(themeProxy, new LightTailTarget());
		setTexture(res);
		mRadius = radius;
	}

	public void setSpeedX(float factor) {
		mAngleSpeedX = ANGLEUNIT * factor;
	}

	public void setSpeedZ(float factor) {
		mAngleSpeedZ = ANGLEUNIT * factor;
	}

	/**
	 * 每帧角度偏移量
	 * 
	 * @param angleStep
	 */
	public void angleOffset(float angleStep) {
		// Absolute, not cumulative. With speed 0.1745, an angleStep of 2 gives 0.349 rad, which is
		// stored after a round trip through float.
		mAngleX = (float) (angleStep * mAngleSpeedX);
		mAngleZ = (float) (angleStep * mAngleSpeedZ);
	}

	@Override
	public void onDrawStart() {
		// x and y are reset every frame, so each rotation starts from the unrotated radius vector
		// and not from the previous frame's result.
		mCalNumber3d.x = 0;
		mCalNumber3d.y = 0;
		mCalNumber3d.z = mRadius;
		mCalNumber3d.rotateX((float) mAngleX);
		mCalNumber3d.rotateZ((float) mAngleZ);

		((LightTailTarget) getTarget()).setPosition(mCalNumber3d,mAngleX,mAngleZ);
	}

	public void step(){
		// Adds one speed's worth per call. The angles are never wrapped, so they keep growing.
		mAngleX += mAngleSpeedX;
		mAngleZ += mAngleSpeedZ;
	}
	/**
	 * 设置半径
	 * 
	 * @param radius
	 */
	public void setRadius(float radius) {
		mRadius = radius;
	}
	@Override
	public ParameterObject dispatch(String method, ParameterObject... vParameterList) {
		if(METHOD_SET_RADIUS.equals(method)){
			setRadius(vParameterList[0].mFValue);
		}else if(METHOD_STEP.equals(method)){
			step();
		}else if(METHOD_SET_STEP_ANGLE.equals(method)){
			angleOffset(vParameterList[0].mFValue);
		}else if(METHOD_SET_SPEED_X.equals(method)){
			setSpeedX(vParameterList[0].mFValue);
		}else if(METHOD_SET_SPEED_Z.equals(method)){
			setSpeedZ(vParameterList[0].mFValue);
		}
		// Calls handled above still fall through to super.dispatch.
		return super.dispatch(method, vParameterList);
	}

	public static class LightTailTarget extends Rectangle {
		/**
		 * Each frame, a tail pair covers 12% of its remaining gap to the pair ahead: a gap of 10
		 * shrinks to 8.8, then to about 7.74.
		 */
		private final float SPEED = 0.12f;
		private final static int TAILCOUNT = 8;
		private float[] mPointPosition;
		private ArrayList<Number3d> mPositions;
		private float mWidth;
		private float mHeight;
		private int mPointSize;
		private float mDistance;
		private float mHalfWidth;

		public LightTailTarget() {
			// One segment across and TAILCOUNT segments down. The loops below address vertex pairs
			// up to index 17, so points() must hold 2 × (8 + 1) = 18 vertices, matching the 54
			// floats in mPointPosition.
			super(200f, 200f, 1, TAILCOUNT);
			useVBO(false);
			mPointPosition = new float[3 * (TAILCOUNT + 1) * 2];
			mPositions = new ArrayList<Number3d>();
			mWidth = CanvasInfo.xxhdpi(40);
			mHeight = CanvasInfo.xxhdpi(40);
			mHalfWidth = mWidth / 2f;
			// Rest spacing between rows: the height split into TAILCOUNT steps.
			mDistance = mHeight / ((float) TAILCOUNT);

			flipVerticalUV();

			mPointSize = points().size();
			for (int i = 0; i < mPointSize; i++) {
				mPositions.add(new Number3d());
			}
			reset();

		}

		private Number3d mCalNumber3d = new Number3d();
		/**
		 * 设置灯光角度,并且控制所有点的运动
		 * 
		 * @param pos
		 * @param angleX
		 * @param angleZ
		 */
		public void setPosition(Number3d pos, double angleX, double angleZ) {
			// Only the head pair is set directly: ±half the width, rotated about Z by angleZ and
			// offset by pos. Its orientation ignores angleX.
			Number3d p = mPositions.get(0);
			mCalNumber3d.reset();
			mCalNumber3d.x = -mHalfWidth;
			mCalNumber3d.rotateZ((float) angleZ);
			p.x = mCalNumber3d.x + pos.x;
			p.y = mCalNumber3d.y + pos.y;
			p.z = mCalNumber3d.z + pos.z;

			p = mPositions.get(1);
			mCalNumber3d.reset();
			mCalNumber3d.x = mHalfWidth;
			mCalNumber3d.rotateZ((float) angleZ);
			p.x = mCalNumber3d.x + pos.x;
			p.y = mCalNumber3d.y + pos.y;
			p.z = mCalNumber3d.z + pos.z;
			// Walks from head to tail, so pair i chases pair i-1 as it was already moved this
			// frame.
			for (int i = 1; i < TAILCOUNT + 1; i++) {
				Number3d pCur1 = mPositions.get(i * 2);
				Number3d pCur2 = mPositions.get(i * 2 + 1);
				Number3d pPre1 = mPositions.get((i - 1) * 2);
				Number3d pPre2 = mPositions.get((i - 1) * 2 + 1);
				pCur1.x += (pPre1.x - pCur1.x) * SPEED;
				pCur1.y += (pPre1.y - pCur1.y) * SPEED;
				pCur1.z += (pPre1.z - pCur1.z) * SPEED;
				pCur2.x += (pPre2.x - pCur2.x) * SPEED;
				pCur2.y += (pPre2.y - pCur2.y) * SPEED;
				pCur2.z += (pPre2.z - pCur2.z) * SPEED;
			}

			updateBuufer();
		}

		private void reset() {
			float offset = 0;
			// Rest layout: rows at y = 0, -d, -2d … -8d, with x at ±half the width. z is left
			// unchanged.
			for (int i = 0; i < TAILCOUNT + 1; i++) {
				Number3d p1 = mPositions.get(i * 2);
				p1.x = -mHalfWidth;
				p1.y = offset;

				Number3d p2 = mPositions.get(i * 2 + 1);
				p2.x = mHalfWidth;
				p2.y = offset;
				offset -= mDistance;
			}
			updateBuufer();
		}

		private void updateBuufer() {

			for (int i = 0; i < mPositions.size(); i++) {
				Number3d p = mPositions.get(i);
				int index = i * 3;
				mPointPosition[index] = p.x;
				mPointPosition[index + 1] = p.y;
				mPointPosition[index + 2] = p.z;

			}
			// Rewinds to 0 first, so put overwrites the buffer from its start instead of appending
			// after the last write.
			points().buffer().position(0);
			points().buffer().put(mPointPosition);
		}
	}

	/**
	 * Only the base SceneObject attributes are applied; the radius comes from the constructor.
	 */
	public static LightTail parseObjectFromAttrs(Map<String, String> attrsMap,LightTail lightTail) {
		if(lightTail!=null && attrsMap!=null) {
			SceneObject.parseObjectFromAttrs(attrsMap, lightTail);
		}
		return lightTail;
	}
}
