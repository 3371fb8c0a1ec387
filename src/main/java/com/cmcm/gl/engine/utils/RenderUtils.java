/*
 * Reads pixels from the current GL framebuffer into Bitmaps and drives offscreen capture of a
 * GLView. glReadPixels returns RGBA bytes, which read as ints on a little-endian device put red in
 * the low byte, so each pixel has red and blue swapped to fit ARGB_8888; SavePixels also reverses
 * the rows, since GL rows start at the bottom. buildDrawingFile hooks a DisplayList.Callback so
 * pixels are read after the view's commands are drawn into its texture buffer.
 */
package com.cmcm.gl.engine.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.texture.ViewTexture;
import com.cmcm.gl.engine.view.DisplayList;
import com.cmcm.gl.util.FileUtils;
import com.cmcm.gl.view.GLView;

import java.nio.IntBuffer;

public class RenderUtils
{
    public static Bitmap SavePixelsUnflipped(int x, int y, int w, int h)
    {
        IntBuffer ib = IntBuffer.allocate(w * (h));
        ib.position(0);
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
        ib.position(0);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // swap the red and blue channels of the RGBA pixels
        for (int i = 0; i < h; i++)
        {
            int offset1 = i * w;
            for (int j = 0; j < w; j++)
            {
                int pix = ib.get(offset1 + j);
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // Rows are written in GL order, so this bitmap comes out upside down relative to
                // the screen.
                bmp.setPixel(j, i, pix1);
            }
        }


        return bmp;

    }

    public static void saveScreenshot(String path)
    {
        // Captures the full canvas and recycles the bitmap once it has been written to the file.
        Bitmap bitmap = SavePixels(0, 0, CanvasInfo.SCREEN_WIDTH, CanvasInfo.SCREEN_HEIGHT);
        FileUtils.saveBitmapToFile(bitmap, path);
        bitmap.recycle();
    }

    public static Bitmap SavePixels(int x, int y, int w, int h)
    {
        Bitmap bitmap = null;

        try
        {
            IntBuffer ib = IntBuffer.allocate(w * (h));
            ib.position(0);
            GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
            int b[] = new int[w * (h)];
            ib.get(b);

            // flip the rows vertically and swap the red and blue channels
            for (int i = 0; i < h / 2; i++)
            {
                for (int j = 0; j < w; j++)
                {
                    int tempIndex1 = i * w + j;
                    int tempInt1 = (b[tempIndex1] & 0xff00ff00) | ((b[tempIndex1] & 0x000000ff) << 16) | ((b[tempIndex1] & 0x00ff0000) >> 16);

                    int tempIndex2 = (h - i - 1) * w + j;
                    int tempInt2 = (b[tempIndex2] & 0xff00ff00) | ((b[tempIndex2] & 0x000000ff) << 16) | ((b[tempIndex2] & 0x00ff0000) >> 16);

                    b[tempIndex1] = tempInt2;
                    b[tempIndex2] = tempInt1;
                }
            }

            bitmap = Bitmap.createBitmap(b, w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e)
        {

        }
        return bitmap;
    }



    /**
     * The callback order follows DisplayList.applyDraw: onDrawTextureComplete runs after the
     * view's commands are drawn and before the buffer's onDrawEnd, so pixels are read from the
     * buffer just drawn, and onDrawTextureEnd then recycles the texture. invalidateViewProperty is
     * the call that asks for the redraw.
     */
    public static void buildDrawingFile(GLView view, GLView.OnBuildBitmapCacheListener listener)
    {

        final ViewTexture viewTexture = view.buildDrawingTexture();
        DisplayList.Callback callback = new DisplayList.Callback()
        {
            @Override
            public void onDrawTextureStart(int width, int height)
            {
                listener.onBuildBitmapStart();
            }

            @Override
            public void onDrawTextureComplete(int width, int height)
            {
                Bitmap bitmap = RenderUtils.SavePixels(0, 0, width, height);
                listener.onBuildBitmap(bitmap);
            }

            @Override
            public void onDrawTextureEnd(int width, int height)
            {
                viewTexture.recycle();
                listener.onBuildBitmapEnd();
            }
        };
        viewTexture.setCallback(callback);
        view.invalidateViewProperty();

    }



}
