/*
 * Script-callable helpers. dispatch maps a function name to one of four static helpers, unwraps
 * the arguments from ParameterObject, wraps the result, and returns null for any other name. The
 * static time getters read the current calendar on each call.
 */
package theme_engine;

import com.cmcm.gl.engine.c3dengine.utils.Utils;

import java.util.Calendar;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class ThemeCommonUtils implements IFunction {

    private static final String FUNC_GET_FLOAT_FROM_ARRAY = "getFloatFromArray";
    private static final String FUNC_CONVERSION_COORDINATES_SG = "conversionCoordinatesSG";
    private static final String FUNC_GET_TIME_STRING = "getTimeString";
    private static final String FUNC_GET_TIME_ARRAY = "getTimeArray";

    /**
     * An out-of-range index, including a negative one, yields 0 instead of throwing.
     */
    static public float getFloatFromArray(float[] array, int index) {
        float v = 0;
        if (index >= 0 && index < array.length)
            v = array[index];
        return v;
    }

    public static String getYear() {
        // Each getter builds its own Calendar, so several calls in a row can straddle a clock
        // tick; getTimeString and getTimeArray read a single instance.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);

        return "" + year;
    }

    public static String getMonth() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);

        // Calendar.MONTH is zero-based, so January gives "0".
        return "" + month;
    }

    public static String getDay() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);

        return "" + day;
    }

    public static String getHour() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);

        return "" + hour;
    }

    public static String getMinute() {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);

        return "" + minute;
    }

    public static String getSecond() {
        Calendar c = Calendar.getInstance();
        int sec = c.get(Calendar.SECOND);

        return "" + sec;
    }

    public static String getTimeString() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);

        // Minutes and seconds are not zero-padded, and the seconds follow a space; for example,
        // 09:05:07 gives "9:5 7".
        return hour + ":" + minute + " " + sec;
    }

    // Digits of the current time; the leading hour digit is left out when it is zero
    public static int[] getTimeArray() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // For example, 09:05:07 gives {9,0,5,0,7} with length 5, while 14:05:07 gives
        // {1,4,0,5,0,7} with length 6.
        int first_digit = hour / 10;
        int second_digit = hour % 10;
        int[] result = null;
        int index = 0;
        if (first_digit > 0) {
            result = new int[6];
            result[index++] = first_digit;
        } else {
            result = new int[5];
        }
        result[index++] = second_digit;

        int minute = c.get(Calendar.MINUTE);
        result[index++] = minute / 10;
        result[index++] = minute % 10;

        int sec = c.get(Calendar.SECOND);
        result[index++] = sec / 10;
        result[index++] = sec % 10;
        return result;
    }

    @Override
    public ParameterObject dispatch(String fName, ParameterObject... args) {
        if (FUNC_GET_FLOAT_FROM_ARRAY.equals(fName)) {
            // args[0] must hold the float array and args[1] the index as a float, which is
            // truncated toward zero; too few arguments throws ArrayIndexOutOfBoundsException.
            return new ParameterObject(getFloatFromArray(args[0].mFAValue, (int) args[1].mFValue));
        } else if (FUNC_CONVERSION_COORDINATES_SG.equals(fName)) {
            return new ParameterObject(Utils.conversionCoordinatesSG(args[0].mFValue, args[1].mFValue));
        } else if (FUNC_GET_TIME_STRING.equals(fName)) {
            return new ParameterObject(getTimeString());
        } else if (FUNC_GET_TIME_ARRAY.equals(fName)) {
            return new ParameterObject(getTimeArray());
        }

        return null;
    }
}
