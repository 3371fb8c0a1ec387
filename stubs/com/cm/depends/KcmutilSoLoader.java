package com.cm.depends;

/**
 * Stands in for the reporting SDK's loader of its native helper libkcmutil.so, which can't be had
 * here: it tries LibLoadUtils, which finds no such library and reports it not loaded.
 */
public class KcmutilSoLoader {

    public static boolean doLoad(boolean u) {
        return new LibLoadUtils("kcmutil").load();
    }
}
