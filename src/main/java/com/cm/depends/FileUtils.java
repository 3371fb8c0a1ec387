/*
 * Gets the app's private files directory with a short retry, and makes paths end in a separator.
 */
package com.cm.depends;

import android.content.Context;

import com.telbenex.launcher.theme.MainApplication;

import java.io.File;

public class FileUtils {

    public static File getFilesDir(Context context) {
        if (context == null) {
            context = MainApplication.getAppContext();
        }

        if (context == null) {
            return null;
        }

        File ret = null;
        // Tries up to three times, sleeping 166 ms after each null result, so a caller may block
        // about half a second. It returns null if every try fails, and interrupts are ignored.
        for (int i = 0; i < 3; ++i) {
            ret = context.getFilesDir();
            if (ret != null) {
                return ret;
            }

            try {
                Thread.sleep(166);
            } catch (InterruptedException e) {
            }
        }

        return ret;
    }

    /**
     * 在文件路径后面保证有个'/'
     * 
     * @param path
     */
    public static String addSlash(String path) {
        // Null or empty input becomes the separator alone. "a/b" becomes "a/b/", and a path
        // already ending in a separator is unchanged.
        if (path == null || path.length() == 0) {
            path = File.separator;
        } else if (path.charAt(path.length() - 1) != File.separatorChar) {
            path += File.separatorChar;
        }
        return path;
    }

}
