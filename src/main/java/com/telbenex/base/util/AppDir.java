/*
 * Locates storage for a downloaded APK. getCMLauncherRootDir picks a base path (the first mounted
 * volume, else the second, else a private app directory) and creates a per-name folder under it;
 * isCMLApkDownloaded then looks for the fixed file name inside that folder. On level 14 and up,
 * volume paths and states come from StorageManager through ReflectUtil; older releases use the
 * primary external storage. A process-wide UUID, set by generateDownloadingApkFileName, names a
 * download in progress.
 */
package com.telbenex.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class AppDir {
    /**
     * Null until generateDownloadingApkFileName runs; each later call replaces it with a new
     * random UUID.
     */
    private static UUID mDownloadingApkName = null;

    public static void generateDownloadingApkFileName() {
        mDownloadingApkName = UUID.randomUUID();
    }

    public static String getDownloadingApkFileName() {
        return mDownloadingApkName != null ? mDownloadingApkName.toString() : null;
    }

    public static String getApkFileName() {
        return LOCAL_FILE_NAME;
    }

    public static String getApkDirName() {
        return LOCAL_DIR;
    }

    /**
     * True only if the file named by getApkFileName exists in the folder for uniqueName. The
     * lookup also creates that folder as a side effect.
     */
    public static boolean isCMLApkDownloaded(Context context, String uniqueName) {
        File mcl = getCMLauncherRootDir(context, uniqueName);
        File appFile = new File(mcl, getApkFileName());
        return appFile.exists();
    }

    public static File getCMLauncherRootDir(Context context, String uniqueName) {
        File rt = null;
        if (context != null) {
            String path = getInternalSdcardPath(context);
            if (TextUtils.isEmpty(path)) {
                path = getExternalSdcardPath(context);
            }
            // Last resort: the private app directory named uniqueName, as returned by getDir.
            if (TextUtils.isEmpty(path)) {
                path = context.getDir(uniqueName, Context.MODE_PRIVATE)
                        .getAbsolutePath();
            }
            if (!TextUtils.isEmpty(path)) {
                // The path is the base path, APP_ROOT_DIR and uniqueName joined by slashes, for
                // example /storage/emulated/0/ followed by APP_ROOT_DIR and /theme.
                File destDir = new File(path + "/" + APP_ROOT_DIR + "/"
                        + uniqueName);
                if(!destDir.exists()) {
                    destDir.mkdirs();
                }
                // Null when the folder still does not exist, for instance because mkdirs could not
                // create it.
                rt = destDir.exists() ? destDir : null;
            }
        }
        return rt;
    }

    public static String getInternalSdcardPath(Context context) {
        String path = null;
        if( Build.VERSION.SDK_INT >= 14 )
        {
            StorageManager mStorageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            // The first reported volume is treated as internal storage and is used only if its
            // state is mounted.
            String paths[] =  ReflectUtil.invoke("getVolumePaths", mStorageManager,String[].class, null, null);
            if (paths != null && paths.length >= 1
                && checkSDCardMount(context, paths[0])) {
                path = paths[0];
            }
        }
        else
        {
            // Below level 14 the primary external storage path is returned without checking its
            // state.
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }

    public static String getExternalSdcardPath(Context context) {
        String path = null;
        if( Build.VERSION.SDK_INT >= 14 ){
            StorageManager mStorageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            String paths[] = ReflectUtil.invoke("getVolumePaths", mStorageManager,String[].class, null, null);
            // Uses the second reported volume, only when it exists and is mounted.
            if (paths != null && paths.length >= 2
                    && checkSDCardMount(context, paths[1])) {
                path = paths[1];
            }
        }
        else
        {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }

    /**
     * A null path gives false. A state other than mounted, or an IllegalArgumentException from the
     * lookup, also gives false.
     */
    public static boolean checkSDCardMount(Context context, String strPath) {
        boolean result = false;
        if (strPath != null) {
            if( Build.VERSION.SDK_INT >= 14 ){
                StorageManager mStorageManager = (StorageManager) context
                        .getSystemService(Context.STORAGE_SERVICE);
                try {
                    String state = ReflectUtil.invoke("getVolumeState", mStorageManager,String.class,new Class[]{String.class},new Object[]{strPath});
                    result = Environment.MEDIA_MOUNTED.equals(state);
                } catch (IllegalArgumentException e) {
                }
            }
            else
            {
                result = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
            }
        }
        return result;
    }

    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static final String LOCAL_DIR = "DownloadedApk";

    private static final String LOCAL_FILE_NAME = "launcher.apk";

    private static final String APP_ROOT_DIR = "CMLauncher";
}
