/*
 * Keeps the screen and canvas metrics as global static state shared by the engine.
 * initScreenRawSize records the physical display size with the shorter side as width, and size
 * sets the logical screen size, then derives half sizes, orientation and the canvas borders. The
 * borders use a center origin and subtract the status and navigation bar heights, so those heights
 * must be set before size is called; updateBorder runs only from size. The scale helpers multiply
 * by factors that stay 1 until assigned.
 */
package com.cmcm.gl.engine.c3dengine.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class CanvasInfo
{
  public static float SCALE = 1;
  public static float HD_SCALE = 1;
  public static float XHD_SCALE = 1;
  public static float SYSTEM_DENSITY;
  public static float ENGINE_DENSITY;
  public static float SCALE_DENSITY;
  
  public static int SCREEN_RAW_WIDTH; // 真实物理屏幕尺寸
  public static int SCREEN_RAW_HEIGHT; // 真实物理屏幕尺寸
  
  public static int SCREEN_WIDTH;
  public static int SCREEN_HEIGHT;
  
  public static int CANVAS_WIDTH;
  public static int CANVAS_HEIGHT;
  
  public static int SCREEN_HALF_WIDTH;
  public static int SCREEN_HALF_HEIGHT;
  public static int CANVAS_BORDER_BOTTOM;
  public static int CANVAS_BORDER_LEFT;
  public static int CANVAS_BORDER_RIGHT;
  public static int CANVAS_BORDER_TOP;
  public static boolean isVerticalMode = true;
  public static int STATUS_BAR_HEIGHT;
  public static int NAVIGATION_BAR_HEIGHT;

  public static float xhdpi(float size)
  {
    return HD_SCALE * size;
  }
  
  public static float xxhdpi(float size)
  {
    return XHD_SCALE * size;
  }
  
  /**
   * Truncates, then bumps odd results up to even, e.g. XHD_SCALE 1.5 and size 5 give 7.5, then 7,
   * then 8.
   */
  public static int xxhdpiInteger(float size)
  {
    int integerSize = (int)(XHD_SCALE * size);
    if(integerSize % 2 != 0){
      integerSize += 1;
    }
    return integerSize;
  }
  
  public static float dp(float size)
  {
    return ENGINE_DENSITY * size;
  }
 
  /**
   * Only stores the height; borders reflect it after the next size call.
   */
  public static void satausBarHeight(int height){
    STATUS_BAR_HEIGHT = height;
  }
  
  public static void size(int width, int height)
  {
    SCREEN_WIDTH = width;
    SCREEN_HALF_WIDTH = SCREEN_WIDTH / 2;
    SCREEN_HEIGHT = height;
    SCREEN_HALF_HEIGHT = SCREEN_HEIGHT / 2;
    // A square screen counts as not vertical.
    isVerticalMode = SCREEN_HEIGHT > SCREEN_WIDTH;
    updateBorder();
  }
  
  /**
   * For 1080x1920 with a 72 status bar and no navigation bar this yields left -540, right 540,
   * bottom -960, top 888 and canvas height 1848; integer division truncates, so an odd width loses
   * one pixel between the two borders.
   */
  private static void updateBorder()
  {
    CANVAS_BORDER_LEFT = -SCREEN_WIDTH / 2;
    CANVAS_BORDER_RIGHT = -CANVAS_BORDER_LEFT;
    CANVAS_BORDER_BOTTOM = -SCREEN_HEIGHT / 2 + NAVIGATION_BAR_HEIGHT;
    CANVAS_BORDER_TOP = SCREEN_HEIGHT / 2 - STATUS_BAR_HEIGHT;
    CANVAS_HEIGHT = SCREEN_HEIGHT - STATUS_BAR_HEIGHT - NAVIGATION_BAR_HEIGHT;
    CANVAS_WIDTH = SCREEN_WIDTH;
  }
  
  @SuppressLint("NewApi")
  public static void initScreenRawSize(Activity activity)
  {
    DisplayMetrics display = new DisplayMetrics();
    Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
    try
    {
      // getRealMetrics includes system decoration areas; the shorter side is stored as width
      // whatever the current rotation.
      if (Build.VERSION.SDK_INT >= 17)
      {
        defaultDisplay.getRealMetrics(display);
        if (display.widthPixels < display.heightPixels)
        {
          SCREEN_RAW_WIDTH = display.widthPixels;
          SCREEN_RAW_HEIGHT = display.heightPixels;
        }
        else
        {
          SCREEN_RAW_WIDTH = display.heightPixels;
          SCREEN_RAW_HEIGHT = display.widthPixels;
        }
      }
      else
      {
        // A missing method throws here and is swallowed by the outer catch, leaving the raw size
        // at zero for the fallback below.
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        try
        {
          int realWidth = (Integer)mGetRawW.invoke(defaultDisplay);
          int realHeight = (Integer)mGetRawH.invoke(defaultDisplay);
          if (realWidth < realHeight)
          {
            SCREEN_RAW_WIDTH = realWidth;
            SCREEN_RAW_HEIGHT = realHeight;
          }
          else
          {
            SCREEN_RAW_WIDTH = realHeight;
            SCREEN_RAW_HEIGHT = realWidth;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
    }
    
    // Fallback when no raw size was found; these values are stored as reported, without swapping
    // into portrait order.
    if(SCREEN_RAW_WIDTH == 0 || SCREEN_RAW_HEIGHT == 0){
      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      SCREEN_RAW_HEIGHT = displayMetrics.heightPixels;
      SCREEN_RAW_WIDTH = displayMetrics.widthPixels;
    }
  }
}
