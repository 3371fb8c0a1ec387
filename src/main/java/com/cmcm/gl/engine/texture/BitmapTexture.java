/*
 * Mirrors one bitmap into a GL texture. When there is no texture id yet, prepareTexture creates
 * one. After that it re-uploads only when the bitmap's generation id changes, which Android
 * changes when the pixels are modified. Width and height come from the bitmap at setBitmap time,
 * not from the uploaded texture.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.vos.TextureElement;

public class BitmapTexture extends RenewableTexture {
    private Bitmap mBitmap;

    private int mGenerationId;

    public BitmapTexture(Bitmap bitmap) {
        super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        updateSize(bitmap);
    }

    private void updateSize(Bitmap b) {
        setWidth(b.getWidth());
        setHeight(b.getHeight());
    }

    @Override
    public void prepareTexture() {
        Bitmap bitmap = mBitmap;
        if (mTextureElement.getId() != 0) {
            // Comparing generation ids skips the upload on calls where the pixels have not
            // changed.
            if (bitmap != null && bitmap.getGenerationId() != mGenerationId && !bitmap.isRecycled()) {
                mGenerationId = bitmap.getGenerationId();
                TextureManager.replaceTexture(mTextureElement, bitmap, false);
                onTextureChanged();
            }

        } else if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            onRecreateTexture(bitmap);
            TextureManager.replaceTexture(mTextureElement, bitmap, false);
            mGenerationId = bitmap.getGenerationId();
            onTextureCreated();
        }
    }

    public void onTextureCreated() {
    }

    public void onTextureChanged() {
    }

}
