/*
 * Reports the physical display size as {shorter side, longer side} in pixels. From API 17 it uses
 * getRealMetrics, which does not subtract system decorations; before that it calls getRawWidth and
 * getRawHeight by reflection. If either side is still 0 afterwards, it falls back to getMetrics.
 */
package com.cmcm.gl.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class ScreenSizeUtils {
    @TargetApi(17)
    public static int[] getScreenRawSize(Activity context) {
        int[] ret = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = context.getWindowManager().getDefaultDisplay();
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(metrics);
                if (metrics.widthPixels < metrics.heightPixels) {
                    ret[0] = metrics.widthPixels;
                    ret[1] = metrics.heightPixels;
                } else {
                    ret[0] = metrics.heightPixels;
                    ret[1] = metrics.widthPixels;
                }
            } else {
                // If either method lookup fails, the outer catch swallows it and ret stays zero,
                // which triggers the fallback. Failures in invoke are printed and also leave ret
                // at zero, because ret is assigned only after both calls succeed.
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                try {
                    int width = (Integer) mGetRawWidth.invoke(display);
                    int height = (Integer) mGetRawHeight.invoke(display);
                    if (width < height) {
                        ret[0] = width;
                        ret[1] = height;
                    } else {
                        ret[0] = height;
                        ret[1] = width;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e1) {
            // Fall back to the default display metrics below.
        }
        if (ret[0] == 0 || ret[1] == 0) {
            DisplayMetrics fallbackMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(fallbackMetrics);
            // The fallback stores heightPixels first and widthPixels second without comparing
            // them, so here ret[0] is the shorter side only when the display is wider than it is
            // tall.
            ret[0] = fallbackMetrics.heightPixels;
            ret[1] = fallbackMetrics.widthPixels;
        }
        return ret;
    }
}
