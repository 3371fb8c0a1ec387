/*
 * Textured flat rectangle with the given width and height.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.engine.parser.lib.Theme3DProxy;

public class Image extends TextureSceneObject {

    public Image(Theme3DProxy themeProxy, float width,float height) {
        super(themeProxy, new Rectangle(width, height));
    }
}
