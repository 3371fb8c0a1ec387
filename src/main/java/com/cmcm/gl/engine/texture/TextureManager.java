package com.cmcm.gl.engine.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.utils.ConvertUtils;
import com.cmcm.gl.engine.vos.TextureElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates, uploads and deletes GL textures and keeps count of the ones alive. Creation and upload
 * run on the GL thread; deleteTexture may be called from any thread, since the GL name is only
 * queued and freed by gc(), which GCManager runs on the GL thread every frame.
 */
public class TextureManager {

    private static final Object LOCK = new Object();
    /**
     * GL name to its estimated size in bytes, 4 per pixel, for every texture not yet deleted.
     */
    private static final HashMap<Integer, Integer> sTextures = new HashMap<Integer, Integer>();
    private static final ArrayList<Integer> sDeleteQueue = new ArrayList<Integer>();
    private static final int[] sTextureId = new int[1];

    /**
     * Uploads a copy of bitmap into a new texture; the bitmap stays with the caller.
     */
    public static TextureElement createTexture(Bitmap bitmap) {
        TextureElement element = new TextureElement(0);
        replaceTexture(element, bitmap, false, false);
        return element;
    }

    /**
     * An empty RGBA texture, e.g. the colour attachment of a frame buffer.
     */
    public static TextureElement createTexture(int width, int height) {
        TextureElement element = new TextureElement(createTextureID(width, height, GLES20.GL_RGBA, false));
        element.setSize(width, height);
        return element;
    }

    /**
     * An empty texture in format, filtered through mipmaps when mipmap is true (the caller
     * generates them after filling it).
     */
    public static int createTextureID(int width, int height, int format, boolean mipmap) {
        int id = generateTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        setParameters(GLES20.GL_TEXTURE_2D, false, mipmap);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        register(id, width * height);
        return id;
    }

    public static void replaceTexture(TextureElement element, Bitmap bitmap) {
        replaceTexture(element, bitmap, false, false);
    }

    public static void replaceTexture(TextureElement element, Bitmap bitmap, boolean recycle) {
        replaceTexture(element, bitmap, recycle, false);
    }

    /**
     * Uploads bitmap into the element's texture, creating one when its id is 0, and gives the
     * element the bitmap's size. recycle frees the bitmap afterwards; repeat wraps coordinates
     * outside 0..1 instead of clamping. No bitmap uploads nothing and leaves the element as it was.
     */
    public static void replaceTexture(TextureElement element, Bitmap bitmap, boolean recycle, boolean repeat) {
        if (bitmap == null) {
            return;
        }
        if (element.getId() == 0) {
            element.setId(generateTexture());
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, element.getId());
        setParameters(GLES20.GL_TEXTURE_2D, repeat, false);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        element.setSize(bitmap.getWidth(), bitmap.getHeight());
        register(element.getId(), bitmap.getWidth() * bitmap.getHeight());
        GLRendererCounter.onUploadBitmap();
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * A cube map from six resources in GL face order: +X, -X, +Y, -Y, +Z, -Z.
     */
    public static void createCubeMapTexture(Context context, int[] resourceIds, TextureElement element) {
        Bitmap[] faces = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            faces[i] = BitmapFactory.decodeResource(context.getResources(), resourceIds[i]);
        }
        uploadCubeMap(faces, element);
    }

    /**
     * A cube map from one bitmap holding the six square faces side by side, in GL face order;
     * the face side is the bitmap height.
     */
    public static void createCubeMapTexture(Bitmap bitmap, TextureElement element) {
        int side = bitmap.getHeight();
        Bitmap[] faces = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            faces[i] = Bitmap.createBitmap(bitmap, i * side, 0, side, side);
        }
        uploadCubeMap(faces, element);
    }

    private static void uploadCubeMap(Bitmap[] faces, TextureElement element) {
        if (element.getId() == 0) {
            element.setId(generateTexture());
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, element.getId());
        setParameters(GLES20.GL_TEXTURE_CUBE_MAP, false, false);
        for (int i = 0; i < 6; i++) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, faces[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);

        element.setSize(faces[0].getWidth(), faces[0].getHeight());
        register(element.getId(), faces[0].getWidth() * faces[0].getHeight() * 6);
        for (int i = 0; i < 6; i++) {
            faces[i].recycle();
        }
    }

    /**
     * Sets the element's id to 0, so the next prepare recreates it, and queues the GL name for
     * gc(). The size is kept.
     */
    public static void deleteTexture(TextureElement element) {
        int id = element.getId();
        if (id != 0) {
            element.setId(0);
            synchronized (LOCK) {
                sTextures.remove(id);
                sDeleteQueue.add(id);
            }
        }
    }

    /**
     * Frees the GL names queued by deleteTexture; GL thread only.
     */
    public static void gc() {
        synchronized (LOCK) {
            for (int i = 0; i < sDeleteQueue.size(); i++) {
                sTextureId[0] = sDeleteQueue.get(i);
                GLES20.glDeleteTextures(1, sTextureId, 0);
            }
            sDeleteQueue.clear();
        }
    }

    public static String log() {
        synchronized (LOCK) {
            int bytes = 0;
            for (Integer size : sTextures.values()) {
                bytes += size;
            }
            return "--texture--\n  count:" + sTextures.size() + "  memory:" + ConvertUtils.byteToMB(bytes)
                    + "  deleting:" + sDeleteQueue.size() + "\n";
        }
    }

    /**
     * The GL context goes away with every texture in it, so nothing is left to delete.
     */
    public static void onDestroy() {
        synchronized (LOCK) {
            sTextures.clear();
            sDeleteQueue.clear();
        }
    }

    private static int generateTexture() {
        GLES20.glGenTextures(1, sTextureId, 0);
        return sTextureId[0];
    }

    private static void register(int id, int pixels) {
        synchronized (LOCK) {
            sTextures.put(id, pixels * 4);
        }
    }

    private static void setParameters(int target, boolean repeat, boolean mipmap) {
        int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER,
                mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }
}
