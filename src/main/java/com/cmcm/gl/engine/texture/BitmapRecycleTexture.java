/*
 * Uploads a bitmap once into a shared texture element and then drops its reference, so each
 * setBitmap call leads to at most one upload on the next prepareTexture. If the bitmap's size
 * differs from the last uploaded size, the old GL texture is deleted before the new upload.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.vos.TextureElement;

public class BitmapRecycleTexture extends StandardTexture {
    private Bitmap mBitmap;
    private int mCurrentTextureWidth;
    private int mCurrentTextureHeight;

    public BitmapRecycleTexture() {
        super();
    }

    public BitmapRecycleTexture(TextureElement texture) {
        super(texture);
    }

    public boolean hasBitmap() {
        return mBitmap != null;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        updateSize();
    }

    private void updateSize() {
        // A null bitmap throws here, because the size is read straight from it.
        mTextureElement.setSize(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public void prepareTexture() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // The size fields start at 0, so the first upload of any non-empty bitmap takes this
            // branch.
            if (mCurrentTextureWidth != mBitmap.getWidth() || mCurrentTextureHeight != mBitmap.getHeight()) {
                mCurrentTextureWidth = mBitmap.getWidth();
                mCurrentTextureHeight = mBitmap.getHeight();
                if (mTextureElement.getId() != 0) {
                    TextureManager.deleteTexture(mTextureElement);
                }
            }

            TextureManager.replaceTexture(mTextureElement, mBitmap, true);
            // Clearing the field makes later prepareTexture calls do nothing until setBitmap is
            // called again.
            mBitmap = null;
            onTextureCreated();
        }
    }

    public void onTextureCreated() {
    }
}
