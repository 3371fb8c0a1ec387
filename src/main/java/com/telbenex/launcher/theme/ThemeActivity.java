/*
 * Builds the apply screen from a layout wrapped in a GLViewWrapper and wires its button to
 * ApplyWallPaperHelper.startApply. The helper's use follows the activity's life: initialize in
 * onCreate, a launcher check on every resume, and unInitialize in onDestroy before the base tears
 * down.
 */
package com.telbenex.launcher.theme;

import android.os.Bundle;
import android.view.View;

import com.cmcm.gl.activity.GLActivity;
import com.cmcm.gl.engine.view.wrapper.GLViewWrapper;

import transparent.screen.theme.wallpaper.R;

/**
 * The app's screen, opened from its launcher icon: one control that applies the live wallpaper,
 * or sends the user to get the launcher that can show it.
 */
public class ThemeActivity extends GLActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = getLayoutInflater().inflate(R.layout.theme_activity, null);
        // The click can only arrive after onCreate has returned, so initialize below has already
        // run by then.
        content.findViewById(R.id.theme_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyWallPaperHelper.getInstance().startApply();
            }
        });
        GLViewWrapper wrapper = new GLViewWrapper(this);
        wrapper.setView(content);
        setContentView(wrapper);
        // Each initialize here is paired with the unInitialize in onDestroy. The listener is a
        // plain DownloadProgressListener, whose onDownloadCancel stops downloads that are already
        // running.
        ApplyWallPaperHelper.getInstance().initialize(this, false, LauncherFrom.App,
                new ThemeUtils.DownloadProgressListener());
    }

    /**
     * The launcher may have been installed or updated while the screen was left.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ApplyWallPaperHelper.getInstance().verifyCMLauncherInstalled();
    }

    @Override
    protected void onDestroy() {
        ApplyWallPaperHelper.getInstance().unInitialize();
        super.onDestroy();
    }
}
