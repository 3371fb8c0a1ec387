/*
 * Serves a single file through a content URI. getApkUri builds it with the package name plus
 * ".apk" as authority and the APK file name as path. openFile ignores both the URI and the mode
 * and always opens that one file, under AppDir's launcher directory, read-only. getType always
 * reports the APK MIME type, and query, insert, update and delete return null or 0.
 */
package com.telbenex.launcher.theme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.telbenex.base.util.AppDir;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the downloaded launcher APK, read-only, to the package installer that installCMLApk
 * starts: since API 24 another app may not be handed a file:// URI. Not exported, so only the
 * installer granted the URI reads it, and the APK is all it serves.
 */
public class LauncherApkProvider extends ContentProvider {

    public static Uri getApkUri(Context context) {
        // This URI resolves only while the provider is declared under the same authority.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apk")
                .path(AppDir.getApkFileName()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File apk = new File(AppDir.getCMLauncherRootDir(getContext(), AppDir.getApkDirName()),
                AppDir.getApkFileName());
        // A missing file makes this throw FileNotFoundException to the reader; a write mode still
        // gets a read-only descriptor.
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return ThemeUtils.APK_MIME_TYPE;
    }

    @Override
    public boolean onCreate() {
        // No setup is needed, because the file is located on each openFile call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
