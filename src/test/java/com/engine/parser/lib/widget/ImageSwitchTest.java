/*
 * Drives ImageSwitch by hand-stepped frames. A transform animates the current rectangle, then the
 * container cross-fades to the next one, and the faded-out rectangle takes the following picture
 * as the two swap roles. It also checks the pan transforms and WallpaperBitmapUtil's sample sizes
 * and scaled dimensions. Elapsed time comes from Robolectric's main-looper clock, so frame() takes
 * the milliseconds to advance before each render step. Decoding runs on a work thread, so size and
 * texture checks poll frames until the result appears.
 */
package com.engine.parser.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cmcm.gl.engine.c3dengine.api.AEngine;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.cmcm.gl.engine.texture.O3DTexture;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.Theme3DSdk;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;
import com.engine.parser.lib.widget.livewallpaper.background.BitmapSource;
import com.engine.parser.lib.widget.livewallpaper.background.CrossFadeRectangleContainer;
import com.engine.parser.lib.widget.livewallpaper.background.TransformFactory;
import com.engine.parser.lib.widget.livewallpaper.background.TransformRectangle;
import com.engine.parser.lib.widget.livewallpaper.background.WallpaperBitmapUtil;
import com.engine.parser.lib.widget.livewallpaper.background.transform.ITransform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

/** The transforms read System.currentTimeMillis, which Robolectric's clock drives only in instrumented classes. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.engine.parser.lib.widget.livewallpaper.background")
public class ImageSwitchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a blank ARGB PNG of the given size into the temporary folder; only its dimensions
     * matter to the tests.
     */
    File picture(String name, int width, int height) throws Exception {
        File file = new File(folder.getRoot(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Advances the clock first so the transforms see the elapsed time. Render messages run before
     * and after the draw, so uploads queued by decoding get applied.
     */
    static void frame(ImageSwitch imageSwitch, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        CEngine.getRenderMessager().onStep();
        imageSwitch.prepare(null);
        imageSwitch.dispatchDraw();
        CEngine.getRenderMessager().onAfterStep();
    }

    @Test
    public void runsATransformCrossFadesAndLoadsTheNextPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AEngine(app);
        picture("a", 160, 236);
        picture("b", 160, 236);
        final String c = picture("c", 160, 236).getPath();
        // Resolves each picture name to <folder>/<name>.png, which is how "a,b,c" reach the files
        // written above; postGLThread does nothing.
        Theme3DProxy proxy = new Theme3DSdk(app, new Theme3DSdk.IResourceCallBack() {
            @Override
            public Bitmap getThemeIcon(String modelName, String filename) {
                return null;
            }

            @Override
            public String getImageFilePath(String modelName, String filename) {
                return new File(folder.getRoot(), filename + ".png").getPath();
            }

            @Override
            public void postGLThread(Runnable run) {
            }
        }).getProxy();
        final ImageSwitch imageSwitch = new ImageSwitch(proxy);
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put(ImageSwitch.ATTR_SCR, "a,b,c");
        ImageSwitch.parseImageSwitchFromAttrs(proxy, attrs, imageSwitch);
        // as a script's onPreSwitch does: every picture zooms out
        imageSwitch.mSwitchListener = new ImageSwitch.PrepareSwitchListener() {
            @Override
            public void onPrepareSwitch() {
                imageSwitch.preSwitch(0);
            }
        };
        // The switch's target is the cross-fade container, which holds the current and the next
        // rectangle.
        CrossFadeRectangleContainer fade = (CrossFadeRectangleContainer) imageSwitch.getTarget();
        TransformRectangle first = fade.getCurRectangle();
        TransformRectangle second = fade.getNextRectangle();

        frame(imageSwitch, 0);
        assertEquals(1f, first.scale().x, 0);
        // 3500 ms is half of the 7000 ms transform: scale is 1.15 by then, and the fade has not
        // begun.
        frame(imageSwitch, 3500);
        assertEquals(1.15f, first.scale().x, 1e-5f);
        assertEquals(255f, first.alpha(), 0);
        assertEquals(0f, second.alpha(), 0);
        // the first picture, decoded on the work thread, sizes its rectangle to cover the screen
        for (int i = 0; i < 200 && first.height() != 472; i++) {
            Thread.sleep(10);
            frame(imageSwitch, 0);
        }
        assertEquals(320f, first.width(), 0);
        assertEquals(472f, first.height(), 0);

        frame(imageSwitch, 3500); // transform done: the fade starts on the next frame
        frame(imageSwitch, 0);
        // The fade is linear over 1000 ms: at 500 ms both alphas are 255 * 0.5 = 127.5, and at 990
        // ms the incoming one is 255 * 0.99 = 252.45.
        frame(imageSwitch, 500);
        assertEquals(127.5f, first.alpha(), 1e-3f);
        assertEquals(127.5f, second.alpha(), 1e-3f);
        frame(imageSwitch, 490);
        assertEquals(252.45f, second.alpha(), 1e-3f);
        // The last 10 ms complete the fade, which triggers the swap checked below.
        frame(imageSwitch, 10);
        // the faded-out rectangle takes the third picture and the two swap roles
        O3DTexture third = TransformFactory.getInstance().getCurTexture(null, c);
        // The factory caches textures by path, so the rectangle holds the very texture object it
        // returns for c.
        assertSame(third.getTexture(), first.texture());
        assertSame(second, fade.getCurRectangle());
        frame(imageSwitch, 0);
        frame(imageSwitch, 7000 / 2);
        assertEquals(1.15f, second.scale().x, 1e-5f);
    }

    @Test
    public void pansMoveTheWayTheirNamesSay() {
        KSystemUtils.initSysSettings(RuntimeEnvironment.getApplication());
        Rectangle rectangle = new Rectangle(KSystemUtils.getScreenWidth(), KSystemUtils.getScreenHeight(), 1, 1);
        // 1: center to left, 3: center to right, each by half of what the 1.3x width overflows
        float overflow = KSystemUtils.getScreenWidth() * 0.15f;
        for (int index : new int[] {1, 3}) {
            ITransform pan = TransformFactory.createTransform(index);
            // perTransform prepares the rectangle, and progress 1 moves it to the end of the pan.
            pan.perTransform(rectangle);
            pan.transform(rectangle, 1f);
            assertEquals(index == 1 ? -overflow : overflow, rectangle.position().x, 1e-3f);
        }
    }

    @Test
    public void sizesAndSamplesBitmaps() throws Exception {
        KSystemUtils.initSysSettings(RuntimeEnvironment.getApplication());
        // The smaller ratio decides: 4000/1000 = 4 and 3000/700 ≈ 4.3 give 4, while 1900/1000 =
        // 1.9 gives 1.
        assertEquals(4, WallpaperBitmapUtil.findBestSampleSize(4000, 3000, 1000, 700));
        assertEquals(1, WallpaperBitmapUtil.findBestSampleSize(1900, 3000, 1000, 700));
        // too wide: fitted to the width
        Bitmap wide = WallpaperBitmapUtil.loadDiskBitmap(picture("wide", 1000, 400), 320, 470, null);
        assertEquals(320, wide.getWidth());
        assertEquals(128, wide.getHeight());
        // small enough: odd sides trimmed
        Bitmap odd = WallpaperBitmapUtil.loadDiskBitmap(picture("odd", 101, 51), 320, 470, null);
        assertEquals(100, odd.getWidth());
        assertEquals(50, odd.getHeight());
        // A zero-byte file cannot be decoded and gives null.
        assertNull(WallpaperBitmapUtil.loadDiskBitmap(folder.newFile("empty"), 320, 470, null));
        // the rectangle covers the target with the picture's aspect
        BitmapSource.RectangleBitmap cover = WallpaperBitmapUtil.loadBitmapFromSource(
                new BitmapSource.FilePathSource(picture("tall", 160, 236).getPath()), 1080, 1080, Bitmap.Config.ARGB_8888);
        assertEquals(1080f, cover.getRectangleSize()[0], 0);
        assertEquals(1593f, cover.getRectangleSize()[1], 0);
    }
}
