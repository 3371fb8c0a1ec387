/*
 * A single instance is created lazily, and its one check looks for an su file at a fixed list of
 * paths, stopping at the first one found.
 */
package com.telbenex.launcher.cmbase.utils;

import java.io.File;

public class SuExec {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"
    };

    private static SuExec sInstance;

    public static synchronized SuExec getInstance() {
        if (sInstance == null) {
            sInstance = new SuExec();
        }
        return sInstance;
    }

    /**
     * True when an su binary is present, i.e. the device is rooted.
     */
    public boolean isMobileRoot() {
        for (String path : SU_PATHS) {
            // Only existence is checked, not whether the file can be run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
