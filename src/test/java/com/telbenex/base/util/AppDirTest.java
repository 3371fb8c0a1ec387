/*
 * Checks where AppDir places the launcher's download folder. With no mounted storage volume, the
 * folder lives under the app's private DownloadedApk directory. Once a mounted volume is
 * registered with the shadow StorageManager, the same call returns a folder on that volume. It
 * also checks that isCMLApkDownloaded turns true once a file named by getApkFileName exists in the
 * folder.
 */
package com.telbenex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppDirTest {

    @Test
    public void launcherFolderIsOnTheFirstMountedVolumeElseInTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = AppDir.getCMLauncherRootDir(context, AppDir.getApkDirName());
        assertEquals(new File(context.getDir("DownloadedApk", Context.MODE_PRIVATE),
                "CMLauncher/DownloadedApk"), dir);
        assertFalse(AppDir.isCMLApkDownloaded(context, AppDir.getApkDirName()));
        // createNewFile throws if the parent directory is missing, so success here also shows that
        // getCMLauncherRootDir created the folder.
        assertTrue(new File(dir, AppDir.getApkFileName()).createNewFile());
        assertTrue(AppDir.isCMLApkDownloaded(context, AppDir.getApkDirName()));

        File volume = new File(context.getCacheDir(), "sdcard");
        // The volume is registered as mounted. The folder is asked for again afterwards, so the
        // result must reflect volumes present at call time.
        shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE))
                .addStorageVolume(new StorageVolume("sd", volume, volume, "sd", true, false, false,
                        false, false, 0, UserHandle.getUserHandleForUid(0), null, null,
                        Environment.MEDIA_MOUNTED));
        assertEquals(new File(volume, "CMLauncher/DownloadedApk"),
                AppDir.getCMLauncherRootDir(context, AppDir.getApkDirName()));
    }
}
