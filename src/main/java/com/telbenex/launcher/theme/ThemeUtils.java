/*
 * Fetches the launcher APK over HTTP into the app's launcher folder and then starts the system
 * installer for it. downloadCML streams the file on the caller's thread and checks a
 * DownloadProgressListener's cancel counter between reads. It deletes a partial file, and on
 * success it hands over to ApplyWallPaperHelper.onDownLoadEnd. installCMLApk later opens the
 * stored file through LauncherApkProvider's URI, with read permission granted.
 */
package com.telbenex.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cm.depends.Commons;
import com.telbenex.base.util.AppDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThemeUtils {

    private static final String TAG = "ThemeUtils";

    /**
     * When set, an origin such as "http://127.0.0.1:8080" that takes the download host's place;
     * tests point it at a loopback server.
     */
    public static final String DOWNLOAD_HOST_PROPERTY = "cml.download.host";

    private static final int TIMEOUT = 60000;
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Hears how a launcher download goes. onDownloadCancel stops the downloads started before it,
     * so a subclass that overrides it calls super.
     */
    public static class DownloadProgressListener {
        /**
         * A generation counter, not a flag: each download remembers the value at its start and
         * stops once it changes. A cancel therefore reaches only downloads already running and
         * never needs a reset before the next one. It is volatile so the downloading thread sees
         * increments made on another thread.
         */
        private volatile int mCancelCount = 0;

        public void onDownloadCancel() {
            mCancelCount++;
        }
    }

    /**
     * Downloads url into AppDir's launcher folder under a new temporary name, on the calling
     * thread; once complete, ApplyWallPaperHelper.onDownLoadEnd renames and installs it. A failed
     * or cancelled download leaves no file.
     */
    public static void downloadCML(Context context, String url, DownloadProgressListener listener) {
        // Snapshot of the counter at the start; with no listener the download can't be cancelled.
        int cancelCount = listener != null ? listener.mCancelCount : 0;
        File dir = AppDir.getCMLauncherRootDir(context, AppDir.getApkDirName());
        AppDir.generateDownloadingApkFileName();
        boolean done = false;
        if (dir != null) {
            // The name is read back after generateDownloadingApkFileName, so the order of these
            // two calls matters.
            File tempApk = new File(dir, AppDir.getDownloadingApkFileName());
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                URL source = new URL(url);
                String host = System.getProperty(DOWNLOAD_HOST_PROPERTY);
                if (host != null) {
                    source = new URL(host + source.getFile());
                }
                connection = (HttpURLConnection) source.openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                // Any status other than 200 leaves done false, so the temporary file is deleted
                // below.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = connection.getInputStream();
                    out = new FileOutputStream(tempApk);
                    byte[] buffer = new byte[8192];
                    int read;
                    // The cancel check comes before each read, so a cancel is noticed within one 8
                    // KB buffer, or once a blocked read returns or times out.
                    while (!isCancelled(listener, cancelCount) && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Checked again because the loop also ends when a cancel stopped it, and that
                    // must not count as complete.
                    done = !isCancelled(listener, cancelCount);
                }
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + url, e);
            } finally {
                Commons.closeSilently(in);
                Commons.closeSilently(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Runs after finally has closed the streams, so the file is no longer open when it is
            // deleted.
            if (!done) {
                tempApk.delete();
            }
        }
        // Only a complete download reaches onDownLoadEnd; with no launcher folder, done stays
        // false and nothing is reported.
        if (done) {
            ApplyWallPaperHelper.getInstance().onDownLoadEnd(context);
        }
    }

    private static boolean isCancelled(DownloadProgressListener listener, int cancelCount) {
        return listener != null && listener.mCancelCount != cancelCount;
    }

    /**
     * Starts the package installer for the downloaded launcher APK; false when there is none or
     * nothing takes the intent.
     */
    public static boolean installCMLApk(Context context) {
        if (!AppDir.isCMLApkDownloaded(context, AppDir.getApkDirName())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(LauncherApkProvider.getApkUri(context), APK_MIME_TYPE);
        // NEW_TASK allows starting from a non-activity context such as the application; the read
        // grant lets the installer open the provider's URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
