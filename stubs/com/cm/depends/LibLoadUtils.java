package com.cm.depends;

import com.telbenex.launcher.theme.MainApplication;

import java.io.File;

/**
 * Stands in for the reporting SDK's native-library loader (proprietary, not to be had here). It
 * loads lib<name>.so from the app's own copy in its files dir, else from the copy installed with
 * the APK. No such library ships here, so load() reports false unless one has been put there.
 */
public class LibLoadUtils {

    private final String mLibName;
    private boolean mLoaded = false;

    public LibLoadUtils(String libName) {
        mLibName = libName;
    }

    public String GetOwnCopySoPath() {
        return new File(MainApplication.getAppContext().getFilesDir(), "lib" + mLibName + ".so")
                .getAbsolutePath();
    }

    public String GetSystemCopySoPath() {
        return MainApplication.getAppContext().getApplicationInfo().nativeLibraryDir + "/lib"
                + mLibName + ".so";
    }

    public boolean load() {
        String[] paths = {GetOwnCopySoPath(), GetSystemCopySoPath()};
        for (String path : paths) {
            if (new File(path).isFile()) {
                try {
                    System.load(path);
                    mLoaded = true;
                    return true;
                } catch (UnsatisfiedLinkError e) {
                    // try the next copy
                }
            }
        }
        return false;
    }

    public boolean isLibraryOk() {
        return mLoaded;
    }

    /**
     * Nothing is held open between calls; a loaded library stays loaded.
     */
    public void close() {
    }
}
