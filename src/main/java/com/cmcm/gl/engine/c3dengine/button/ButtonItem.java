/*
 * Holds the state of one textured item inside a Button: its grid span and texture cell, pixel size
 * and offsets, transform, flips, alpha, color and the corners and scale of its mouse hit area.
 * Most setters only store values, so after changing several fields the caller pushes them to the
 * owning Button through updatePointMatrix, updateTextureMatrix or updateAll. The Button reads
 * these public fields when it rebuilds the item's geometry and texture coordinates. As a
 * TweenTarget it keeps the TweenChild a tween assigns to it.
 */
package com.cmcm.gl.engine.c3dengine.button;

import com.cmcm.gl.engine.c3dengine.mouse.MouseEventListener;
import com.cmcm.gl.engine.c3dengine.tween.child.TweenChild;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.PositionNumber3d;

public class ButtonItem implements TweenTarget
{
  
  public boolean isVisible = true;
  public Number3d mouseAreaScale1;
  public Number3d mouseAreaScale2;
  public Number3d mouseAreaScale3;
  public Number3d mouseAreaScale4;
  public int pointIndex1;
  public int pointIndex2;
  public int pointIndex3;
  public int pointIndex4;
  public MouseEventListener mouseEventListener;
  /**
   * Span size and cell position in grid units, starting as a single cell at 0,0; the Button's unit
   * converts the span into pixels.
   */
  public int spanWidth = 1;
  public int spanHeight = 1;
  public int spanX = 0;
  public int spanY = 0;
  public int index;
  public boolean isFlipHorizontal = false;
  public boolean isFlipVertical = false;
  public PositionNumber3d position = new PositionNumber3d();
  public Number3d rotation = new Number3d();
  public Number3d scale = new Number3d(1, 1, 1);
  public Number3d sourcePosition1 = new Number3d();
  public Number3d sourcePosition2 = new Number3d();
  public Number3d sourcePosition3 = new Number3d();
  public Number3d sourcePosition4 = new Number3d();
  public Number3d mouseAreaPosition1 = new Number3d();
  public Number3d mouseAreaPosition2 = new Number3d();
  public Number3d mouseAreaPosition3 = new Number3d();
  public Number3d mouseAreaPosition4 = new Number3d();
  
  /**
   * Owning button; it must be non-null for every method that reads unit or calls back into it for
   * recomputation.
   */
  private Button mButton;
  private TweenChild tweenChild;
  public float customSpanStartX;
  public float customSpanStartY;
  public float customSpanEndX;
  public float customSpanEndY;
  
  public ButtonItem(Button button)
  {
    mButton = button;
  }
  
  public void setTag(Object object)
  {
    mTag = object;
  }
  
  public Object getTag()
  {
    return mTag;
  }
  
  public float alpha = 255;
  public float alpha()
  {
    return alpha;
  }
  
  public void alpha(float alpha)
  {
    this.alpha = alpha;
  }
  
  public boolean customSpan = false;
  public void useCustomSpan(boolean customSpan)
  {
    this.customSpan = customSpan;
  }
  
  /**
   * Turns a size into end coordinates, e.g. start (0.25, 0.5) with size (0.5, 0.25) stores end
   * (0.75, 0.75); the values only take effect once useCustomSpan(true) is set and the Button
   * recomputes.
   */
  public void setCustomSpan(float startX, float startY, float width, float height)
  {
    customSpanStartX = startX;
    customSpanStartY = startY;
    customSpanEndX = startX + width;
    customSpanEndY = startY + height;
  }
  
  public void flipHorizontal(boolean flip)
  {
    isFlipHorizontal = flip;
    
  }
  
  public boolean flipHorizontal()
  {
    return isFlipHorizontal;
  }
  
  public void flipVertical(boolean flip)
  {
    isFlipVertical = flip;
    
  }
  
  public boolean flipVertical()
  {
    return isFlipVertical;
  }
  
  /**
   * Only stores the cell and span; nothing is recomputed until updateTextureMatrix or updateAll
   * runs.
   */
  public void setTextureAll(int x, int y, int spanWidth, int spanHeight)
  {
    spanX = x;
    spanY = y;
    this.spanWidth = spanWidth;
    this.spanHeight = spanHeight;
  }
  
  /**
   * Pixel size is unit times span, e.g. unit 64 with span 2x1 gives 128x64; matrices are not
   * refreshed here.
   */
  public void setTextureAllAndMathSizePX(int x, int y, int spanWidth, int spanHeight)
  {
    spanX = x;
    spanY = y;
    this.spanWidth = spanWidth;
    this.spanHeight = spanHeight;
    
    width = mButton.unit * spanWidth;
    height = mButton.unit * spanHeight;
  }
  
  public void setTextureAllAndSetSizePX(int x, int y, int spanWidth, int spanHeight, float width, float height)
  {
    spanX = x;
    spanY = y;
    this.spanWidth = spanWidth;
    this.spanHeight = spanHeight;
    this.width = width;
    this.height = height;
  }
  
  /**
   * Int overload so integer sizes pick this version; the values are widened to float and stored
   * the same way.
   */
  public void setTextureAllAndSetSizePX(int x, int y, int spanWidth, int spanHeight, int width, int height)
  {
    spanX = x;
    spanY = y;
    this.spanWidth = spanWidth;
    this.spanHeight = spanHeight;
    this.width = width;
    this.height = height;
  }
  
  /**
   * Unlike setTextureAll, this refreshes texture coordinates immediately.
   */
  public void setTexturePosition(int x, int y)
  {
    spanX = x;
    spanY = y;
    updateTextureMatrix();
  }
  
  public void setSpanAndMathSizePX(int spanWidth, int spanHeight)
  {
    this.spanWidth = spanWidth;
    this.spanHeight = spanHeight;
    width = mButton.unit * spanWidth;
    height = mButton.unit * spanHeight;
  }
  
  /**
   * Keeps the current pixel size, unlike setSpanAndMathSizePX, and refreshes texture coordinates
   * right away.
   */
  public void setSpan(int spanWidth, int spanHeight)
  {
    this.spanWidth = spanWidth;
    this.spanHeight = spanHeight;
    mButton.updateTexturePosition(this);
    
  }
  
  public void updatePointMatrix()
  {
    mButton.updateMatrix(this);
  }
  
  public void updateTextureMatrix()
  {
    mButton.updateTexturePosition(this);
  }
  
  /**
   * Rebuilds geometry first, then texture coordinates.
   */
  public void updateAll()
  {
    updatePointMatrix();
    updateTextureMatrix();
  }
  
  public void setMouseEventListener(MouseEventListener mouseEventListener)
  {
    this.mouseEventListener = mouseEventListener;
  }
  
  public PositionNumber3d position()
  {
    return position;
  }
  
  public Number3d rotation()
  {
    return rotation;
  }
  
  public Number3d scale()
  {
    return scale;
  }
  
  public boolean visible()
  {
    return isVisible;
  }
  
  /**
   * Recomputes only when visibility actually changes, so repeated calls with the same value cost
   * nothing.
   */
  public void visible(Boolean visible)
  {
    if (visible != isVisible)
    {
      isVisible = visible;
      mButton.updateMatrix(this);
    }
  }
  
  public Number3d mouseAreaScale = new Number3d(1, 1, 1);
  public Color4 color = new Color4(255, 255, 255, 255);
  /**
   * Pixel size read through widthPX and heightPX; set directly or derived from span times unit.
   */
  private float width;
  private float height;
  private float xOffset = 0;
  private float yOffset = 0;
  private Object mTag;
  
  public void widthPX(float width)
  {
    this.width = width;
  }
  
  public float widthPX()
  {
    return width;
  }
  
  public void heightPX(float height)
  {
    this.height = height;
  }
  
  public float heightPX()
  {
    return height;
  }
  
  /**
   * Accepts whole pixels but stores them as float.
   */
  public void xOffsetPX(int xOffset)
  {
    this.xOffset = xOffset;
  }
  
  public float xOffsetPX()
  {
    return xOffset;
  }
  
  public void yOffsetPX(int yOffset)
  {
    this.yOffset = yOffset;
  }
  
  public float yOffsetPX()
  {
    return yOffset;
  }
  
  @Override
  public TweenChild getTweenChild()
  {
    return tweenChild;
  }
  
  @Override
  public void setTweenChild(TweenChild tweenChild)
  {
    this.tweenChild = tweenChild;
  }

  public void createVirtualObject(){}
}
