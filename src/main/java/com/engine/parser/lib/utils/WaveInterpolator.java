/*
 * Produces a sine wave sampled once per step, for scripts through dispatch or for Java callers.
 * step stores the amplitude times the sine of an accumulated angle, then advances the angle by a
 * fixed increment. getValue therefore returns 0 before the first step, and afterwards the sample
 * taken before the latest advance. Frequency, amplitude and reverse can come from model
 * attributes; the increment stays 0, and the output constant, until a frequency is set.
 */
package com.engine.parser.lib.utils;

import android.text.TextUtils;

import theme_engine.model.Theme3dModel;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class WaveInterpolator implements IFunction {
	private float mValue;
	/**
	 * Angle added per step when the frequency argument is 1000: pi/30, or 60 steps per full cycle.
	 */
	private static double FREQUENCY_UNIT = Math.PI / 30;
	private boolean mReverse = true;
	private double mFrequency; // 每步角度增量
	private float mAmplitude;
	private double mCurrentAngle = 0;

    private static final String FUNC_GET_VALUE = "getValue";
    private static final String FUNC_SET_FREQUENCY = "setFrequency";
    private static final String FUNC_STEP = "step";
    private static final String FUNC_SET_AMPLITUDE = "setAmplitude";
    private static final String FUNC_SET_REVERSE = "setReverse";
    private static final String ATTR_FREQUENCY = "frequency";
    private static final String ATTR_AMLITUDE = "amplitude";
    private static final String ATTR_REVERSE = "reverse";

	public void step() {
		double value = Math.sin(mCurrentAngle);
		// With reverse false the negative half-waves are mirrored upward, so a positive amplitude
		// never gives output below zero.
		if (!mReverse && value < 0) {
			value = Math.abs(value);
		}
		mValue = (float) (mAmplitude * value);
		mCurrentAngle += mFrequency;
	}

	public float getValue() {
		return mValue;
	}

	//毫秒
	public void setFrequency(float f) {
		// The increment is inversely proportional to the argument: 1000 gives pi/30 (60 steps per
		// cycle) and 500 gives pi/15 (30 steps). An argument of 0 makes it infinite.
		mFrequency = (1000 / f) * FREQUENCY_UNIT;
	}

	public void setAmplitude(float a) {
		mAmplitude = a;
	}

	public void setReverse(boolean r) {
		mReverse = r;
	}
	@Override
	public ParameterObject dispatch(String method, ParameterObject... params) {
		ParameterObject out = null;
        if (FUNC_GET_VALUE.equals(method)) {
            out = new ParameterObject(getValue());
        } else if (FUNC_SET_FREQUENCY.equals(method)) {
            setFrequency(params[0].mFValue);
        } else if (FUNC_STEP.equals(method)) {
            step();
        } else if (FUNC_SET_AMPLITUDE.equals(method)) {
            setAmplitude(params[0].mFValue);
		} else if (FUNC_SET_REVERSE.equals(method)) {
			// Reads the boolean field of the parameter, unlike the other setters, which read the
			// float field.
			setReverse(params[0].mBValue);
		}
		return out;
	}
	
	public static WaveInterpolator parseAttrFromModel(WaveInterpolator out, Theme3dModel model) {
		String frequency = model.getAttrs().get(ATTR_FREQUENCY);
		if (!TextUtils.isEmpty(frequency)) {
			out.setFrequency(Float.parseFloat(frequency));
		}
		String amplitude = model.getAttrs().get(ATTR_AMLITUDE);
		if (!TextUtils.isEmpty(amplitude)) {
			out.setAmplitude(Float.parseFloat(amplitude));
		}
		String reverse = model.getAttrs().get(ATTR_REVERSE);
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text sets
		// reverse to false.
		if (!TextUtils.isEmpty(reverse)) {
			out.setReverse(Boolean.parseBoolean(reverse));
		}
		return out;
	}
}
