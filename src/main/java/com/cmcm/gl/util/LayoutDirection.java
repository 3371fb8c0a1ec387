/*
 * Integer layout-direction constants; the private constructor keeps other classes from
 * instantiating it.
 */
package com.cmcm.gl.util;

public final class LayoutDirection {
    public static final int INHERIT = 2;
    public static final int LOCALE = 3;
    public static final int LTR = 0;
    public static final int RTL = 1;

    private LayoutDirection() {
    }
}
