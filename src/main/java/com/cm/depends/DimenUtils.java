/*
 * Converts between dp, sp and pixels using the app context's display metrics, and derives width
 * and height scale factors against a 720x1280 px baseline at density 2.0. mMetrics is read once
 * when the class loads, so MainApplication must already supply a context by then. The scale
 * factors are cached on first use. The real screen size is resolved lazily by getScreenRealWidth
 * or getScreenRealHeight, which fill the SCREEN_* fields once, through reflection on Display with
 * fallbacks.
 */
package com.cm.depends;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.telbenex.launcher.theme.MainApplication;

import java.lang.reflect.Method;

/**
 * 长度，尺寸屏幕适配相关的工具类
 */
public class DimenUtils {

    /**
     * Reference design: 720x1280 px at density 2.0, which is 360x640 dp. Both scale factors are
     * 1.0 on such a screen.
     */
    public final static float BASE_SCREEN_DENSITY = 2.0f;
    public final static float BASE_SCREEN_HEIGHT = 1280.0f;
    public final static float BASE_SCREEN_WIDH = 720.0f;
    public final static String TAG = "DimenUtils";
    /**
     * Private unit codes that pick a branch in applyDimension. They are only compared in its
     * switch.
     */
    private static final int DP_TO_PX = 1, SP_TO_PX = 2, PX_TO_DP = 6,
            PX_TO_SP = 7, DP_TO_PX_SCALE_W = 10, DP_SCALE_H = 9,
            DP_TO_PX_SCALE_H = 8;
    /**
     * Cached factors, where null means not yet computed. They are never reset, so they keep the
     * screen size and orientation seen on the first call.
     */
    public static Float sScaleH = null, sScaleW = null;
    public static final int DENSITY_HIGH = 240;
    public static final int DENSITY_LOW = 120;
    public static final int DENSITY_MEDIUM = 160;
    public static final int DENSITY_XHIGH = 320;

    private static DisplayMetrics mMetrics = MainApplication.getAppContext().getResources()
            .getDisplayMetrics();

    /**
     * 往屏适配的比率。 所有适配都基于这个比率。
     */
    public static float getScaleFactorWithoutDip() {
        // Width factor times density, which reduces to screenWidth / 360. For example, 1080 px at
        // density 3.0 gives 1.0 * 3.0 = 3.0.
        return getScaleFactorW() * getDensity();
    }

    /**
     * 获取屏幕密度
     */
    public static float getDensity() {
        return mMetrics.density;
    }

    /**
     * 获取宽度的适配比率，跟屏幕实际的宽和密度有关
     */
    public static float getScaleFactorW() {
        if (sScaleW == null) {
            // Ratio of the screen width in dp to the 360 dp baseline. For example, 1440 px at
            // density 3.5 is about 411 dp, giving 2880 / 2520 ≈ 1.14.
            sScaleW = getScreenWidth() * BASE_SCREEN_DENSITY
                    / (getDensity() * BASE_SCREEN_WIDH);
        }
        return sScaleW;

    }

    /**
     * 获取屏幕对角线尺寸
     */
    public static double getDiagonalInch() {
        int w = mMetrics.widthPixels;
        int h = mMetrics.heightPixels;
        int dpi = mMetrics.densityDpi;

        // Diagonal in pixels divided by densityDpi, the logical density rather than the panel's
        // measured dpi. For example, 1080x1920 at 480 gives about 2203 / 480 ≈ 4.59.
        double diag = Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
        double inch = diag / dpi;
        return inch;
    }

    /**
     * 获取窗口宽度
     */
    public static int getWindowWidth() {
        return mMetrics.widthPixels;
    }

    /**
     * 获取窗口高度
     */
    public static int getWindowHeight() {
        return mMetrics.heightPixels;
    }

    /**
     * 获取高度的适配比率，跟屏幕实际的高和密度有关
     */
    public static float getScaleFactorH() {
        if (sScaleH == null) {
            // Same as the width factor but against the 640 dp baseline height. For example, 1920
            // px at density 3.0 is 640 dp, giving 1.0.
            sScaleH = getScreenHeight() * BASE_SCREEN_DENSITY
                    / (getDensity() * BASE_SCREEN_HEIGHT);
        }
        return sScaleH;

    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        // Looks the metrics up afresh on each call instead of using mMetrics.
        DisplayMetrics dm = MainApplication.getAppContext().getResources()
                .getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = MainApplication.getAppContext().getResources()
                .getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取需要的dimension大小，输入dp,sp当前屏幕大小的dimension
     * 
     * @param unit
     * @param value
     * @param metrics
     */
    private static float applyDimension(int unit, float value,
            DisplayMetrics metrics) {
        // The dp/sp cases return pixels and the px cases return dp or sp. DP_SCALE_H returns the
        // height-scaled dp without converting it to pixels. An unknown code gives 0.
        switch (unit) {
        case DP_TO_PX:
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    value, metrics);
        case SP_TO_PX:
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                    metrics);
        case PX_TO_DP:
            return value / metrics.density;
        case PX_TO_SP:
            return value / metrics.scaledDensity;
        case DP_TO_PX_SCALE_W:
            // Scales before converting: 100 dp with a width factor of 1.2 at density 3.0 becomes
            // 120 dp, which is 360 px.
            return TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value
                            * getScaleFactorW(), metrics);
        case DP_SCALE_H:
            return (value * getScaleFactorH());
        case DP_TO_PX_SCALE_H:
            return TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value
                            * getScaleFactorH(), metrics);
        }
        return 0;
    }

    /**
     * 从dp转换为像素
     * 
     * @param value
     */
    public static int dp2px(float value) {
        // The int cast truncates toward zero. For example, 1.5 dp at density 1.5 is 2.25 px and
        // becomes 2; the other three conversions behave the same way.
        return (int) applyDimension(DP_TO_PX, value, mMetrics);
    }

    /**
     * 从sp转换为像素
     * 
     * @param value
     */
    public static int sp2px(float value) {
        return (int) applyDimension(SP_TO_PX, value, mMetrics);

    }

    /**
     * 从像素转换为dp
     * 
     * @param value
     */
    public static int px2dp(float value) {
        return (int) applyDimension(PX_TO_DP, value, mMetrics);
    }

    /**
     * 从像素转换为sp
     * 
     * @param value
     */
    public static int px2sp(float value) {
        return (int) applyDimension(PX_TO_SP, value, mMetrics);
    }

    /**
     * Returns the cached metrics when present. Otherwise it fetches and caches them from the app
     * context, and returns null if there is no context or no resources.
     */
    public static DisplayMetrics getDisplayMetrics() {
        if (mMetrics != null) {
            return mMetrics;
        }

        Context context = MainApplication.getAppContext();
        if (context != null) {
            Resources resources = context.getResources();

            if (resources != null) {
                mMetrics = resources.getDisplayMetrics();

                if (mMetrics != null) {
                    return mMetrics;
                }
            }
        }

        return null;
    }

    /**
     * Stores the app-visible size, swapping it in landscape, so a 1920x1080 landscape window is
     * stored as 1080x1920. If res or the metrics are null, the 480x800 defaults stay. This must
     * run first because initRealWidthAndHeight reads these fields in its fallback and its final
     * clamp.
     */
    private static void initSysSettingsInWallpaper(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = DimenUtils.getDisplayMetrics();
        if (res != null && dm != null) {
            boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (landscape) {
                SCREEN_WIDTH = dm.heightPixels;
                SCREEN_HEIGHT = dm.widthPixels;
            } else {
                SCREEN_WIDTH = dm.widthPixels;
                SCREEN_HEIGHT = dm.heightPixels;
            }
        }
        initRealWidthAndHeight(context, res);
    }

    private static void initRealWidthAndHeight(Context context, Resources res) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Above API 16 this calls getRealMetrics by reflection. If reflection fails, the error
            // is swallowed and realDm stays all zero, so the clamp below leaves the app-visible
            // size.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                DisplayMetrics realDm = new DisplayMetrics();
                invokeDisplayHideMethod(display, "getRealMetrics", DisplayMetrics.class, new Object[] {realDm});
                if (res != null
                        && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    SCREEN_REAL_WIDTH = realDm.heightPixels;
                    SCREEN_REAL_HEIGHT = realDm.widthPixels;
                } else {
                    SCREEN_REAL_WIDTH = realDm.widthPixels;
                    SCREEN_REAL_HEIGHT = realDm.heightPixels;
                }
            } else {
                // Older releases use getRawHeight and getRawWidth. A failed lookup returns null,
                // which throws on unboxing and sends control to the getRealSize fallback.
                int realHeight = (Integer) invokeDisplayHideMethod(display, "getRawHeight", null, null);
                int realWidth = (Integer) invokeDisplayHideMethod(display, "getRawWidth", null, null);
                if (res != null
                        && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    SCREEN_REAL_WIDTH = realHeight;
                    SCREEN_REAL_HEIGHT = realWidth;
                } else {
                    SCREEN_REAL_WIDTH = realWidth;
                    SCREEN_REAL_HEIGHT = realHeight;
                }
            }
        } catch (Exception e) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);
                if (res != null
                        && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    SCREEN_REAL_WIDTH = size.y;
                    SCREEN_REAL_HEIGHT = size.x;
                } else {
                    SCREEN_REAL_WIDTH = size.x;
                    SCREEN_REAL_HEIGHT = size.y;
                }
            } catch (Exception e1) {
                // Reached only if getRealSize also throws: the real size then equals the visible
                // size.
                SCREEN_REAL_WIDTH = SCREEN_WIDTH;
                SCREEN_REAL_HEIGHT = SCREEN_HEIGHT;
            }
        }

        // Ensures the real size is never smaller than the visible size; for example, a real width
        // of 0 becomes SCREEN_WIDTH.
        SCREEN_REAL_WIDTH = Math.max(SCREEN_REAL_WIDTH, SCREEN_WIDTH);
        SCREEN_REAL_HEIGHT = Math.max(SCREEN_REAL_HEIGHT, SCREEN_HEIGHT);
    }

    /**
     * Finds a declared method of android.view.Display by name, taking one parameter type or none,
     * makes it accessible and invokes it on receiver. Any failure gives null, as does a void
     * method.
     */
    private static Object invokeDisplayHideMethod(Object receiver, String methodName,
            Class<?> methodParameterType, Object[] methodParameterValue) {
        Object returnObj = null;
        try {
            Class<?> cls = Class.forName("android.view.Display");
            Method method = null;
            if (methodParameterType != null) {
                method = cls.getDeclaredMethod(methodName, methodParameterType);
            } else {
                method = cls.getDeclaredMethod(methodName);
            }
            method.setAccessible(true);
            returnObj = method.invoke(receiver, methodParameterValue);
        } catch (Exception e) {
        }
        return returnObj;
    }

    public static int getScreenRealWidth(Context context) {
        // Initialization runs once, on the first call to either getter, using the application
        // context. Later calls return the stored values even after a rotation.
        if (!sIsInitSysSettingsInWallpaper) {
            initSysSettingsInWallpaper(context.getApplicationContext());
            sIsInitSysSettingsInWallpaper = true;
        }
        return SCREEN_REAL_WIDTH;
    }

    public static int getScreenRealHeight(Context context) {
        if (!sIsInitSysSettingsInWallpaper) {
            initSysSettingsInWallpaper(context.getApplicationContext());
            sIsInitSysSettingsInWallpaper = true;
        }
        return SCREEN_REAL_HEIGHT;
    }

    /**
     * The 480x800 defaults remain if initialization could not read the metrics.
     */
    private static boolean sIsInitSysSettingsInWallpaper = false;

    private static int SCREEN_WIDTH = 480;
    private static int SCREEN_HEIGHT = 800;
    private static int SCREEN_REAL_WIDTH = 480;
    private static int SCREEN_REAL_HEIGHT = 800;
}
