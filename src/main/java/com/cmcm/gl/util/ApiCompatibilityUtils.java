/*
 * Chooses between the pre-21 and the newer Drawable and resource calls by checking
 * Build.VERSION.SDK_INT, so callers need not branch themselves. Below 21, setHotspot does nothing
 * and returns false, getDirtyBounds falls back to getBounds, and getDrawable loads without a
 * theme.
 */
package com.cmcm.gl.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ApiCompatibilityUtils {
    public static boolean setHotspot(Drawable drawable, float x, float y) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        drawable.setHotspot(x, y);
        return true;
    }

    public static Rect getDirtyBounds(Drawable drawable) {
        if (Build.VERSION.SDK_INT < 21) {
            return drawable.getBounds();
        }
        return drawable.getDirtyBounds();
    }

    public static Drawable getDrawable(Context context, int resId) {
        if (Build.VERSION.SDK_INT < 21) {
            return context.getResources().getDrawable(resId);
        }
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
