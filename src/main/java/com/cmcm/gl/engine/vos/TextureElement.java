/*
 * Holds a GL texture name together with the pixel size of its image. setId replaces the name in
 * place, and both isValid and onDrawTexture read that same name, so setting it to 0 marks the
 * element empty and stops it being drawn.
 */
package com.cmcm.gl.engine.vos;

/**
 * One GL texture name and the size of the image in it. Id 0 means no GL texture.
 */
public class TextureElement {
    private int mId;
    private int mWidth;
    private int mHeight;

    public TextureElement(int id) {
        mId = id;
    }

    /**
     * Every caller passes true; nothing reads the flag, so both forms build the same element.
     */
    public TextureElement(int id, boolean renewable) {
        this(id);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The size stays 0 by 0 until this is called; it is stored as given and not checked against
     * the texture.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * True while a GL texture exists for this element.
     */
    public boolean isValid() {
        return mId != 0;
    }

    /**
     * The GL name to bind for drawing; 0 makes Object3d skip the draw.
     */
    public int onDrawTexture() {
        return mId;
    }
}
