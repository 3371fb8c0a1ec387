/*
 * Logging facade in which every method body is empty, so any call does nothing beyond evaluating
 * its arguments at the call site. The overloads take a tag and message, a bare message, or an int
 * type plus an optional object.
 */
package com.cmcm.gl.util;

public class Debug {
    private static final String LOV = "CMEngine LOG:";
    public static final boolean LOGSTAT = false;
    /**
     * Every public TYPE_ constant is 0, so passing one to w or e conveys no distinct category;
     * only the private TYPE_CURRECT is 1.
     */
    public static final int TYPE_ANIMATION = 0;
    public static final int TYPE_CANVAS = 0;
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_INVALDATE = 0;
    public static final int TYPE_LAYOUT = 0;
    private static final int TYPE_CURRECT = 1;

    public static void log(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void i(String msg) {
    }

    public static void w(String msg) {
    }

    public static void e(String msg) {
    }

    public static void w(int type, Object obj, String msg) {
    }

    public static void w(int type, String msg) {
    }

    public static void e(int type, Object obj, String msg) {
    }
}
