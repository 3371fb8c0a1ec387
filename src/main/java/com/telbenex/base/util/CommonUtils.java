/*
 * Reads the display density, in dots per inch, from the context's resources.
 */
package com.telbenex.base.util;

import android.content.Context;

public class CommonUtils {

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
