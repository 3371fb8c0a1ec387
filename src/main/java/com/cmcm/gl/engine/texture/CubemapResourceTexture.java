/*
 * Builds a cube map texture from either a bitmap returned by a creator or an array of resource
 * ids. The work is done lazily in prepareTexture, and only while the texture element is not valid.
 * When both sources are set, the creator wins. When neither is set, nothing is created.
 */
package com.cmcm.gl.engine.texture;

import android.content.Context;
import android.graphics.Bitmap;

import com.cmcm.gl.engine.vos.TextureElement;

public class CubemapResourceTexture extends RenewableTexture {
	private int mResources[];
	private Context mContext;
	private BitmapCreater mCreater;

	public CubemapResourceTexture(Context context, int resources[]) {
		super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
		mContext = context;
		mResources = resources;
	}

	public CubemapResourceTexture(BitmapCreater creater) {
		super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
		mCreater = creater;
	}

	@Override
	public void prepareTexture() {
		if (!mTextureElement.isValid()) {
			if (mCreater != null) {
				TextureManager.createCubeMapTexture(mCreater.createBitmap(), mTextureElement);
			} else if (mResources != null) {
				TextureManager.createCubeMapTexture(mContext, mResources, mTextureElement);
			}
		}
	}

	public static abstract class BitmapCreater {
		public abstract Bitmap createBitmap();
	}
}
