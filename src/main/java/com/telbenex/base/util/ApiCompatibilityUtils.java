/*
 * Static wrappers that choose between a newer Android API and an older fallback by comparing
 * Build.VERSION.SDK_INT with a fixed level, so one call works on any device. Where a platform
 * method may be absent, getMethodNoException looks it up by reflection and invokeVoidMethod calls
 * it, logging rather than throwing on failure. Fallbacks include calling an older equivalent,
 * estimating from DisplayMetrics or /proc/meminfo, or skipping the call and returning a neutral
 * result such as false, null, -1 or an empty Rect. The class holds no state and has only a private
 * constructor.
 */
package com.telbenex.base.util;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewTreeObserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ApiCompatibilityUtils {
    private ApiCompatibilityUtils() {}

    private static final String LOGTAG = "ApiCompatibilityUtils";

    /**
     * True only when the running level is strictly above version, so isGreater(16) is false on
     * level 16 itself.
     */
    public static boolean isGreater(int version) {
        return Build.VERSION.SDK_INT > version;
    }

    /**
     * The check is > 16, meaning level 17 and up; on older releases every layout is reported as
     * left-to-right.
     */
    public static boolean isLayoutRtl(View view) {
        if (Build.VERSION.SDK_INT > 16) {
            return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            return false;
        }
    }

    /**
     * Same level check for a GLView, compared against the View RTL constant.
     */
    public static boolean isLayoutRtl(GLView v) {
        if (Build.VERSION.SDK_INT > 16) {
            return v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } else {
            return false;
        }
    }

    /**
     * Below level 17 the call is skipped and the view keeps its current direction.
     */
    public static void setLayoutDirection(View view, int layoutDirection) {
        if (Build.VERSION.SDK_INT > 16) {
            view.setLayoutDirection(layoutDirection);
        }
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams l, int marginEnd) {
    }

    /**
     * Up to level 16 the end margin is read as rightMargin, which matches only a left-to-right
     * layout.
     */
    public static int getMarginEnd(ViewGroup.MarginLayoutParams l) {
        if (Build.VERSION.SDK_INT > 16) {
            return l.getMarginEnd();
        } else {
            return l.rightMargin;
        }
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams l, int marginStart) {
    }

    /**
     * Mirrors getMarginEnd, using leftMargin as the start margin on older releases.
     */
    public static int getMarginStart(ViewGroup.MarginLayoutParams l) {
        if (Build.VERSION.SDK_INT > 16) {
            return l.getMarginStart();
        } else {
            return l.leftMargin;
        }
    }

    /**
     * Older releases get an immediate postInvalidate instead of waiting for the next animation
     * frame.
     */
    public static void postInvalidateOnAnimation(View view) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.postInvalidateOnAnimation();
        } else {
            view.postInvalidate();
        }
    }

    /**
     * Both branches set the same drawable, null included; only the method name differs by level.
     */
    public static void setBackgroundForView(View view, Drawable d) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    /**
     * The listener must be the same instance that was added. Level 16 renamed the removal method,
     * and the older name is used below it.
     */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Same as the View overload, but against the GLView tree observer.
     */
    public static void removeOnGlobalLayoutListener(GLView view, GLViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Runs only on levels 14 to 18 and otherwise returns without touching the settings. The method
     * is looked up on the runtime class of webSettings, and if it is missing nothing happens.
     */
    public static void setPageCacheCapacity(WebSettings webSettings, int pageCacheCapacity) {
        if (Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT >= 19) {
            return;
        }

        Method setPageCacheCapacityMethod =
                getMethodNoException(webSettings.getClass(), "setPageCacheCapacity", int.class);
        if (setPageCacheCapacityMethod != null) {
            invokeVoidMethod(webSettings, setPageCacheCapacityMethod, pageCacheCapacity);
        }
    }

    /**
     * Same reflective pattern as setPageCacheCapacity but limited to levels 15 to 18; key and
     * value are passed through unchanged.
     */
    public static void setProperty(WebSettings webSettings, String key, String value) {
        if (Build.VERSION.SDK_INT < 15 || Build.VERSION.SDK_INT >= 19) {
            return;
        }
        Method setPropertyMethod =
            getMethodNoException(webSettings.getClass(), "setProperty", String.class, String.class);
        if (setPropertyMethod != null) {
            invokeVoidMethod(webSettings, setPropertyMethod, key, value);
        }
    }

    /**
     * From level 19 the static WebView method is found by reflection and invoked with a null
     * receiver, which Method.invoke accepts for static methods.
     */
    public static void webviewSetWebContentsDebuggingEnabled(boolean isEnable) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        Method setWebContentsDebuggingEnabledMethod =
            getMethodNoException(WebView.class, "setWebContentsDebuggingEnabled", boolean.class);
        if (setWebContentsDebuggingEnabledMethod != null) {
            invokeVoidMethod(null, setWebContentsDebuggingEnabledMethod, isEnable);
        }
    }

    /**
     * Logs and swallows the three listed reflective exceptions. An exception thrown by the target
     * method itself arrives wrapped in InvocationTargetException and so appears only as a log
     * line.
     */
    private static void invokeVoidMethod(Object object, Method method, Object... args) {
        try {
            method.invoke(object, args);
        } catch (IllegalArgumentException e) {
            Log.e(LOGTAG, "invokeVoidMethod: IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(LOGTAG, "invokeVoidMethod: IllegalAccessException: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(LOGTAG, "invokeVoidMethod: InvocationTargetException: " + e.getMessage());
        }
    }

    /**
     * getMethod finds public methods, inherited ones included, whose parameter types match
     * exactly. A null result means the method is absent, not that an error occurred.
     */
    private static Method getMethodNoException(
            Class<?> objectClass, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = objectClass.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            // method not available on this platform; return null
        }
        return method;
    }

    /**
     * Takes the observer directly, for callers that already hold it; the listener must be the
     * instance registered earlier.
     */
    public static void viewTreeObserverRemoveGlobalOnLayoutListener(
            ViewTreeObserver viewTreeObserver,
            ViewTreeObserver.OnGlobalLayoutListener victim) {
        if (Build.VERSION.SDK_INT >= 16) {
            viewTreeObserver.removeOnGlobalLayoutListener(victim);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(victim);
        }
    }

    /**
     * Local copies of the View importance modes, usable as plain ints on any level.
     */
    public static final int VIEW_IMPORTANT_FOR_ACCESSIBILITY_AUTO = 0x0;
    public static final int VIEW_IMPORTANT_FOR_ACCESSIBILITY_YES = 0x1;
    public static final int VIEW_IMPORTANT_FOR_ACCESSIBILITY_NO = 0x2;

    /**
     * Ignored below level 16.
     */
    public static void setImportantForAccessibility(View v, int mode) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setImportantForAccessibility(mode);
        }
    }

    /**
     * Returns -1 below level 16, a value outside the 0 to 2 modes above, so an unsupported result
     * can be told apart.
     */
    public static int getImportantForAccessibility(View v) {
        return Build.VERSION.SDK_INT >= 16 ? v.getImportantForAccessibility() : -1;
    }

    /**
     * Does nothing below level 16.
     */
    public static void announceForAccessibility(View v, CharSequence text) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.announceForAccessibility(text);
        }
    }

    /**
     * Below level 15 this returns a new empty Rect, meaning zero padding, and the padding argument
     * is not used.
     */
    public static Rect getDefaultPaddingForWidget(Context context, ComponentName componentName, Rect padding) {
        return (Build.VERSION.SDK_INT >= 15)
                ? AppWidgetHostView.getDefaultPaddingForWidget(context, componentName, padding)
                : new Rect();
    }

    /**
     * Bind action and provider extra name written as string literals, matching the
     * AppWidgetManager names.
     */
    public static final String ACTION_APPWIDGET_BIND = "android.appwidget.action.APPWIDGET_BIND";
    public static final String EXTRA_APPWIDGET_PROVIDER = "appWidgetProvider";

    /**
     * Returns false below level 16, the same value returned when binding is not allowed.
     */
    public static boolean bindAppWidgetIdIfAllowed(AppWidgetManager appWidgetManager,
            int appWidgetId, ComponentName provider) {
        return (Build.VERSION.SDK_INT >= 16)
                ? appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider)
                : false;
    }

    /**
     * Overload that also forwards options, with the same false result below level 16.
     */
    public static boolean bindAppWidgetIdIfAllowed(AppWidgetManager appWidgetManager,
            int appWidgetId, ComponentName provider, Bundle options) {
        return (Build.VERSION.SDK_INT >= 16)
                ? appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider, options)
                : false;
    }

    /**
     * Skipped below level 16, so the host view keeps its previous size options.
     */
    public static void updateAppWidgetSize(AppWidgetHostView appWidgetHostView, Bundle newOptions,
            int minWidth, int minHeight, int maxWidth, int maxHeight) {
        if (Build.VERSION.SDK_INT >= 16) {
            appWidgetHostView.updateAppWidgetSize(newOptions, minWidth, minHeight, maxWidth,
                    maxHeight);
        }
    }

    /**
     * From level 17 the order is start, top, end, bottom. Earlier releases return left, top,
     * right, bottom, which agree with it only in left-to-right layouts.
     */
    public static Drawable[] getCompoundDrawablesRelative(TextView textView) {
        return Build.VERSION.SDK_INT >= 17 ? textView.getCompoundDrawablesRelative()
                : textView.getCompoundDrawables();
    }

    /**
     * Before level 17, start and end go to the absolute left and right slots.
     */
    public static void setCompoundDrawablesRelativeWithIntrinsicBounds(
            TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        if (Build.VERSION.SDK_INT >= 17) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    start, top, end, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    start, top, end, bottom);
        }
    }

    /**
     * Before level 15 the density argument is ignored and the drawable resolves for the current
     * configuration.
     */
    public static Drawable getDrawableForDensity(Resources res, int id, int density) {
        return Build.VERSION.SDK_INT >= 15 ? res.getDrawableForDensity(id, density)
                : res.getDrawable(id);
    }


    /**
     * Intent action and extra strings written as literals, so they can be used without the
     * platform constant fields.
     */
    public static final String SearchManager_INTENT_GLOBAL_SEARCH_ACTIVITY_CHANGED =
        "android.search.action.GLOBAL_SEARCH_ACTIVITY_CHANGED";

    public static final String Wallpaper_ACTION_CHANGE_LIVE_WALLPAPER =
            "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";

    public static final String Wallpaper_EXTRA_LIVE_WALLPAPER_COMPONENT =
            "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";

    /**
     * Below level 16 no hardware layer is requested, but the animation still runs.
     */
    public static void withLayer(ViewPropertyAnimator vpa) {
        if (Build.VERSION.SDK_INT >= 16) {
            vpa.withLayer();
        }
    }

    /**
     * From level 16 the system reports the activity directly. Before that, the first searchable
     * registered for global search is used, and null is returned when that list is null or empty.
     */
    public static ComponentName getGlobalSearchActivity(SearchManager searchManager) {
        ComponentName result = null;
        if (Build.VERSION.SDK_INT >= 16) {
            result = searchManager.getGlobalSearchActivity();
        } else {
            // Look up the global search activity from the list of activities
            List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();
            if (searchables != null && searchables.size() != 0) {
                result = searchables.get(0).getSearchActivity();
            }
        }
        return result;
    }

    /**
     * Scroll action values of the same names in AccessibilityNodeInfo, written as literals.
     */
    public static final int AccessibilityNodeInfo_ACTION_SCROLL_BACKWARD = 8192;
    public static final int AccessibilityNodeInfo_ACTION_SCROLL_FORWARD = 4096;


    /**
     * Both points must be non-null. Before level 16 they are filled from the current metrics: a
     * 720 by 1280 display gives smallest (720, 720) and largest (1280, 1280), the shorter and
     * longer side in each coordinate.
     */
    public static void getCurrentSizeRange(Display display, Point smallestSize,
            Point largestSize) {
        if (Build.VERSION.SDK_INT >= 16) {
            display.getCurrentSizeRange(smallestSize, largestSize);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            smallestSize.x = Math.min(metrics.widthPixels, metrics.heightPixels);
            smallestSize.y = Math.min(metrics.widthPixels, metrics.heightPixels);
            largestSize.x = Math.max(metrics.widthPixels, metrics.heightPixels);
            largestSize.y = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Before level 17 the size comes from getMetrics, which may leave out system decoration, so
     * the result can be smaller than the physical screen.
     */
    public static void getRealSize(Display display, Point outSize) {
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(outSize);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            outSize.x = metrics.widthPixels;
            outSize.y = metrics.heightPixels;
        }
    }

    /**
     * Returns Object so callers need not reference ActivityOptions. Below level 16 the result is
     * null, which startActivity treats as no options.
     */
    public static Object makeScaleUpAnimation(
            View source, int startX, int startY, int width, int height) {
        Object result = null;
        if (Build.VERSION.SDK_INT >= 16) {
            result = ActivityOptions.makeScaleUpAnimation(source, startX, startY, width, height);
        }
        return result;
    }

    /**
     * Options are applied only on level 16 and up, and only when they are an ActivityOptions; null
     * or any other object starts the activity with no options.
     */
    public static void startActivity(Context activityContext, Intent intent, Object options) {
        if (Build.VERSION.SDK_INT >= 16) {
            if (options instanceof ActivityOptions){
                activityContext.startActivity(intent, ((ActivityOptions)options).toBundle());
            }else{
                activityContext.startActivity(intent);
            }
        } else {
            activityContext.startActivity(intent);
        }
    }

    /**
     * Get the phone's total memory info.
     *
     * @return the size of total memory, in KB
     */
    public static long getTotalMemoryInfoByKB(Context context) {
        // -1 stands for an unknown size.
        long totalMemorySize = -1;
        // totalMem is in bytes, and shifting right by 10 divides by 1024: for example, 2147483648
        // bytes becomes 2097152 KB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am =
                (ActivityManager) context.getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            totalMemorySize = info.totalMem;
            totalMemorySize = totalMemorySize >> 10;
        } else {
            FileReader localFileReader = null;
            BufferedReader localBufferedReader = null;
            try {
                // Only the first line is read, expected to be the MemTotal entry. Splitting
                // "MemTotal:   1024000 kB" on whitespace puts the number, already in KB, at index
                // 1.
                localFileReader = new FileReader("/proc/meminfo");
                localBufferedReader = new BufferedReader(localFileReader, 8192);
                String memTotalLine = localBufferedReader.readLine();
                String[] segments = memTotalLine.split("\\s+");
                totalMemorySize = Integer.valueOf(segments[1]).intValue();
                localBufferedReader.close();
                // Nulling each reader after closing it stops the finally block from closing it
                // again.
                localBufferedReader = null;
                localFileReader.close();
                localFileReader = null;
            } catch (IOException e) {
                totalMemorySize = -1;
            } finally {
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (IOException e) {
                    }
                }
                if (localFileReader != null) {
                    try {
                        localFileReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return totalMemorySize;
    }

    /**
     * From level 17 the density is taken from the metrics at creation. Before that, the bitmap is
     * created plain and densityDpi is set afterwards, which gives the same density.
     */
    public static Bitmap createBitmap(DisplayMetrics display, int width, int height, Bitmap.Config config) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bitmap = Bitmap.createBitmap(display, width, height, config);
        } else {
            bitmap = Bitmap.createBitmap(width, height, config);
            bitmap.setDensity(display.densityDpi);
        }
        return bitmap;
    }

    /**
     * Reaches the hidden StatusBarManager through the "statusbar" service. collapsePanels is tried
     * first, and on any failure the older collapse method is tried instead. Every failure after
     * that is printed and swallowed, so the panel may stay open with no error reaching the caller.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Class<?> statusbarManagerClass = Class.forName("android.app.StatusBarManager");
            Method collapse;
            try {
                collapse = statusbarManagerClass.getMethod("collapsePanels");
                collapse.setAccessible(true);
                collapse.invoke(statusBarManager);
            } catch (Exception ex) {
                collapse = statusbarManagerClass.getMethod("collapse");
                collapse.setAccessible(true);
                collapse.invoke(statusBarManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below level 16 this reads the ringer vibrate setting from AudioManager. From level 16 it
     * reads the vibrate_when_ringing system setting, where a missing value counts as 0, meaning
     * off.
     */
    public static boolean isVibrateEnabled(Context context) {
        AudioManager audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        boolean result = false;
        if (Build.VERSION.SDK_INT < 16) {
            result = AudioManager.VIBRATE_SETTING_ON == audiomanager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        } else {
            result = 1 ==  Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0);
        }
        return result;
    }

    /**
     * Below level 16 both the ringer and notification vibrate settings are written, 1 for on and 0
     * for off. From level 16 only the vibrate_when_ringing system setting is written.
     */
    public static void setVibrate(Context context, boolean enabled) {
        AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT < 16) {
            audiomanager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, enabled ? 1 : 0);
            audiomanager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, enabled ? 1 : 0);
        } else {
            Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", enabled ? 1 : 0);
        }
    }

    /**
     * The fallback posts after a fixed 10 ms delay instead of waiting for the next animation
     * frame.
     */
    public static void viewPostOnAnimation(View view, Runnable action) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.postOnAnimation(action);
        } else {
            view.postDelayed(action, 10);
        }
    }

    /**
     * duration is a delay in milliseconds in both branches.
     */
    public static void viewPostOnAnimationDelayed(View view, Runnable runnable, int duration) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.postOnAnimationDelayed(runnable, duration);
        } else {
            view.postDelayed(runnable, duration);
        }
    }

}
