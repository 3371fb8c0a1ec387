/*
 * Uploads a bitmap pulled from a supplier object. It pulls when no texture id exists or when a
 * different supplier has been set since the last upload. A null bitmap leaves the supplier
 * unrecorded, so the next prepareTexture asks again. With auto-recycle on, the bitmap is recycled
 * right after upload.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.vos.TextureElement;

public class RunnableTexture extends RenewableTexture {

    public interface TextureRunnable {
        Bitmap getBitmap();
    }

    private TextureRunnable mCurrectRunnable = null;
    private TextureRunnable mTargetRunnable = null;
    private boolean mAutoRecycleBitmap = false;

    public RunnableTexture() {
        super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
    }

    public RunnableTexture(boolean reCycle) {
        super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
        mAutoRecycleBitmap = reCycle;
    }

    @Override
    public void prepareTexture() {
        // A supplier change is detected by reference, so setting the same object again does not
        // trigger a re-upload.
        if (mTargetRunnable != null && (mTextureElement.getId() == 0 || mCurrectRunnable != mTargetRunnable)) {
            Bitmap b = mTargetRunnable.getBitmap();
            if (b != null) {
                TextureManager.replaceTexture(mTextureElement, b);
                if (mAutoRecycleBitmap) {
                    b.recycle();
                }
                mCurrectRunnable = mTargetRunnable;
            }
        }

    }

    public void setTextureRunnable(TextureRunnable runnable) {
        mTargetRunnable = runnable;
    }

}
