/*
 * Window and system bar helpers for an Activity, plus display measurements. changeConfiguration
 * and the two transparency methods only change window flags or decor view visibility flags, chosen
 * by SDK level or by the private transparentizeStatusBarMethod setting. getStatusBarHeight and
 * hasOnScreenSystemBar read sizes by reflection and fall back to 0 or false when that fails.
 * dip2px converts density-independent pixels to rounded pixels, and no method depends on another
 * having been called first.
 */
package com.cmcm.gl.engine.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;


public class Compatibility
{
    public static final int ANDROID_50_SKD_INT = 21;
    public static final int TRANSPARENTIZE_STATUS_BAR_METHOD_NONE = 0;
    public static final int TRANSPARENTIZE_STATUS_BAR_METHOD_ANDROID19 = 1;
    public static final int TRANSPARENTIZE_STATUS_BAR_METHOD_SAMSUNG = 2;
    public static boolean isSupportTransparentizeStatusBar = false;
    /**
     * Private and never reassigned in this class, so transparentizeStatusBar always takes the
     * FLAG_TRANSLUCENT_STATUS branch.
     */
    private static int transparentizeStatusBarMethod = TRANSPARENTIZE_STATUS_BAR_METHOD_ANDROID19;

    @SuppressLint("NewApi")
    public static void changeConfiguration(Activity activity)
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Configuration config = activity.getResources().getConfiguration();
            // Only portrait and landscape are handled; any other orientation value leaves the
            // visibility flags unchanged. Landscape omits the hide-navigation layout flag, so only
            // portrait lays content out as if the navigation bar were hidden.
            switch (config.orientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    public static void transparentizeStatusBar(Activity activity, boolean value)
    {
        switch (transparentizeStatusBarMethod)
        {
            case TRANSPARENTIZE_STATUS_BAR_METHOD_ANDROID19:
                {
                    Window window = activity.getWindow();
                    if (value)
                    {
                        // Passing the flag as both value and mask sets just that bit and leaves
                        // the other window flags as they were.
                        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    else
                    {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    break;
                }
            case TRANSPARENTIZE_STATUS_BAR_METHOD_SAMSUNG:
                View localView = activity.getWindow().getDecorView();
                if (value)
                {
                    localView.setSystemUiVisibility(4096);
                }
                else
                {
                    localView.setSystemUiVisibility(1024);
                }
                break;
            default:
                return;
        }
    }

    public static void transparentNavigationBar(Activity activity, boolean value)
    {
        // On SDK 21 and above the meaning of value is the reverse of the older branch: true clears
        // FLAG_TRANSLUCENT_NAVIGATION and false sets it.
        if (Build.VERSION.SDK_INT >= ANDROID_50_SKD_INT)
        {
            if (isSupportTransparentizeNavigationBar())
            {
                Window w = activity.getWindow();
                if (value)
                {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                else
                {
                    w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }
        }
        else
        {
            if (isSupportTransparentizeNavigationBar())
            {
                Window w = activity.getWindow();
                if (value)
                {
                    w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                else
                {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }
        }
    }

    /**
     * Looks up the framework's internal status_bar_height dimension resource id by reflection and
     * converts it to pixels for the given context. Any failure, such as the class or field being
     * absent, is printed and 0 is returned.
     */
    public static int getStatusBarHeight(Context context)
    {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int statusBarHeight = 0;
        try
        {
            // read the internal status bar dimension id by reflection
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static boolean isSupportTransparentizeNavigationBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return true;
        }
        return false;

    }

    /**
     * Compares the raw display height, read by reflection through getRawHeight, with the height
     * reported to the app; a positive difference is taken to mean an on-screen bar uses space. If
     * the reflective call fails, the raw height stays 0 and the result is false.
     */
    public static boolean hasOnScreenSystemBar(Activity context)
    {
        Display display = context.getWindowManager().getDefaultDisplay();
        int rawDisplayHeight = 0;

        try
        {
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            rawDisplayHeight = (Integer) mGetRawH.invoke(display);
        } catch (Exception ex)
        {
        }
        int UIRequestedHeight = display.getHeight();

        return rawDisplayHeight - UIRequestedHeight > 0;
    }

    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
