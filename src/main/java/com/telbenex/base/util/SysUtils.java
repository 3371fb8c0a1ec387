/*
 * Returns total physical memory in kilobytes, read through ApiCompatibilityUtils with the
 * application context.
 */
package com.telbenex.base.util;

import com.telbenex.launcher.theme.MainApplication;

public class SysUtils {

    public static long amountOfPhysicalMemoryKB() {
        return ApiCompatibilityUtils.getTotalMemoryInfoByKB(MainApplication.getAppContext());
    }
}
