/*
 * Drives ThemeActivity under Robolectric to check what its apply control does in each device
 * state. The states covered are a launcher installed at various versions, only a wallpaper chooser
 * present, nothing able to set the wallpaper, and no launcher with or without Play, including an
 * APK served by a local HttpServer. Helpers set the state through the shadow PackageManager, open
 * the screen with one GL surface change, and tap the apply control on the GL surface. Results are
 * read from started intents, toasts, files in AppDir's folder and the InfocCommonBase report list.
 * Tests that turn on checkActivities must register every activity they expect to start.
 */
package com.telbenex.launcher.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.cm.kinfoc.base.InfocCommonBase;
import com.cmcm.gl.engine.Engine;
import com.engine.parser.lib.widget.livewallpaper.LiveWallpaperConstants;
import com.sun.net.httpserver.HttpServer;
import com.telbenex.base.util.AppDir;
import com.telbenex.launcher.theme.livewallpaper.CMLiveWallpaperService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import transparent.screen.theme.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * The install intent's type must match the installer filter's MIME type, or it would not
     * resolve once checkActivities is on.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package under the launcher's name with the given versionCode. The tests pass
     * different codes to reach different apply behaviour.
     */
    private void installLauncher(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = ApplyWallPaperHelper.CM_LAUNCHER_PACKAGE_NAME;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void addActivity(ComponentName component, IntentFilter filter) {
        // Implicit intents passed to startActivity only match filters that carry the default
        // category. Without it, a registered component would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Opens the screen and draws its first GL frame on a 480x800 surface.
     */
    private static ActivityController<ThemeActivity> open() {
        // setup() runs create, start and resume. No real GL surface exists, so the renderer's size
        // change is called by hand, and the main looper is idled to run whatever that posted.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        Engine.getInstance().getRenderer().onSurfaceChanged(null, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * A tap on the GL surface where the apply control is drawn.
     */
    private static void tapApply(ThemeActivity activity) {
        View apply = activity.findViewById(R.id.theme_apply);
        // The centre of the apply view's bounds is used, but the events go to the render view and
        // not to the Button. The tap must therefore reach the control through the GL surface's own
        // touch handling.
        int x = apply.getLeft() + apply.getWidth() / 2;
        int y = apply.getTop() + apply.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        View surface = Engine.getInstance().getRenderView();
        surface.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up at the same point 50 ms after the down makes a tap, not a drag or long press.
        surface.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the handlers posted by the tap before the caller reads intents, toasts or reports.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> reports() {
        // Reports pile up over the whole test. Index 0 is the open report written when the screen
        // first opens.
        return InfocCommonBase.getInstance().getReports();
    }

    /**
     * Polls every 10 ms for work done off the main thread. It fails by assertion if the condition
     * is still false after 10 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void applyPicksThisWallpaperElseTheChooserElseSaysItCannot() {
        ActivityController<ThemeActivity> controller = open();
        ThemeActivity activity = controller.get();
        // the launcher installed while the screen was left is found when it comes back
        controller.pause().stop();
        installLauncher(31200);
        controller.restart().resume();
        assertEquals(activity.getString(R.string.theme_apply),
                ((Button) activity.findViewById(R.id.theme_apply)).getText().toString());

        tapApply(activity);
        // The live wallpaper change is started for result and names this app's wallpaper service
        // as the component.
        Intent apply = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, apply.getAction());
        assertEquals(new ComponentName(activity, CMLiveWallpaperService.class),
                apply.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The tap's report follows the open report at index 0.
        assertEquals("beautify_theme_detail click=2&inlet=2&context=1", reports().get(1));

        // With checkActivities on, starting an intent that no registered activity handles fails.
        // Whether the chooser is registered therefore decides which path the next taps take.
        shadowOf(app).checkActivities(true);
        ComponentName chooser = new ComponentName("com.android.wallpaper.livepicker", "Chooser");
        addActivity(chooser, new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        tapApply(activity);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app.getPackageManager()).removeActivity(chooser);
        tapApply(activity);
        // With neither the chooser nor any other handler, nothing is started and a toast reports
        // that the wallpaper could not be set.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.theme_current_no_set_wallpaper),
                ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutTheLauncherApplySendsToPlayElseInstallsTheDownloadedApk() throws Exception {
        ActivityController<ThemeActivity> controller = open();
        tapApply(controller.get());
        // checkActivities is still off here, so the store intent starts without any registered
        // handler.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.telbenex.launcher"
                + "&referrer=utm_source%3Dthemedefault", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());
        assertTrue((play.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // This single tap writes two reports, both with the same click value.
        assertEquals(Arrays.asList("beautify_theme_detail click=8&inlet=2&context=1",
                "beautify_theme_detail click=8&inlet=2&context=1"), reports().subList(1, 3));

        // no Play: the APK already downloaded goes to the package installer through this app's provider
        shadowOf(app).checkActivities(true);
        // The installer only accepts a content URI, so the downloaded file must be offered through
        // this app's provider and not by file path.
        IntentFilter installs = new IntentFilter(Intent.ACTION_VIEW, APK_TYPE);
        installs.addDataScheme("content");
        addActivity(new ComponentName("com.android.packageinstaller", "Installer"), installs);
        File dir = AppDir.getCMLauncherRootDir(app, AppDir.getApkDirName());
        // Any bytes will do. The test only checks that the installer can read back exactly these
        // bytes.
        Files.write(new File(dir, "launcher.apk").toPath(), new byte[] {1, 2, 3});
        tapApply(controller.get());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals(APK_TYPE, install.getType());
        // The read grant lets the installer open the content URI. Reading it back through the
        // resolver shows the URI maps to the written file.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(new byte[] {1, 2, 3},
                app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutPlayTheLauncherIsDownloadedAndInstalledUnlessTheScreenIsLeft() throws Exception {
        // The server sends the first 10000 of 20000 bytes, then blocks on the latch. This lets the
        // test leave the screen while the download is still running.
        final byte[] apk = new byte[20000];
        Arrays.fill(apk, (byte) 7);
        final CountDownLatch held = new CountDownLatch(1);
        // Port 0 picks a free port. The download host property points downloads at it and is
        // cleared in the finally block.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/launcher/apk/cmlauncher-10033.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream body = exchange.getResponseBody();
            body.write(apk, 0, 10000);
            body.flush();
            try {
                held.await();
            } catch (InterruptedException e) {
            }
            body.write(apk, 10000, 10000);
            exchange.close();
        });
        server.start();
        System.setProperty(ThemeUtils.DOWNLOAD_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            shadowOf(app).checkActivities(true);
            IntentFilter installs = new IntentFilter(Intent.ACTION_VIEW, APK_TYPE);
            installs.addDataScheme("content");
            addActivity(new ComponentName("com.android.packageinstaller", "Installer"), installs);
            final File dir = AppDir.getCMLauncherRootDir(app, AppDir.getApkDirName());

            // leaving the screen mid-download cancels it and drops the partial file
            ActivityController<ThemeActivity> controller = open();
            tapApply(controller.get());
            assertEquals(Arrays.asList("beautify_theme_detail click=10&inlet=2&context=1",
                    "beautify_theme_detail click=8&inlet=2&context=1"), reports().subList(1, 3));
            // A single non-empty file in the folder shows the download has started writing.
            waitFor(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
            controller.pause().stop().destroy();
            // The server is released only after the screen is destroyed, so the remaining bytes
            // arrive after the cancel.
            held.countDown();
            // The partial file must be deleted, leaving the folder empty.
            waitFor(() -> dir.list().length == 0);
            assertNull(shadowOf(app).getNextStartedActivity());

            // a whole download replaces older files under the final name and starts the installer
            Files.write(new File(dir, "old.apk").toPath(), new byte[] {1});
            controller = open();
            tapApply(controller.get());
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertArrayEquals(new String[] {"launcher.apk"}, dir.list());
            // The saved file must hold all 20000 bytes, in order.
            assertArrayEquals(apk, Files.readAllBytes(new File(dir, "launcher.apk").toPath()));
            assertEquals(APK_TYPE, shadowOf(app).getNextStartedActivity().getType());
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty(ThemeUtils.DOWNLOAD_HOST_PROPERTY);
            server.stop(0);
        }
    }

    @Test
    public void applyInsideTheLauncherNamesThisThemeAndOpensTheLauncherHome() throws Exception {
        installLauncher(31100);
        ActivityController<ThemeActivity> controller = open();
        ThemeActivity activity = controller.get();
        // The params are JSON holding this package's name and, when a path is given, the config
        // path. With null, the path key is left out entirely.
        String params = ApplyWallPaperHelper.getInstance().getApplyParams("/data/theme/config.xml");
        JSONObject json = new JSONObject(params);
        assertEquals(app.getPackageName(), json.getString(LiveWallpaperConstants.PACKAGE_NAME));
        assertEquals("/data/theme/config.xml", json.getString(LiveWallpaperConstants.CONFIG_XML_PATH));
        assertFalse(new JSONObject(ApplyWallPaperHelper.getInstance().getApplyParams(null))
                .has(LiveWallpaperConstants.CONFIG_XML_PATH));

        Bundle bundle = new Bundle();
        bundle.putString("params", params);
        // startCML opens the launcher's home screen with exactly these four flags and passes the
        // params string through unchanged.
        ApplyWallPaperHelper.startCML(activity, bundle);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(ApplyWallPaperHelper.CM_LAUNCHER_PACKAGE_NAME, home.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
                home.getFlags());
        assertEquals(params, home.getStringExtra("params"));

        // a launcher without a home screen to start is let be
        shadowOf(app).checkActivities(true);
        // With checkActivities on and no home activity registered for the launcher package,
        // startCML starts nothing and does not throw, even with a null bundle.
        ApplyWallPaperHelper.startCML(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void openingReportsFirstOrLaterWithTheLauncherStateAndMarketClicksTheirValue() {
        // Sequence: open with one version and tap, then uninstall and open, then install another
        // version and open. Only the first open reports action=1, and cmlinstalled follows each
        // state.
        installLauncher(31099);
        ActivityController<ThemeActivity> controller = open();
        tapApply(controller.get());
        controller.pause().stop().destroy();
        shadowOf(app.getPackageManager()).removePackage(ApplyWallPaperHelper.CM_LAUNCHER_PACKAGE_NAME);
        // open() returns the controller, so a whole lifecycle can be chained in one line.
        open().pause().stop().destroy();
        installLauncher(31100);
        open().pause().stop().destroy();
        assertEquals(Arrays.asList(
                "beautify_theme_open action=1&inlet=2&cmlinstalled=2&lockerinstalled=9&context=1",
                "beautify_theme_detail click=6&inlet=2&context=1",
                "beautify_theme_detail click=8&inlet=2&context=1",
                "beautify_theme_open action=2&inlet=2&cmlinstalled=0&lockerinstalled=9&context=1",
                "beautify_theme_open action=2&inlet=2&cmlinstalled=1&lockerinstalled=9&context=1"),
                reports());
    }
}
