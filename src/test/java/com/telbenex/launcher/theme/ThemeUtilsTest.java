/*
 * Checks that a failed launcher download leaves AppDir's folder empty, and that installCMLApk then
 * returns false and starts no activity. The download host property sends the request to a local
 * server; the property is cleared and the server stopped in a finally block, even if the download
 * throws.
 */
package com.telbenex.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.telbenex.base.util.AppDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    @Test
    public void aFailedDownloadKeepsNoFileAndInstallsNothing() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        System.setProperty(ThemeUtils.DOWNLOAD_HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Application context = RuntimeEnvironment.getApplication();
        try {
            // The server has no context registered, so HttpServer answers this path with 404.
            ThemeUtils.downloadCML(context, "https://downloads.example/launcher/apk/cmlauncher-10033.apk",
                    new ThemeUtils.DownloadProgressListener());
        } finally {
            System.clearProperty(ThemeUtils.DOWNLOAD_HOST_PROPERTY);
            server.stop(0);
        }
        assertEquals(0, AppDir.getCMLauncherRootDir(context, AppDir.getApkDirName()).list().length);
        assertFalse(ThemeUtils.installCMLApk(context));
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
