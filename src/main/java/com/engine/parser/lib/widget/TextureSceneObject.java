/*
 * Adds two texture slots to a scene object, each filled from a theme image name or an Android
 * resource id. The slot chosen by setTextureIndex is loaded on demand when draw runs
 * prepareTexture, and it is bound to the target only when the selection changes. recycle frees
 * loaded textures before the target is destroyed. Scripts can set slot one by name, and the
 * "texture" attribute fills slot zero.
 */
package com.engine.parser.lib.widget;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.vos.TextureElement;
import com.engine.parser.lib.Theme3DProxy;

import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;

public class TextureSceneObject extends SceneObject {
    /**
     * Starts at -1, which differs from the default index 0, so the first prepareTexture that finds
     * a loaded texture binds it.
     */
    private int mTextureCurrentIndex = -1;
    private int mTextureIndex = 0;
    private String mTextureResName0;
    private String mTextureResName1;
    private int mTextureResId0;
    private int mTextureResId1;
    private TextureElement mTexture0 = new TextureElement(0, true);
    private TextureElement mTexture1 = new TextureElement(0, true);

    private Theme3DProxy mTheme3DProxy;
    public TextureSceneObject(Theme3DProxy theme) {
        super(theme);
        mTheme3DProxy = theme;
    }

    public TextureSceneObject(Theme3DProxy theme, Object3dContainer target) {
        super(theme, target);
        mTheme3DProxy = theme;
    }

    public void setTextureIndex(int idx) {
        mTextureIndex = idx;
    }

    public void setTexture(int textureResId) {
        mTextureResId0 = textureResId;
    }

    public void setTexture(String textureResName) {
        mTextureResName0 = textureResName;
    }

    public void setTexture2(String textureResName) {
        mTextureResName1 = textureResName;
    }

    public void setTexture2(int textureResId) {
        mTextureResId1 = textureResId;
    }

    /**
     * Any index other than 0 selects slot one. A slot is loaded only while its id is 0 and a
     * source is set, and the name wins over the resource id. Example: after drawing slot 0,
     * setTextureIndex(1) makes the next draw load slot one once and bind it; switching back to 0
     * rebinds slot zero without reloading it.
     */
    public void prepareTexture() {
        TextureElement texture = null;
        String textureResName = null;
        int textureResId = 0;
        if (mTextureIndex == 0) {
            texture = mTexture0;
            textureResName = mTextureResName0;
            textureResId = mTextureResId0;
        } else {
            texture = mTexture1;
            textureResName = mTextureResName1;
            textureResId = mTextureResId1;
        }
        if (texture.getId() == 0 && (textureResId != 0 || textureResName != null)) {
            Bitmap bitmap = null;
            if (textureResName != null) {
                bitmap = mTheme3DProxy.getImageResouce(textureResName);
            } else {
                bitmap = Utils.makeBitmapFromResourceId(CEngine.getContext(), textureResId);
            }
            TextureManager.replaceTexture(texture, bitmap, true);
        }
        if (mTextureCurrentIndex != mTextureIndex && texture.getId() != 0) {
            mTarget.texture(texture);
            mTextureCurrentIndex = mTextureIndex;
        }
    }

    @Override
    public void draw() {
        prepareTexture();
        super.draw();
    }

    /**
     * Deletes only textures that were actually loaded (nonzero id), before the base class destroys
     * the target.
     */
    @Override
    public void recycle() {
        if (mTexture0.getId() != 0) {
            TextureManager.deleteTexture(mTexture0);
        }
        if (mTexture1.getId() != 0) {
            TextureManager.deleteTexture(mTexture1);
        }
        super.recycle();
    }

    @Override
    public ParameterObject dispatch(String functionName,
                                    ParameterObject... params) {
        if (METHOD_SET_SECOND_RESNAME.equals(functionName)) {
            setTexture2(params[0].mSValue);
            return null;
        }
        return super.dispatch(functionName, params);
    }

    /**
     * Applies the base attributes first, then stores "texture" as slot zero's image name; the
     * bitmap is fetched only at draw time.
     */
    public static TextureSceneObject parseObjectFromAttrs(Map<String, String> attrs, TextureSceneObject object) {
        // parse current
        SceneObject.parseObjectFromAttrs(attrs, object);
        if (attrs.containsKey(SCENEOBJECT_ATTR_TEXTURE)) {
            object.setTexture(attrs.get(SCENEOBJECT_ATTR_TEXTURE));
        }
        return object;
    }
}
