/*
 * Checks that a wallpaper view shows the system wallpaper bitmap. Fully transparent side columns
 * are trimmed off, a smaller wallpaper is scaled up to the 320x470 screen, and a new bitmap is
 * taken on the wallpaper-changed broadcast. The shadow lets WallpaperManager.getDrawable hand back
 * whatever setBitmap stored, and the test reads the shown bitmap from the view's private mBitmap
 * field. The last part shows that a view taken off the screen ignores a broadcast but loads the
 * current wallpaper once it is set as content again.
 */
package com.cmcm.gl.engine.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.cmcm.gl.activity.GLActivity;
import com.cmcm.gl.view.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperViewTest.ShadowStaticWallpaper.class)
public class WallpaperViewTest {

    /** Robolectric keeps the bitmap set but has no wallpaper service to draw it from; this hands it out. */
    @Implements(WallpaperManager.class)
    public static class ShadowStaticWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Uses the system-flag bitmap; when none has been set the drawable is null.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    /**
     * A solid bitmap has no transparent border, so nothing gets trimmed from it.
     */
    static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Reads the private field by name, so renaming that field breaks these checks.
     */
    static Bitmap shown(WallpaperView view) {
        return ReflectionHelpers.getField(view, "mBitmap");
    }

    /**
     * The screen is 320x470: a wallpaper of that size with transparent 10 px sides is trimmed to
     * 300; after the broadcast a 160x235 one is scaled up to cover the screen. Off the screen the
     * view misses a change, and it takes the wallpaper again when it is shown.
     */
    @Test
    public void showsTheStaticWallpaperAndTakesANewOne() throws Exception {
        ActivityController<GLActivity> controller = Robolectric.buildActivity(GLActivity.class).setup();
        GLActivity activity = controller.get();
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        int[] pixels = new int[320 * 470];
        // In each 320-pixel row, columns 0 to 9 and 310 to 319 are transparent and the 300 between
        // them are blue. Trimming leaves 300x470, with blue at (0,0).
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 320 < 10 || i % 320 >= 310 ? Color.TRANSPARENT : Color.BLUE;
        }
        Bitmap framed = Bitmap.createBitmap(pixels, 320, 470, Bitmap.Config.ARGB_8888);
        manager.setBitmap(framed);
        WallpaperView view = new WallpaperView(activity);
        assertEquals(300, shown(view).getWidth());
        assertEquals(470, shown(view).getHeight());
        assertEquals(Color.BLUE, shown(view).getPixel(0, 0));

        // 160x235 is half the screen on each side, so doubling it gives 320x470. The pixel at
        // (160,235) lies in the red fill.
        manager.setBitmap(filled(160, 235, Color.RED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(320, shown(view).getWidth());
        assertEquals(470, shown(view).getHeight());
        assertEquals(Color.RED, shown(view).getPixel(160, 235));

        // Setting the view as content and then replacing it takes it off the screen before the
        // green wallpaper is broadcast.
        activity.setContentView(view);
        activity.setContentView(new GLView(activity));
        manager.setBitmap(filled(160, 235, Color.GREEN));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Still red while off the screen; setting it as content again makes it load the green one.
        assertEquals(Color.RED, shown(view).getPixel(160, 235));
        activity.setContentView(view);
        assertEquals(Color.GREEN, shown(view).getPixel(160, 235));
        controller.pause().stop().destroy();
    }
}
