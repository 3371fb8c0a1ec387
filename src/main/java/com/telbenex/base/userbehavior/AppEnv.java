/*
 * Compile-time switches for the app. Debug and test-server flags are off, while signature checking
 * and all three crash-reporting flags are on. DEFAULT_CHANNEL gives the fallback channel name.
 */
package com.telbenex.base.userbehavior;

public class AppEnv {

    public static final boolean DEBUG = false;

    public static final boolean TEST_SERVER_DEBUG = false;

    public static final boolean ENABLE_SIGN_CHECK = true;

    public static final String DEFAULT_CHANNEL = "themedefault";

    // 是否打开奔溃日志上报
    public static final boolean ENABLE_CRASH_LOG_REPORT = true;

    // 是否打开奔溃点上报
    public static final boolean ENABLE_CRASH_POINT_REPORT = true;

    // 是否在service进程里面上传奔溃日志
    public static final boolean CONFIG_UPLOAD_CRASH_LOG_IN_SERVICE = true;

}
