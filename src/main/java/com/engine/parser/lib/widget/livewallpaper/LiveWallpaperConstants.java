/*
 * Holds shared live wallpaper constants and three static helpers that draw random values from one
 * shared Random. The helpers work in hundredths, so probabilities, ranges and variances are
 * resolved to two decimal places.
 */
package com.engine.parser.lib.widget.livewallpaper;

import java.util.Random;

public class LiveWallpaperConstants {
    public static final int[] LP_SUPPORT_VERSIONS = new int[]{1};
    public static final int FRAMES_PER_SECOND = 60; // fps cap

    public static final int RESULT_APPLY_SUCCESS = 0;
    public static final int RESULT_APPLY_FAILED_PARAMETER_NOT_VALID = 1;
    public static final int RESULT_APPLY_FAILED_HOST_VERSION_MISMATCH = 2;

    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String CONFIG_XML_PATH = "CONFIG_XML_PATH";

    /**
     * The one generator shared by all three helpers below.
     */
    public static Random RandomUtil = new Random();
    /**
     *根据出现几率计算该部分是否能出现
     */
    public static boolean getRandomResultbyProbability(float possibility){
        // For example, possibility 0.3 gives basevalue 30, and nextInt(100) returns 0..99, so the
        // result is true 30 times in 100. A possibility of 1 or more is always true, and 0 or less
        // is never true.
        int basevalue = (int)(possibility * 100);
        return RandomUtil.nextInt(100) < basevalue;
    }

    /**
     * 在指定范围内随机获取一个值
     */
    public static float getValuesFromGivenRange(float minValue,float maxValue){
        if(minValue != maxValue){
            // For example, min 0.5 and max 1.25 give delta 75, so the result is 0.5..1.24 in steps
            // of 0.01. maxValue must exceed minValue by at least 0.01, or nextInt throws
            // IllegalArgumentException.
            int deltaValue = (int)(maxValue*100 - minValue*100);
            float returnValue = RandomUtil.nextInt(deltaValue) / 100f;
            returnValue = returnValue + minValue;
            return returnValue;

        }else {
            return minValue;
        }
    }

    /**
     * 根据基准值，及变动范围获取合适的随机数
     */
    public static float getValuesByBasicvalueAndVariance(float basicValue,float variance){
        if(variance != 0){
            int deltaVarieValue = (int)(variance * 100 * 2);
            // For example, variance 0.2 gives 40. nextInt returns 0..39, so the factor is
            // 0.8..1.19, and basicValue 10 yields 8.0..11.9.
            float relativeChangeValue = ((RandomUtil.nextInt(deltaVarieValue)) / 100f) + 1 - variance;
            float currentExpectValue = basicValue*relativeChangeValue;
            return currentExpectValue;
        }else {
            return basicValue;
        }
    }

}
