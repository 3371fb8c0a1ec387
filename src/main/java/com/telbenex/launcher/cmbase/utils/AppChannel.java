/*
 * Caches the channel string in a static field after the first lookup. getChannel is synchronized
 * so the lookup runs once, while alreadyInitChannel only checks whether that field has been set.
 */
package com.telbenex.launcher.cmbase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telbenex.base.userbehavior.AppEnv;

/**
 * The channel this APK was published through: the manifest's meta-data "CHANNEL", read on the
 * first getChannel call, else AppEnv.DEFAULT_CHANNEL.
 */
public class AppChannel {

    private static final String META_CHANNEL = "CHANNEL";

    private static String sChannel;

    public static boolean alreadyInitChannel() {
        return sChannel != null;
    }

    public static synchronized String getChannel(Context context) {
        if (sChannel == null) {
            // The default is set first, so a missing entry or a failed package lookup still leaves
            // a non-null value, and the lookup is never retried.
            sChannel = AppEnv.DEFAULT_CHANNEL;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(META_CHANNEL) != null) {
                    // String.valueOf is used because a numeric manifest value comes back as a
                    // number; for example, 200 becomes "200".
                    sChannel = String.valueOf(info.metaData.get(META_CHANNEL));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return sChannel;
    }
}
