/*
 * Gives an instance-level entry point, reached through CEngine.getTextureManager(), that forwards
 * texture creation, replacement and deletion to the static TextureManager.
 */
package com.cmcm.gl.engine.c3dengine.api;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.vos.TextureElement;

public class CTextureManager {
	/**
	 * 创建Texture
	 */
	public TextureElement createTexture(Bitmap bitmap) {
		return TextureManager.createTexture(bitmap);
	}

	public void replaceTexture(TextureElement element, Bitmap bitmap) {
		TextureManager.replaceTexture(element, bitmap);
	}

	public void deleteTexture(TextureElement element) {
		TextureManager.deleteTexture(element);
	}
}
