/*
 * Writes a Bitmap as a PNG through a buffered file stream and closes the stream in finally, on
 * success and failure alike.
 */
package com.cmcm.gl.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes bitmap as a PNG to path, replacing any file there. A failure is only printed.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        BufferedOutputStream output = null;
        try {
            // A missing directory or an unwritable path throws FileNotFoundException, which is an
            // IOException, so it lands in the catch while output is still null.
            output = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
