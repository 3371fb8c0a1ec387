/*
 * Eases a current value toward a target by a fixed fraction per step, driven from scripts through
 * dispatch or directly from Java. Each step closes mSpeed of the remaining gap. An optional
 * critical distance snaps the value onto the target once it is close, so the approach ends after
 * finitely many steps. Speed and critical distance can come from model attributes; setValue and
 * setCritical are reachable only from Java.
 */
package com.engine.parser.lib.utils;

import android.text.TextUtils;

import theme_engine.model.Theme3dModel;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class ValueInterpolator implements IFunction {

    private float mSpeed = 1.0f;
    private float mCurrentValue;
    private float mTargetValue;
    private static final String ATTR_SPEED = "speed";
    private static final String ATTR_CRITCAL = "critcal";
    /**
     * 0 turns snapping off; a positive value is the distance below which step sets the value
     * exactly to the target.
     */
    private float mCritical = 0.0f;
    private static final String FUNC_GET_VALUE = "getValue";
    private static final String FUNC_STEP = "step";
    private static final String FUNC_SET_TARGET_VALUE = "setTargetValue";
    private static final String FUNC_SET_STEEP = "setSpeed";

    public void setSpeed(float s) {
        mSpeed = s;
    }

    public void step() {
        // Example: speed 0.5 and critical 1, going from 0 toward 10, give 5, 7.5, 8.75, then
        // 9.375, which is within 1 and so snaps to 10.
        if (mCurrentValue != mTargetValue) {
            mCurrentValue += (mTargetValue - mCurrentValue) * mSpeed;
            if (mCritical != 0
                    && Math.abs(mCurrentValue - mTargetValue) < mCritical) {
                mCurrentValue = mTargetValue;
            }
        }
    }

    public void setCritical(float c) {
        mCritical = c;
    }


    public void setTargetValue(float targetValue) {
        mTargetValue = targetValue;
    }

    public void setValue(float value) {
        mCurrentValue = value;
    }

    public float getValue() {
        return mCurrentValue;
    }

    @Override
    public ParameterObject dispatch(String method, ParameterObject... params) {
        ParameterObject out = null;
        // Only getValue returns a result; every other name returns null.
        if (FUNC_GET_VALUE.equals(method)) {
            out = new ParameterObject(getValue());
        } else if (FUNC_SET_TARGET_VALUE.equals(method)) {
            setTargetValue(params[0].mFValue);
        } else if (FUNC_STEP.equals(method)) {
            step();
        } else if (FUNC_SET_STEEP.equals(method)) {
            setSpeed(params[0].mFValue);
        }
        return out;
    }

    public static ValueInterpolator parseAttrFromModel(ValueInterpolator out, Theme3dModel model) {
        String speed = model.getAttrs().get(ATTR_SPEED);
        if (!TextUtils.isEmpty(speed)) {
            out.setSpeed(Float.parseFloat(speed));
        }
        speed = model.getAttrs().get(ATTR_CRITCAL);
        if (!TextUtils.isEmpty(speed)) {
            out.setCritical(Float.parseFloat(speed));
        }
        return out;
    }
}
