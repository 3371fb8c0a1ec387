/*
 * A two-value tag of the screen's origin; ThemeActivity passes App to
 * ApplyWallPaperHelper.initialize.
 */
package com.telbenex.launcher.theme;

/**
 * Where the apply screen was opened from: this app's own icon, or the launcher.
 */
public enum LauncherFrom {
    App, Launcher
}
