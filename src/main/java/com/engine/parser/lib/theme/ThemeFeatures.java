/*
 * Two global switches, one for the wallpaper and one for the effect core, both false until some
 * code sets them.
 */
package com.engine.parser.lib.theme;

public class ThemeFeatures {
    public static class Wallpaper {
        public static boolean onTouchMove = false;
    }

    public static class EffectCore {
        public static boolean onTouchMove = false;
    }

}
