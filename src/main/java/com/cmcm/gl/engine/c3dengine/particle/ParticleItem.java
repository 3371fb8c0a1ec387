/*
 * Holds the state of one particle in a batched mesh: position, rotation in degrees, scale, color
 * with a separate 0 to 255 alpha, flips, visibility and size, plus an optional animator, tag and
 * tween child. Each setter stores its value and raises one of four dirty flags (vertex, normal,
 * color, UV). The owning mesh polls these flags through the needUpdate methods, rewrites its
 * buffers, and then clears each flag with the matching onUpdate method. All flags start raised, so
 * a new item is written on the first pass. Subclasses read the protected fields directly to build
 * vertex positions.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.c3dengine.particle.animator.ParticleAnimator;
import com.cmcm.gl.engine.c3dengine.tween.child.TweenChild;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.PositionNumber3d;

public class ParticleItem implements TweenTarget{
    private boolean mNeedupdateVertex = true;
    private boolean mNeedupdateColor = true;
    private boolean mNeedupdateUV = true;
    /**
     * Slot of this item in its owner's list. The pointIndex fields hold the index of each corner
     * in the shared vertex buffer; for example, item 2 of a triangle mesh uses vertices 6, 7 and
     * 8.
     */
    protected int index;

    protected int pointIndex1;
    protected int pointIndex2;
    protected int pointIndex3;
    protected int pointIndex4;

    protected PositionNumber3d position = new PositionNumber3d();
    protected Number3d rotation = new Number3d();
    protected Number3d scale = new Number3d(1, 1, 1);
    public boolean isVisible = true;

    /**
     * Scratch corners that the mesh overwrites with the final transformed positions before copying
     * them into the vertex buffer, so their values between passes are not inputs.
     */
    protected Number3d sourcePosition1 = new Number3d();
    protected Number3d sourcePosition2 = new Number3d();
    protected Number3d sourcePosition3 = new Number3d();
    protected Number3d sourcePosition4 = new Number3d();

    /**
     * Color defaults to opaque white. alpha is kept apart from the color's own alpha, and the mesh
     * multiplies the two when it writes vertex colors, so 255 leaves the color's alpha unchanged.
     */
    protected Color4 color = new Color4(0xff, 0xff, 0xff, 0xff);
    protected float alpha = 255;

    private boolean isFlipHorizontal = false;
    private boolean isFlipVertical = false;

    private TweenChild tweenChild;

    private ParticleAnimator mParticleAnimator;

    /**
     * Links both ways: the animator receives this item, so a null animator throws
     * NullPointerException here. ParticleTriangle steps the animator once per draw, after writing
     * this item's buffers.
     */
    public void setAnimator(ParticleAnimator animator) {
        this.mParticleAnimator = animator;
        animator.setParticleItem(this);
    }

    public ParticleAnimator getAnimator() {
        return mParticleAnimator;
    }

    public boolean needUpdateVertex() {
        return mNeedupdateVertex;
    }

    private boolean mNeedupdateNormal = true;

    public boolean needUpdateNormal() {
        return mNeedupdateNormal;
    }

    public boolean needUpdateColor() {
        return mNeedupdateColor;
    }

    public boolean needUpdateUV() {
        return mNeedupdateUV;
    }

    public void onUpdateVertex() {
        this.mNeedupdateVertex = false;
    }

    public void onUpdateNormal() {
        this.mNeedupdateNormal = false;
    }

    public void onUpdateColor() {
        this.mNeedupdateColor = false;
    }

    public void onUpdateUV() {
        this.mNeedupdateUV = false;
    }


    /**
     * Raising the flag is the only effect. The new geometry is written at the owner's next draw,
     * so several setter calls in one frame cost one rebuild.
     */
    protected void updateVertex() {
        mNeedupdateVertex = true;
    }

    protected void updateNormal() {
        mNeedupdateNormal = true;
    }

    protected void updateUV() {
        mNeedupdateUV = true;
    }

    protected void updateColor() {
        mNeedupdateColor = true;
    }

    private Object mTag;

    public void setTag(Object obj) {
        mTag = obj;
    }

    public Object getTag() {
        return mTag;
    }

    public float alpha() {
        return alpha;
    }

    /**
     * Expected range is 0 to 255, where 255 is fully opaque. Only the color flag is raised, so the
     * geometry is left untouched.
     */
    public void alpha(float alpha) {
        this.alpha = alpha;
        updateColor();
    }

    /**
     * 0~255
     */
    public void setColor(int r, int g, int b, int a) {
        color.set(r, g, b, a);
        updateColor();
    }

    /**
     * Marks the color dirty; Color4 takes the channels from one packed int.
     */
    public void setColor(int argbColor) {
        color.set(argbColor);
        updateColor();
    }

    /**
     * 设置坐标
     *
     * @param x
     */
    public void setPositionX(float x) {
        position.x = x;
        updateVertex();
    }

    /**
     * 设置坐标
     *
     * @param y
     */
    public void setPositionY(float y) {
        position.y = y;
        updateVertex();
    }

    /**
     * 设置坐标
     *
     * @param z
     */
    public void setPositionZ(float z) {
        position.z = z;
        updateVertex();
    }


    /**
     * 得到坐标
     *
     * @return 坐标x
     */
    public float getPositionX() {
        return position.x;
    }

    /**
     * 得到坐标
     *
     * @return 坐标y
     */
    public float getPositionY() {
        return position.y;
    }

    /**
     * 得到坐标
     *
     * @return 坐标z
     */
    public float getPositionZ() {
        return position.z;
    }


    /**
     * 设置角度
     *
     * @param x
     */
    public void setRotationX(float x) {
        // Values are degrees; ParticleTriangle converts them with RADUAN_UNIT before rotating the
        // corners.
        rotation.x = x;
        updateVertex();
    }

    /**
     * 设置角度
     *
     * @param y
     */
    public void setRotationY(float y) {
        rotation.y = y;
        updateVertex();

    }

    /**
     * 设置角度
     *
     * @param z
     */
    public void setRotationZ(float z) {
        rotation.z = z;
        updateVertex();

    }


    /**
     * 得到角度
     *
     * @return 角度x
     */
    public float getRotationX() {
        return rotation.x;
    }

    /**
     * 得到角度
     *
     * @return 角度y
     */
    public float getRotationY() {
        return rotation.y;
    }

    /**
     * 得到角度
     *
     * @return 角度z
     */
    public float getRotationZ() {
        return rotation.z;
    }


    public void setScaleX(float x) {
        scale.x = x;
        updateVertex();
    }

    public void setScaleY(float y) {
        scale.y = y;
        updateVertex();
    }

    public void setScaleZ(float z) {
        scale.z = z;
        updateVertex();
    }

    public float getScaleX() {
        return scale.x;
    }

    public float getScaleY() {
        return scale.y;
    }

    public float getScaleZ() {
        return scale.z;
    }


    /**
     * Flips raise only the UV flag; positions and colors are not touched.
     */
    public void flipHorizontal(boolean value) {
        isFlipHorizontal = value;
        updateUV();
    }


    public boolean isFlipHorizontal() {
        return isFlipHorizontal;
    }

    public void flipVertical(boolean value) {
        isFlipVertical = value;
        updateUV();
    }


    public boolean isFlipVertical() {
        return isFlipVertical;
    }


    public boolean visible() {
        return isVisible;
    }

    /**
     * The vertex flag is raised only on a real change, because the mesh must rebuild the corners
     * to collapse or restore the shape. Repeated calls with the same value cost nothing.
     */
    public void visible(boolean visible) {
        if (visible != isVisible) {
            isVisible = visible;
            updateVertex();
        }
    }


    @Override
    public TweenChild getTweenChild() {
        return tweenChild;
    }

    @Override
    public void setTweenChild(TweenChild tweenChild) {
        this.tweenChild = tweenChild;
    }

    private float mWidth;

    /**
     * Width and height raise the vertex flag in the same way as the transform setters.
     */
    public void width(float width) {
        mWidth = width;
        updateVertex();
    }

    public float width() {
        return mWidth;
    }

    private float mHeight;

    public void height(float value) {
        mHeight = value;
        updateVertex();
    }

    public float height() {
        return mHeight;
    }

}
