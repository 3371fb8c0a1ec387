/*
 * Compile-time debug flag and build number, with the build number held as a string.
 */
package com.telbenex.base.userbehavior;

public class AppEnvConfig {

    public static final boolean DEBUG = false;

    public static final String BUILD_NO = "74107";

}
