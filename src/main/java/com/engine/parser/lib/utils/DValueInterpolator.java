/*
 * Smooths a value that follows differences from a reference point, which is set by the first
 * target it receives. Scripts reach it through dispatch and Java code calls it directly.
 * setTargetValue fixes the reference on its first call and afterwards stores the input minus the
 * reference as the target, clamped when a range is set. step moves the current value a fraction
 * mSpeed of the way to the target, and getValue reads the result. parseAttrFromModel can take the
 * speed and the limit range from model attributes.
 */
package com.engine.parser.lib.utils;

import android.text.TextUtils;

import theme_engine.model.Theme3dModel;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class DValueInterpolator implements IFunction {

    private float mSpeed = 1.0f;
    private float mCurrentValue;
    /**
     * The reference subtracted from every later target input; the first setTargetValue call sets
     * it, and it shifts whenever a target is clamped.
     */
    private float mSourceTargetValue;
    private float mTargetValue;
    private boolean isFirstTargetValue = true;
    private float mLimitMinimum, mLimitMaximum;
    private boolean isLimitValue = false;

    private static final String FUNC_GET_VALUE = "getValue";
    private static final String FUNC_STEP = "step";
    private static final String FUNC_SET_TARGET_VALUE = "setTargetValue";
    private static final String FUNC_LIMIT_RANGE = "setLimitRange";
    private static final String ATTR_SPEED = "speed";
    private static final String FUNC_SET_STEEP = "setSpeed";
    private static final String ATTR_LIMIT_RANGE = "limitRange";

    public void setLimitRange(float min, float max) {
        mLimitMinimum = min;
        mLimitMaximum = max;
        isLimitValue = true;
    }

    public void setSpeed(float s) {
        mSpeed = s;
    }

    public void step() {
        // Speed 1 jumps straight to the target; speed 0.5 from 0 toward 10 gives 5, 7.5, 8.75 and
        // so on, never reaching it exactly.
        mCurrentValue += (mTargetValue - mCurrentValue) * mSpeed;
    }

    public void setTargetValue(float targetValue) {
        if (isFirstTargetValue) {
            isFirstTargetValue = !isFirstTargetValue;
            mSourceTargetValue = targetValue;
        } else {
            mTargetValue = targetValue - mSourceTargetValue;
            // Clamping also moves the reference by the excess. With reference 10 and maximum 5,
            // input 20 gives target 5 and reference 15, so a later input of 14 yields -1 rather
            // than 4.
            if (isLimitValue) {
                if (mTargetValue < mLimitMinimum) {
                    mTargetValue = mLimitMinimum;
                    mSourceTargetValue = targetValue - mTargetValue;
                } else if (mTargetValue > mLimitMaximum) {
                    mTargetValue = mLimitMaximum;
                    mSourceTargetValue = targetValue - mTargetValue;
                }
            }
        }
    }

    public void setValue(float value) {
        mCurrentValue = value;
    }

    public float getValue() {
        return mCurrentValue;
    }

    @Override
    public ParameterObject dispatch(String method, ParameterObject... params) {
        // Only getValue produces a result; every other name, recognised or not, returns null.
        ParameterObject out = null;
        if (FUNC_GET_VALUE.equals(method)) {
            out = new ParameterObject(getValue());
        } else if (FUNC_SET_TARGET_VALUE.equals(method)) {
            setTargetValue(params[0].mFValue);
        } else if (FUNC_STEP.equals(method)) {
            step();
        } else if (FUNC_SET_STEEP.equals(method)) {
            setSpeed(params[0].mFValue);
        } else if (FUNC_LIMIT_RANGE.equals(method)) {
            setLimitRange(params[0].mFValue, params[1].mFValue);
        }
        return out;
    }

    public static DValueInterpolator parseAttrFromModel(DValueInterpolator out, Theme3dModel model) {
        String speed = model.getAttrs().get(ATTR_SPEED);
        if (!TextUtils.isEmpty(speed)) {
            out.setSpeed(Float.parseFloat(speed));
        }
        speed = model.getAttrs().get(ATTR_LIMIT_RANGE);
        if (!TextUtils.isEmpty(speed)) {
            // Expects "min,max"; fewer than two parts throws ArrayIndexOutOfBoundsException and
            // non-numeric parts throw NumberFormatException.
            String[] range = speed.split(",");
            out.setLimitRange(Float.parseFloat(range[0]), Float.parseFloat(range[1]));
        }
        return out;
    }
}
