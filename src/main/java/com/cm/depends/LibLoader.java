/*
 * Singleton that loads a native library, first through LibLoadUtils and, when its load() returns
 * false, through System.loadLibrary.
 */
package com.cm.depends;

public class LibLoader {
    private static LibLoader mInst = new LibLoader();
    private LibLoadUtils mUtils = null;
    private boolean mUtilsLoaded = false;

    public LibLoader() {
    }

    public static LibLoader getInstance() {
        return mInst;
    }

    public void loadLibrary(String libName) {
        // State is not keyed by libName. Once a load completes, later calls do nothing unless the
        // kept helper reports isLibraryOk() false; after the fallback it is null.
        if (!mUtilsLoaded || mUtils != null && !mUtils.isLibraryOk()) {
            mUtilsLoaded = false;
            boolean isloadOk = true;
            mUtils = new LibLoadUtils(libName);
            if (!mUtils.load()) {
                System.loadLibrary(libName);
                isloadOk = false;
            }
            mUtilsLoaded = true;
            mUtils.close();
            if (!isloadOk) {
                mUtils = null;
            }
        }
    }
}
