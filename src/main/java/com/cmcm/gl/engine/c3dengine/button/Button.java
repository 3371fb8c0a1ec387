/*
 * Draws a row of separately placed, textured quads as one mesh and sends touch gestures to
 * whichever quad was hit. The constructor builds a strip of 2n-1 segments in which only every
 * other segment gets a face, so each item owns four vertices of its own. ButtonItem objects record
 * those vertex indices. Callers place an item with updateMatrix and pick its texture region with
 * updateTexturePosition; both write into the shared vertex buffers and then either mark them for
 * upload in onDrawStart or invalidate the object. A single listener, attached to this object or to
 * a given container, picks the hit item on each down event and forwards the rest of the gesture to
 * that item's own listener.
 */
package com.cmcm.gl.engine.c3dengine.button;

import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.mouse.MouseEventListener;
import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.cmcm.gl.engine.vos.Color4;

import java.util.ArrayList;

public class Button extends Object3dContainer {

    private String TAG = "Button";

    /**
     * Pixel size of one texture grid cell; updateTexturePosition multiplies span positions and
     * sizes by it.
     */
    public int unit = 16;
    private int mButtonCount;
    /**
     * Texture size in pixels, used to turn pixel coordinates into normalized UVs.
     */
    private float mTextureWidth;
    private float mTextureHeight;
    /**
     * Dirty flags set when VBO data changed; the next onDrawStart uploads and clears them.
     */
    private boolean needUpdatePoint = false;
    private boolean needUpdateUvs = false;
    private boolean useVertexColors = false;
    /**
     * When true, calTouchCollision tests the whole object instead of individual items.
     */
    private boolean isSingleButton = false;
    /**
     * Object that receives the gesture listener when given; null means this Button receives it.
     */
    private Object3d mContainer;

    private ArrayList<ButtonItem> buttonLists;
    /**
     * Item hit by the last down event. Every later gesture callback is forwarded to it until the
     * next down, even if the pointer has left its area.
     */
    private ButtonItem mCurrentButtonItem;

    private MouseEventListener buttonMouseListener;


    public Button(int buttonCount, int unit, int textureSizePX) {
        this(buttonCount, unit, textureSizePX, textureSizePX, null, false);
    }

    public Button(int buttonCount, int unit, int textureSizePX, boolean useVertexColors) {
        this(buttonCount, unit, textureSizePX, textureSizePX, null, useVertexColors);
    }

    public Button(int buttonCount, int unit, int texturePositionWidthPX, int texturePositionHeightPX) {
        this(buttonCount, unit, texturePositionWidthPX, texturePositionHeightPX, null, false);
    }

    /**
     * The first two super arguments grow with the 2n-1 segment count: 3 buttons give 5 segments,
     * so 20 and 10. create then builds the mesh with zero width and height, so every vertex starts
     * at (1, 0, 0) until updateMatrix places the items; the Color4 is only the color given to each
     * vertex at creation.
     */
    public Button(int buttonCount, int unit, int texturePositionWidthPX, int texturePositionHeightPX, Object3d container, boolean useVertexColors) {
        super((buttonCount * 2 - 1) * 4 * 1,
                (buttonCount * 2 - 1) * 2 * 1, true, true, useVertexColors);
        this.useVertexColors = useVertexColors;
        this.mButtonCount = buttonCount;
        this.unit = unit;
        this.mTextureWidth = texturePositionWidthPX;
        this.mTextureHeight = texturePositionHeightPX;

        buttonLists = new ArrayList<ButtonItem>();
        this.mContainer = container;
        create(0, 0, 1 * buttonCount * 2 - 1, 1, new Color4(255, 50, 0, 100));
    }

    /**
     * Only stores the new values. Existing UVs keep the old ones until updateTexturePosition runs
     * again for each item.
     */
    public void resetParam(int unit, int texturePositionSizePX) {
        this.unit = unit;
        this.mTextureWidth = texturePositionSizePX;
        this.mTextureHeight = texturePositionSizePX;
    }

    public void resetParam(int unit, int texturePositionWidthPX, int texturePositionHeightPX) {
        this.unit = unit;
        this.mTextureWidth = texturePositionWidthPX;
        this.mTextureHeight = texturePositionHeightPX;
    }

    @Override
    public void onDrawStart() {
        // Positions and UVs are uploaded at most once here, however many items changed since the
        // last draw.
        if (needUpdatePoint) {
            updatePointsVBO();
            needUpdatePoint = false;
        }

        if (needUpdateUvs) {
            updateUvsVBO();
            needUpdateUvs = false;
        }

        // Colors are recomputed for every item on each draw with a global alpha of 1, so changes
        // to an item's color or alpha are picked up here without any flag.
        if (useVertexColors) {
            for (ButtonItem item : buttonLists) {
                updateColor(item, 1);
            }
        }
    }

    public int count() {
        return mButtonCount;
    }

    /**
     * Lays out a (wSegs+1) by (hSegs+1) vertex grid, row by row, with UVs running from 1 down to 0
     * across each axis. Called with width and height 0, wStep, hStep, left and top are all 0, so
     * positions collapse to x=1, y=0 and only the UVs and index layout matter.
     */
    private void create(float width, float height, int wSegs, int hSegs, Color4 color) {

        float wStep = width / wSegs;
        float hStep = height / hSegs;

        float left = width / 2;
        float top = height / 2;

        // add points
        for (int hi = 0; hi <= hSegs; hi++) {
            for (int wi = 0; wi <= wSegs; wi++) {
                vertices().addVertex(1 - (wi * wStep - left), hi * hStep - top, 0, 1 - (float) wi / wSegs, 1 - (float) hi / hSegs, 0, 0, -1, color.r, color.g, color.b, color.a);
            }
        }

        // add faces, skipping every second segment (the gaps between buttons)
        int base;
        // Each grid row holds wSegs+1 = 2n vertices, which also equals totalPoints below, so index
        // r*2n+c is column c of row r.
        int oneStep = wSegs + 1;
        for (int row = 1; row <= hSegs; row++) {
            for (int wi = 1; wi <= wSegs; wi++) {
                // Even segments are the gaps between buttons. Segment wi uses columns wi-1 and wi,
                // so skipping the even ones leaves no vertex shared between two buttons, and each
                // button's corners move on their own.
                if (wi % 2 == 0) {
                    continue;
                }
                // Worked example for n=2 (wSegs=3, oneStep=4): wi=1 gives ul=0, ur=1, ll=4, lr=5,
                // and wi=3 gives ul=2, ur=3, ll=6, lr=7.
                base = (oneStep) * row + wi;
                int ll = base - 1;
                int lr = base;
                int ur = base - oneStep;
                int ul = base - oneStep - 1;

                Utils.addQuad(this, ul, ur, lr, ll);
            }
        }

        // Item i takes the top-row pair 2i, 2i+1 and the matching bottom-row pair 2i+2n, 2i+2n+1,
        // the same four indices its quad used above; for n=2, item 1 gets 2, 3, 6 and 7.
        int totalPoints = mButtonCount * 2;
        for (int i = 0; i < mButtonCount; i++) {
            ButtonItem item = new ButtonItem(this);
            item.index = i;

            item.pointIndex1 = i * 2;
            item.pointIndex2 = item.pointIndex1 + 1;
            item.pointIndex3 = item.pointIndex1 + totalPoints;
            item.pointIndex4 = item.pointIndex2 + totalPoints;

            buttonLists.add(item);
        }

        Object3d buttonMouseListenerContainer = mContainer == null ? this : mContainer;
        // Each callback below forwards to the current item's listener only when both the item and
        // its listener exist; the boolean callbacks otherwise return false.
        buttonMouseListener = new MouseEventListener(buttonMouseListenerContainer) {
            @Override
            public boolean onDown(MotionEvent event) {
                // The event is converted before hit testing, and the chosen item is stored so the
                // other callbacks can forward to it. A down outside every listening item sets it
                // to null, so the whole gesture forwards nothing and returns false.
                float[] value = Utils.conversionCoordinatesSG(event);
                mCurrentButtonItem = getHittingButton(value[0], value[1]);

                boolean result = false;
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        result = mCurrentButtonItem.mouseEventListener.onDown(event);
                    }
                }

                return result;
            }

            @Override
            public boolean onUp(MotionEvent event) {
                boolean result = false;
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        result = mCurrentButtonItem.mouseEventListener.onUp(event);
                    }
                }

                return result;
            }

            @Override
            public void onSingleUp(MotionEvent event) {
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        mCurrentButtonItem.mouseEventListener.onSingleUp(event);
                    }
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                boolean result = false;
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        result = mCurrentButtonItem.mouseEventListener.onSingleTapUp(event);
                    }
                }

                return result;
            }

            @Override
            public void onSingleTapConfirmed(MotionEvent event) {
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        mCurrentButtonItem.mouseEventListener.onSingleTapConfirmed(event);
                    }
                }

            }

            @Override
            public void onShowPress(MotionEvent event) {
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        mCurrentButtonItem.mouseEventListener.onShowPress(event);
                    }
                }
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        mCurrentButtonItem.mouseEventListener.onLongPress(event);
                    }
                }
            }

            @Override
            public void onLongRelease(MotionEvent event) {
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        mCurrentButtonItem.mouseEventListener.onLongRelease(event);
                    }
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean result = false;
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        result = mCurrentButtonItem.mouseEventListener.onScroll(e1, e2, distanceX, distanceY);
                    }
                }

                return result;
            }

            @Override
            public boolean onMove(MotionEvent e1, MotionEvent e2) {
                boolean result = false;
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        result = mCurrentButtonItem.mouseEventListener.onMove(e1, e2);
                    }
                }

                return result;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        result = mCurrentButtonItem.mouseEventListener.onFling(e1, e2, velocityX, velocityY);
                    }
                }

                return result;
            }

            @Override
            public void onDoubleTap(MotionEvent event) {
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        mCurrentButtonItem.mouseEventListener.onDoubleTap(event);
                    }
                }
            }

            @Override
            public void onPointer2Up(MotionEvent event) {
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        mCurrentButtonItem.mouseEventListener.onPointer2Up(event);
                    }
                }
            }

            @Override
            public void onPointer2Down(MotionEvent event) {
                if (mCurrentButtonItem != null) {
                    if (mCurrentButtonItem.mouseEventListener != null) {
                        mCurrentButtonItem.mouseEventListener.onPointer2Down(event);
                    }
                }
            }
        };
        // The listener is registered on this Button even when mContainer supplies the object it is
        // built with.
        setMouseEventListener(buttonMouseListener);
    }

    /**
     * Computes the item's UVs either from grid spans (spanX, spanY, spanWidth and spanHeight times
     * unit) or, with customSpan, from raw pixel start and end coordinates, both divided by the
     * texture size. Points 1 and 3 take the larger u and points 1 and 2 the larger v, matching the
     * corners updateMatrixInfo places at +x and -y.
     */
    public void updateTexturePosition(ButtonItem buttonItem) {
        int spanWidth = buttonItem.spanWidth;
        int spanHeight = buttonItem.spanHeight;

        float leftRightLength, topBottomLength;
        leftRightLength = unit * spanWidth;
        topBottomLength = unit * spanHeight;
        float x1, x2, x3, x4, y1, y2, y3, y4;

        if (buttonItem.customSpan) {
            x1 = buttonItem.customSpanEndX / mTextureWidth;
            x2 = buttonItem.customSpanStartX / mTextureWidth;
            y1 = buttonItem.customSpanEndY / mTextureHeight;
            y3 = buttonItem.customSpanStartY / mTextureHeight;

            x3 = x1;
            x4 = x2;
            y2 = y1;
            y4 = y3;
        } else {
            // Example: unit 16, spanX 2, spanWidth 1 and texture width 128 give x1 = (32 + 16) /
            // 128 = 0.375 and x2 = 32 / 128 = 0.25.
            x1 = (buttonItem.spanX * unit + leftRightLength) / mTextureWidth;
            x2 = buttonItem.spanX * unit / mTextureWidth;
            y1 = (buttonItem.spanY * unit + topBottomLength) / mTextureHeight;
            y3 = buttonItem.spanY * unit / mTextureHeight;

            x3 = x1;
            x4 = x2;
            y2 = y1;
            y4 = y3;
        }

        // Flipping swaps the two u values between the right pair (points 1, 3) and the left pair
        // (points 2, 4); the vertical flip does the same for v between points 1, 2 and points 3,
        // 4.
        if (buttonItem.isFlipHorizontal) {
            float temp = x1;
            x1 = x2;
            x3 = x2;

            x2 = temp;
            x4 = temp;
        }

        if (buttonItem.isFlipVertical) {
            float temp = y1;
            y1 = y3;
            y2 = y3;

            y3 = temp;
            y4 = temp;
        }

        vertices().uvs().set(buttonItem.pointIndex1, x1, y1);
        vertices().uvs().set(buttonItem.pointIndex2, x2, y2);
        vertices().uvs().set(buttonItem.pointIndex3, x3, y3);
        vertices().uvs().set(buttonItem.pointIndex4, x4, y4);

        // With a VBO the change waits for onDrawStart; otherwise the object is invalidated
        // directly.
        if (useVBO()) {
            needUpdateUvs = true;
        } else {
            invalidate();
        }
    }

    /**
     * Computes the item's four corners in two sets: sourcePosition for drawing and
     * mouseAreaPosition for hit testing. Corners start at plus or minus half the pixel size plus
     * the offset and are then scaled, so the offset is scaled too: width 100, xOffset 10 and
     * scale.x 2 put corner 1 at x = (50 + 10) * 2 = 120.
     */
    private void updateMatrixInfo(ButtonItem buttonItem) {

        float u1, u2;

        // half width and half height of the item
        u1 = (buttonItem.widthPX() / 2.0f);
        u2 = (buttonItem.heightPX() / 2.0f);

        buttonItem.sourcePosition1.x = u1 + buttonItem.xOffsetPX();
        buttonItem.sourcePosition1.y = -u2 + buttonItem.yOffsetPX();
        buttonItem.sourcePosition1.z = 0;

        buttonItem.sourcePosition2.x = -u1 + buttonItem.xOffsetPX();
        buttonItem.sourcePosition2.y = -u2 + buttonItem.yOffsetPX();
        buttonItem.sourcePosition2.z = 0;

        buttonItem.sourcePosition3.x = u1 + buttonItem.xOffsetPX();
        buttonItem.sourcePosition3.y = u2 + buttonItem.yOffsetPX();
        buttonItem.sourcePosition3.z = 0;

        buttonItem.sourcePosition4.x = -u1 + buttonItem.xOffsetPX();
        buttonItem.sourcePosition4.y = u2 + buttonItem.yOffsetPX();
        buttonItem.sourcePosition4.z = 0;

        // A hidden item collapses all four corners to zero. After the translation below, that
        // leaves a flat quad at the item's position and a hit area with no extent.
        if (buttonItem.visible()) {
            buttonItem.sourcePosition1.x *= buttonItem.scale.x;
            buttonItem.sourcePosition2.x *= buttonItem.scale.x;
            buttonItem.sourcePosition3.x *= buttonItem.scale.x;
            buttonItem.sourcePosition4.x *= buttonItem.scale.x;

            buttonItem.sourcePosition1.y *= buttonItem.scale.y;
            buttonItem.sourcePosition2.y *= buttonItem.scale.y;
            buttonItem.sourcePosition3.y *= buttonItem.scale.y;
            buttonItem.sourcePosition4.y *= buttonItem.scale.y;
        } else {
            buttonItem.sourcePosition1.x = 0;
            buttonItem.sourcePosition2.x = 0;
            buttonItem.sourcePosition3.x = 0;
            buttonItem.sourcePosition4.x = 0;

            buttonItem.sourcePosition1.y = 0;
            buttonItem.sourcePosition2.y = 0;
            buttonItem.sourcePosition3.y = 0;
            buttonItem.sourcePosition4.y = 0;

            buttonItem.sourcePosition1.z = 0;
            buttonItem.sourcePosition2.z = 0;
            buttonItem.sourcePosition3.z = 0;
            buttonItem.sourcePosition4.z = 0;
        }

        // The hit area starts from the already scaled drawing corners, so mouse-area scales
        // multiply on top of the item scale. A per-corner scale, when set, replaces the shared
        // mouseAreaScale for that corner only.
        buttonItem.mouseAreaPosition1.setAllFrom(buttonItem.sourcePosition1);
        buttonItem.mouseAreaPosition2.setAllFrom(buttonItem.sourcePosition2);
        buttonItem.mouseAreaPosition3.setAllFrom(buttonItem.sourcePosition3);
        buttonItem.mouseAreaPosition4.setAllFrom(buttonItem.sourcePosition4);

        if (buttonItem.mouseAreaScale1 != null) {
            buttonItem.mouseAreaPosition1.x *= buttonItem.mouseAreaScale1.x;
            buttonItem.mouseAreaPosition1.y *= buttonItem.mouseAreaScale1.y;
        } else {
            buttonItem.mouseAreaPosition1.x *= buttonItem.mouseAreaScale.x;
            buttonItem.mouseAreaPosition1.y *= buttonItem.mouseAreaScale.y;
        }

        if (buttonItem.mouseAreaScale2 != null) {
            buttonItem.mouseAreaPosition2.x *= buttonItem.mouseAreaScale2.x;
            buttonItem.mouseAreaPosition2.y *= buttonItem.mouseAreaScale2.y;
        } else {
            buttonItem.mouseAreaPosition2.x *= buttonItem.mouseAreaScale.x;
            buttonItem.mouseAreaPosition2.y *= buttonItem.mouseAreaScale.y;
        }

        if (buttonItem.mouseAreaScale3 != null) {
            buttonItem.mouseAreaPosition3.x *= buttonItem.mouseAreaScale3.x;
            buttonItem.mouseAreaPosition3.y *= buttonItem.mouseAreaScale3.y;
        } else {
            buttonItem.mouseAreaPosition3.x *= buttonItem.mouseAreaScale.x;
            buttonItem.mouseAreaPosition3.y *= buttonItem.mouseAreaScale.y;
        }

        if (buttonItem.mouseAreaScale4 != null) {
            buttonItem.mouseAreaPosition4.x *= buttonItem.mouseAreaScale4.x;
            buttonItem.mouseAreaPosition4.y *= buttonItem.mouseAreaScale4.y;
        } else {
            buttonItem.mouseAreaPosition4.x *= buttonItem.mouseAreaScale.x;
            buttonItem.mouseAreaPosition4.y *= buttonItem.mouseAreaScale.y;
        }

        // rotation is given in degrees
        double alpha = buttonItem.rotation.x * Math.PI / 180;
        double beta = buttonItem.rotation.y * Math.PI / 180;
        double gamma = buttonItem.rotation.z * Math.PI / 180;

        // rotate the corners around X, then Y, then Z, and finally translate by the item position
        buttonItem.sourcePosition1.rotateX((float) alpha);
        buttonItem.sourcePosition2.rotateX((float) alpha);
        buttonItem.sourcePosition3.rotateX((float) alpha);
        buttonItem.sourcePosition4.rotateX((float) alpha);

        // The hit corners get exactly the same rotations and translation as the drawing corners,
        // so the hit area follows the drawn quad.
        buttonItem.mouseAreaPosition1.rotateX((float) alpha);
        buttonItem.mouseAreaPosition2.rotateX((float) alpha);
        buttonItem.mouseAreaPosition3.rotateX((float) alpha);
        buttonItem.mouseAreaPosition4.rotateX((float) alpha);

        buttonItem.sourcePosition1.rotateY((float) beta);
        buttonItem.sourcePosition2.rotateY((float) beta);
        buttonItem.sourcePosition3.rotateY((float) beta);
        buttonItem.sourcePosition4.rotateY((float) beta);

        buttonItem.mouseAreaPosition1.rotateY((float) beta);
        buttonItem.mouseAreaPosition2.rotateY((float) beta);
        buttonItem.mouseAreaPosition3.rotateY((float) beta);
        buttonItem.mouseAreaPosition4.rotateY((float) beta);

        buttonItem.sourcePosition1.rotateZ((float) gamma);
        buttonItem.sourcePosition2.rotateZ((float) gamma);
        buttonItem.sourcePosition3.rotateZ((float) gamma);
        buttonItem.sourcePosition4.rotateZ((float) gamma);

        buttonItem.mouseAreaPosition1.rotateZ((float) gamma);
        buttonItem.mouseAreaPosition2.rotateZ((float) gamma);
        buttonItem.mouseAreaPosition3.rotateZ((float) gamma);
        buttonItem.mouseAreaPosition4.rotateZ((float) gamma);

        buttonItem.sourcePosition1.add(buttonItem.position);
        buttonItem.sourcePosition2.add(buttonItem.position);
        buttonItem.sourcePosition3.add(buttonItem.position);
        buttonItem.sourcePosition4.add(buttonItem.position);

        buttonItem.mouseAreaPosition1.add(buttonItem.position);
        buttonItem.mouseAreaPosition2.add(buttonItem.position);
        buttonItem.mouseAreaPosition3.add(buttonItem.position);
        buttonItem.mouseAreaPosition4.add(buttonItem.position);
    }

    /**
     * Recomputes both corner sets and writes the drawing set into the item's four vertices.
     * Nothing else in this class recomputes the corners, so this must run after changing an item's
     * position, rotation, scale, size, offset or visibility.
     */
    public void updateMatrix(ButtonItem buttonItem) {
        updateMatrixInfo(buttonItem);

        points().setPX(buttonItem.pointIndex1, buttonItem.sourcePosition1);
        points().setPX(buttonItem.pointIndex2, buttonItem.sourcePosition2);
        points().setPX(buttonItem.pointIndex3, buttonItem.sourcePosition3);
        points().setPX(buttonItem.pointIndex4, buttonItem.sourcePosition4);

        if (useVBO()) {
            needUpdatePoint = true;
        } else {
            invalidate();
        }
    }

    /**
     * Writes premultiplied colors: alpha is the color's GL alpha times item.alpha/255 times
     * globalAlpha, and red, green and blue are each multiplied by it. Example: glA 1, item.alpha
     * 51 and globalAlpha 1 give alpha 0.2, and glR 1 gives red 0.2.
     */
    private void updateColor(ButtonItem buttonItem, float globalAlpha) {
        if (useVertexColors) {
            float alpha = buttonItem.color.glA * buttonItem.alpha / 255.0f * globalAlpha;
            float red = alpha * buttonItem.color.glR;
            float green = alpha * buttonItem.color.glG;
            float blue = alpha * buttonItem.color.glB;

            vertices().colors().set(buttonItem.pointIndex1, red, green, blue, alpha);
            vertices().colors().set(buttonItem.pointIndex2, red, green, blue, alpha);
            vertices().colors().set(buttonItem.pointIndex3, red, green, blue, alpha);
            vertices().colors().set(buttonItem.pointIndex4, red, green, blue, alpha);
        }
    }

    public void singleButton(boolean isSingleButton) {
        this.isSingleButton = isSingleButton;
    }

    /**
     * In multi-item mode the object counts as hit only where an item that has a listener is hit;
     * items without a listener are ignored.
     */
    @Override
    public boolean calTouchCollision(float touchX, float touchY) {
        if (isSingleButton) {
            return super.calTouchCollision(touchX, touchY);
        } else {
            return getHittingButton(touchX, touchY) != null;
        }
    }

    /**
     * Equals count(), since create adds exactly buttonCount items.
     */
    public int getItemSize() {
        return buttonLists.size();
    }

    /**
     * Valid indices run from 0 to count()-1; any other index throws from ArrayList.
     */
    public ButtonItem getItem(int index) {
        return buttonLists.get(index);
    }

    /**
     * Returns the first item, in index order, that has a listener and whose hit corners contain
     * the touch, or null. Each item's corners are copied into the inherited AABB_ arrays as points
     * with a fourth component of 1 before the inherited collision test runs, so that test sees one
     * item at a time. Corner 1 fills TL, 2 fills TR, 3 fills BL and 4 fills BR.
     */
    private ButtonItem getHittingButton(float touchX, float touchY) {
        for (int i = 0; i < mButtonCount; i++) {
            ButtonItem item = buttonLists.get(i);

            // find AABB_TL
            AABB_TL[0] = item.mouseAreaPosition1.x;
            AABB_TL[1] = item.mouseAreaPosition1.y;
            AABB_TL[2] = item.mouseAreaPosition1.z;
            AABB_TL[3] = 1;

            // find AABB_TR
            AABB_TR[0] = item.mouseAreaPosition2.x;
            AABB_TR[1] = item.mouseAreaPosition2.y;
            AABB_TR[2] = item.mouseAreaPosition2.z;
            AABB_TR[3] = 1;

            // find AABB_BL
            AABB_BL[0] = item.mouseAreaPosition3.x;
            AABB_BL[1] = item.mouseAreaPosition3.y;
            AABB_BL[2] = item.mouseAreaPosition3.z;
            AABB_BL[3] = 1;

            // find AABB_BR
            AABB_BR[0] = item.mouseAreaPosition4.x;
            AABB_BR[1] = item.mouseAreaPosition4.y;
            AABB_BR[2] = item.mouseAreaPosition4.z;
            AABB_BR[3] = 1;

            boolean result = super.calTouchCollision(touchX, touchY);
            // A hit on an item without a listener does not end the search, so an overlapping later
            // item can still be chosen.
            if (result) {
                if (item.mouseEventListener != null) {
                    return item;
                }
            }
        }

        return null;
    }
}
