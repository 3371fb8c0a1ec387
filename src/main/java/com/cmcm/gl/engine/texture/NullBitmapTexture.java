/*
 * Mirrors a bitmap that may be null into a GL texture. The first upload waits until the bitmap is
 * non-null, not recycled and non-empty. Later uploads happen only when its generation id changes.
 * deleteTexture frees the GL texture only while the element is valid.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.vos.TextureElement;

public class NullBitmapTexture extends RenewableTexture {
    private Bitmap mBitmap;

    private int mGenerationId;

    public NullBitmapTexture(Bitmap bitmap) {
        super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        // A null bitmap resets the reported size to 0 by 0 instead of keeping the previous
        // bitmap's size.
        if (mBitmap != null) {
            setWidth(bitmap.getWidth());
            setHeight(bitmap.getHeight());
        } else {
            setWidth(0);
            setHeight(0);
        }
    }

    @Override
    public void prepareTexture() {
        Bitmap bitmap = mBitmap;
        if (mTextureElement.getId() != 0) {
            // Unlike the first-upload branch, a zero-sized bitmap is not rejected here once an id
            // exists.
            if (bitmap != null && bitmap.getGenerationId() != mGenerationId && !bitmap.isRecycled()) {
                mGenerationId = bitmap.getGenerationId();
                TextureManager.replaceTexture(mTextureElement, bitmap, false);
            }

        } else if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            onRecreateTexture(bitmap);
            TextureManager.replaceTexture(mTextureElement, bitmap, false);
            mGenerationId = bitmap.getGenerationId();
        }
    }

    public void deleteTexture() {
        if (mTextureElement.isValid()) {
            TextureManager.deleteTexture(mTextureElement);
        }
    }
}
