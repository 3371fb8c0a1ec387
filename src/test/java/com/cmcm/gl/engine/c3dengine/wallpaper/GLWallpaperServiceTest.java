/*
 * Runs a wallpaper engine through its whole lifecycle on a device that reports no OpenGL ES 2, and
 * checks that no GL thread is ever made. Every surface, visibility and destroy callback, and every
 * static render request, must then cope with that missing thread and not fail.
 */
package com.cmcm.gl.engine.c3dengine.wallpaper;

import static org.junit.Assert.assertNull;

import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLWallpaperServiceTest {

    /**
     * An empty concrete subclass, so that Robolectric can build and create the service. It adds
     * nothing to the OpenGL ES 2 behaviour under test.
     */
    public static class TestWallpaperService extends OpenGLES2WallpaperService {
    }

    @Test
    public void engineWithoutGlEs2HasNoGlThreadAndSurvivesItsLifecycle() {
        // nothing draws yet: a render request goes nowhere
        GLWallpaperService.requestRender();

        // Robolectric's device reports no OpenGL ES 2, so onCreate sets no renderer
        TestWallpaperService service = Robolectric.buildService(TestWallpaperService.class).create().get();
        OpenGLES2WallpaperService.WallpaperSurface surface = service.onCreateEngine();
        SurfaceHolder holder = surface.getSurfaceHolder();
        surface.onCreate(holder);
        assertNull(surface.mGLThread);

        // From here on every callback runs with mGLThread still null, so the test passes only if
        // each one copes with that.
        surface.onSurfaceCreated(holder);
        surface.onSurfaceChanged(holder, 1, 1080, 1920);
        surface.onVisibilityChanged(true);
        GLWallpaperService.requestRender();
        surface.onVisibilityChanged(false);
        surface.onSurfaceDestroyed(holder);
        surface.onDestroy();
        assertNull(surface.mGLThread);
    }
}
