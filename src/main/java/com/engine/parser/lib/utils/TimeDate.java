/*
 * Tells whether the current time lies inside a daily hour:minute window, for scripts calling
 * dispatch("isCurrentInTimeScope") with begin hour, begin minute, end hour and end minute. Both
 * bounds are built on today's date from the current time, keeping its seconds, and are compared
 * with android.text.format.Time.
 */
package com.engine.parser.lib.utils;

import android.text.format.Time;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class TimeDate implements IFunction {
    private static final String FUNC_IS_CURRENT_IN_TIME_SCOPE = "isCurrentInTimeScope";

    private static boolean isCurrentInTimeScope(int beginHour, int beginMinute, int endHour, int endMinute) {
        long currentTime = System.currentTimeMillis();
        Time timeNow = new Time();
        timeNow.set(currentTime);

        Time defineTimeStart = new Time();
        defineTimeStart.set(currentTime);
        defineTimeStart.hour = beginHour;
        defineTimeStart.minute = beginMinute;

        Time defineTimeClose = new Time();
        defineTimeClose.set(currentTime);
        defineTimeClose.hour = endHour;
        defineTimeClose.minute = endMinute;

        boolean value = false;

        // before is strict, so equal start and end go to the overnight branch.
        if (defineTimeStart.before(defineTimeClose)) {
            if (!timeNow.before(defineTimeStart) && !timeNow.after(defineTimeClose)) {
                value = true;
            }
        } else {
            // 时间段跨越午夜：起始时间回退一天再比较
            defineTimeStart.set(defineTimeStart.toMillis(true) - 1000 * 60 * 60
                    * 24);
            // This covers the span from yesterday's start to today's end, for example 03:00 inside
            // the window 22:00-06:00.
            if (!timeNow.before(defineTimeStart)
                    && !timeNow.after(defineTimeClose)) {
                value = true;
            } else {
                value = false;
            }
            Time defineTimeStart1 = new Time();
            // Adding the day back restores today's start, so times after it also count, for
            // example 23:00 for 22:00-06:00.
            defineTimeStart1.set(defineTimeStart.toMillis(true) + 1000 * 60 * 60
                    * 24);

            if (!timeNow.before(defineTimeStart1)) {
                value = true;
            }

        }
        return value;
    }

    @Override
    public ParameterObject dispatch(String method, ParameterObject... params) {
        ParameterObject out = null;

        if (FUNC_IS_CURRENT_IN_TIME_SCOPE.equals(method)) {
            // The int casts drop any fractional part of the inputs.
            out = new ParameterObject(isCurrentInTimeScope((int) params[0].mFValue, (int) params[1].mFValue, (int) params[2].mFValue, (int) params[3].mFValue));
        }
        return out;
    }
}
