/*
 * Shared string names for behavior log records. MODULE_ constants name the screen or prompt an
 * event belongs to, KEY_ constants name the fields inside a record, and VALUE_ constants are
 * numeric codes written as strings.
 */
package com.telbenex.base.userbehavior;

public class UserLogConstants {

    /**
     * 主题开启页面
     */
    public static final String MODULE_THEME_OPEN = "beautify_theme_open";

    /**
     * 主题设置日志
     */
    public static final String MODULE_THEME_SET = "beautify_theme_set";

    /**
     * 主题详情下载页
     */
    public static final String MODULE_THEME_DETAIL = "beautify_theme_detail";

    /**
     * 主题试用弹出框
     */
    public static final String MODULE_TRY_DIALOG = "beautify_lwp_try_dialog";

    /**
     * 通知栏提示
     */
    public static final String MODULE_NOTIFICATION = "beautify_lwp_notification";

    /**
     * 透明动画提示
     */
    public static final String MODULE_TRANSPARENT_ROTATE = "beautify_transparent_rotate";

    /**
     * Field names used as keys within a record; the string values, not the constant names, are
     * what get logged.
     */
    public static final String KEY_CLASS = "class";

    public static final String KEY_INLET = "inlet";

    public static final String KEY_CONTEXT = "context";

    public static final String KEY_RESULT = "result";

    public static final String KEY_ACTION = "action";

    public static final String KEY_LOCKERINSTALLED = "lockerinstalled";

    public static final String KEY_CMLINSTALLED = "cmlinstalled";

    public static final String KEY_CLICK = "click";

    public static final String KEY_VALUE = "value";

    /**
     * Codes are stored as strings, which matches the String[] that UserBehaviorLog.log takes.
     */
    public static final String VALUE_0 = "0";

    public static final String VALUE_1 = "1";

    public static final String VALUE_2 = "2";

    public static final String VALUE_3 = "3";

    public static final String VALUE_4 = "4";

    public static final String VALUE_5 = "5";

    public static final String VALUE_6 = "6";

    public static final String VALUE_7 = "7";

    public static final String VALUE_8 = "8";

    public static final String VALUE_9 = "9";

    /**
     * The sequence runs without gaps from 0 up to 18.
     */
    public static final String VALUE_10 = "10";
    public static final String VALUE_11 = "11";
    public static final String VALUE_12 = "12";
    public static final String VALUE_13 = "13";
    public static final String VALUE_14 = "14";
    public static final String VALUE_15 = "15";
    public static final String VALUE_16 = "16";
    public static final String VALUE_17 = "17";
    public static final String VALUE_18 = "18";

    /**
     * 40 stands alone: no codes from 19 to 39 are defined here.
     */
    public static final String VALUE_40 = "40";
}
