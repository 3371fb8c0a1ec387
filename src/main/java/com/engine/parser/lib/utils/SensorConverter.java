/*
 * Gives scripts access to SensorManager rotation math. dispatch maps four method names to static
 * wrappers, and covertRotationVector chains three steps into angles in degrees: rotation vector to
 * matrix, an X/Z axis remap, then getOrientation. Its results go into static arrays shared by
 * every instance and every call, so each returned array is overwritten by the next conversion.
 * getRotationDiff, dotVertex and cross compute a signed angle between two vectors around one axis.
 */
package com.engine.parser.lib.utils;

import android.hardware.SensorManager;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class SensorConverter implements IFunction {
	/**
	 * Has 16 entries so the rotation vector fills a 4x4 matrix; the remap writes back into the
	 * same array.
	 */
	private final static float[] mRotationMatrix = new float[16];

	/**
	 * getOrientation fills only the first three entries, as azimuth, pitch and roll in radians.
	 */
	private final static float[] mOrientation = new float[9];
	private final static float[] mResult = { 0, 0, 0 };
	private static final String FUNC_CONVERT_ROTATION_VECTOR = "covertRotationVector";
	private static final String FUNC_GET_ROTATION_MATRIX_FROM_VECTOR = "getRotationMatrixFromVector";
	private static final String FUNC_REMAP_COORDINATE_SYSTEM = "remapCoordinateSystem";
    private static final String FUNC_GET_ORIENTATION = "getOrientation";

	private static float[] mPrevMat = { 1f, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 1.0f,
			0, 0, 0, 0, 1.0f };

	private static float[] mvf = { 1.0f, 1.0f, 1.0f, 1.0f };

	private static float[] mv1 = { 1.0f, 0.0f, 0.0f, 1.0f };
	private static float[] mv2 = { 1.0f, 0.0f, 0.0f, 1.0f };
	private static float[] mv3 = { 1.0f, 0.0f, 0.0f, 1.0f };

	public static float[] covertRotationVector(float[] values) {
		SensorManager.getRotationMatrixFromVector(mRotationMatrix, values);
		SensorManager.remapCoordinateSystem(mRotationMatrix,
				SensorManager.AXIS_X, SensorManager.AXIS_Z, mRotationMatrix);
		SensorManager.getOrientation(mRotationMatrix, mOrientation);

		// The output order is pitch, azimuth, roll: orientation index 1 goes first and index 0
		// second.
		mResult[0] = (float) Math.toDegrees(mOrientation[1]);
		mResult[1] = (float) Math.toDegrees(mOrientation[0]);
		mResult[2] = (float) Math.toDegrees(mOrientation[2]);
		return mResult;
	}

	/**
	 * Zeroes the axis component of both vectors, measures the angle between them in degrees and
	 * gives it the sign of the cross product's axis component. It restores the zeroed components
	 * before returning and uses mv3 as scratch space.
	 */
	private static float getRotationDiff(float[] v1, float[] v2, int axis) {
		float bak_c1 = v1[axis];
		float bak_c2 = v2[axis];
		v1[axis] = 0;
		v2[axis] = 0;
		float rad = dotVertex(v1, v2);
		cross(v1, v2, mv3);
		rad *= (mv3[axis] > 0 ? 1 : -1);
		v1[axis] = bak_c1;
		v2[axis] = bak_c2;
		return rad;
	}

	private static float dotVertex(float[] v1, float[] v2) {
		float ab = v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];

		float lea = (float) Math.sqrt(v1[0] * v1[0] + v1[1] * v1[1] + v1[2]
				* v1[2]);
		float leb = (float) Math.sqrt(v2[0] * v2[0] + v2[1] * v2[1] + v2[2]
				* v2[2]);
		// A zero-length vector, or a cosine rounded outside [-1, 1], makes acos return NaN, which
		// is reported as 0 degrees.
		float rad = (float) Math.toDegrees(Math.acos(ab / (lea * leb)));
		if (Float.isNaN(rad)) {
			rad = 0;
		}
		return rad;
	}

	public static float[] cross(float[] a, float[] b, float[] result) {
		result[0] = a[1] * b[2] - a[2] * b[1];
		result[1] = b[0] * a[2] - b[2] * a[0];
		result[2] = a[0] * b[1] - a[1] * b[0];
		return result;
	}

	public static float[] getRotationMatrixFromVector(float[] R, float[] rotationVector) {
		SensorManager.getRotationMatrixFromVector(R, rotationVector);
		return R;
	}

	public static float[] remapCoordinateSystem(float[] inR, int X, int Y, float[] outR) {
		SensorManager.remapCoordinateSystem(inR, X, Y, outR);
		return outR;
	}

	public static float[] getOrientation(float[] R, float[] values) {
		SensorManager.getOrientation(R, values);
		return values;
	}

	@Override
	public ParameterObject dispatch(String func, ParameterObject... args) {
		if (FUNC_CONVERT_ROTATION_VECTOR.equals(func)) {
			float[] out = covertRotationVector(args[0].mFAValue);
			return new ParameterObject(out);
		} else if (FUNC_GET_ROTATION_MATRIX_FROM_VECTOR.equals(func)) {
			float[] out = getRotationMatrixFromVector(args[0].mFAValue, args[1].mFAValue);
			return new ParameterObject(out);
		} else if (FUNC_REMAP_COORDINATE_SYSTEM.equals(func)) {
			// Axis constants arrive as floats and are truncated to int; the output array is the
			// one the script passed in.
			float[] out = remapCoordinateSystem(args[0].mFAValue,
					(int) args[1].mFValue, (int) args[2].mFValue, args[3].mFAValue);
			return new ParameterObject(out);
		} else if (FUNC_GET_ORIENTATION.equals(func)) {
            float[] out = getOrientation(args[0].mFAValue, args[1].mFAValue);
            return new ParameterObject(out);
        }
		// Unrecognised names return null.
		return null;
	}
}
