/*
 * Converts a byte count to megabytes rounded to one decimal place; 1572864 gives 1.5.
 */
package com.cmcm.gl.engine.utils;

public class ConvertUtils
{
    public static float byteToMB(int byteSize)
    {
        return Math.round(byteSize / 1024f / 1024f * 10) / 10f;
    }
}
