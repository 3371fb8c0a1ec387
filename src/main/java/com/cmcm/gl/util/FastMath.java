package com.cmcm.gl.util;

public class FastMath {
    /**
     * Example: 2.5 gives 3 and -2.5 gives -2, because the shift floors, so exact halves round
     * toward positive infinity.
     */
    public static int round(float value) {
        // Fixed-point rounding: scale by 2^24, add one half, shift back.
        return (int) (((long) (value * 1.6777216E7f)) + 8388608 >> 24);
    }
}
