/*
 * Exposes one script-callable angle helper: dispatch sends the name "nextAngle" to a static method
 * that moves the current angle by the shorter signed offset toward the target, and returns null
 * for any other name.
 */
package com.engine.parser.lib.utils;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

/**
 * 计算类。
 *
 */
public class Calculate implements IFunction {
    private static final String FUNC_NEXTANGLE = "nextAngle";

    /**
     * 带方向（给出正值方向或者负值方向时，都向指定位置运动）的角度偏移
     *
     * @param curr 当前角度
     * @param next 下一个角度
     * @return 偏移后的角度
     */
    public static float nextAngle(float curr, float next) {
        int p = 360;
        float dif = (next - curr) % p;
        // dif % 180 equals dif only while |dif| < 180, so larger offsets are wrapped by 360 the
        // other way. Example: curr 350 and next 10 give dif -340, which becomes 20, so the result
        // is 370; the result is not reduced to 0..360.
        if (dif != dif % 180) {
            if (dif < 0) {
                dif += p;
            } else {
                dif -= p;
            }
        }
        curr += dif;
        return curr;
    }

    @Override
    public ParameterObject dispatch(String method, ParameterObject... params) {
        ParameterObject out = null;
        if (FUNC_NEXTANGLE.equals(method)) {
            out = new ParameterObject(nextAngle(params[0].mFValue, params[1].mFValue));
        }
        return out;
    }
}
