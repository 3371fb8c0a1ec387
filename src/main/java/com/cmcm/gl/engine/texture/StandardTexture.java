/*
 * Base texture wrapping one TextureElement whose id, width and height answer the ITexture queries.
 * The preparation hooks are empty, so subclasses override only the ones they need.
 */
package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.vos.TextureElement;

public class StandardTexture implements ITexture {
	protected TextureElement mTextureElement;

	public StandardTexture() {
		mTextureElement = new TextureElement(0, true);
	}

	public StandardTexture(TextureElement texture) {
		mTextureElement = texture;
	}

	public TextureElement getTexture() {
		return mTextureElement;
	}

	@Override
	public void prepareTextureStart() {
	}

	@Override
	public void prepareTextureEnd() {
	}

	@Override
	public void prepareRenderer(RenderContext context) {
	}

	public boolean hasTexture() {
		// An id of 0 is treated as having no GL texture.
		return mTextureElement.getId() != 0;
	}

	@Override
	public int getWidth() {
		return mTextureElement.getWidth();
	}

	@Override
	public int getHeight() {
		return mTextureElement.getHeight();
	}

	@Override
	public void prepareTexture() {
	}

	@Override
	public int getID() {
		return mTextureElement.getId();
	}

}
