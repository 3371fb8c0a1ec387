/*
 * Contract for texture-like objects: preparation hooks around prepareTexture, size, GL id, and a
 * render-context hook.
 */
package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.command.context.RenderContext;

/*
 * 这个类的意思只是看起来像纹理
 */
public interface ITexture {

	void prepareTextureStart();

	void prepareTextureEnd();

	int getWidth();

	int getHeight();

	int getID();

	void prepareTexture();

	void prepareRenderer(RenderContext context);

}
