/*
 * Holds the application context in a static field and reads the display size through DimenUtils on
 * every call. Both size getters therefore need initSysSettings to have run. Keeping the
 * application context rather than the one passed in means no Activity is held by this static
 * field.
 */
package com.engine.parser.lib.widget.livewallpaper;

import android.content.Context;

import com.cm.depends.DimenUtils;

/**
 * The application context and the screen size for the live-wallpaper widgets. The screen size is
 * the size of the GL world, and the wallpaper covers the whole display, so it is the real display
 * size in portrait orientation, which DimenUtils works out once per process. initSysSettings
 * runs first: every Theme3DSdk calls it.
 */
public class KSystemUtils {
    private static Context sContext;

    public static void initSysSettings(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getScreenWidth() {
        return DimenUtils.getScreenRealWidth(sContext);
    }

    public static int getScreenHeight() {
        return DimenUtils.getScreenRealHeight(sContext);
    }
}
