/*
 * Gathers details of this install and device as strings, taking the context from MainApplication
 * where none is passed. Every channel value comes from AppChannel's cached lookup.
 */
package com.telbenex.launcher.cmbase.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.telbenex.launcher.theme.MainApplication;

public class AppEnvUtils {

    /**
     * Ends the launcher's Play referrer "...&referrer=utm_source%": "3D" completes the escaped
     * '=', then this app's channel names the source.
     */
    public static String getCmlInstallChannel() {
        // Example: channel 200 gives "3D200".
        return "3D" + getChannel(MainApplication.getAppContext());
    }

    public static String getChannel(Context context) {
        return AppChannel.getChannel(context);
    }

    /**
     * This APK names no second-level channel of its own: it is the channel.
     */
    public static String getChannel2(Context context) {
        return getChannel(context);
    }

    public static String GetAndroidID() {
        return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getNumCoresStr() {
        // Counts the processors available to the runtime at the moment of the call.
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    /**
     * This app's versionCode; "0" when the package can't be read.
     */
    public static String getVersionCode() {
        Context context = MainApplication.getAppContext();
        try {
            // Flag 0 asks for no extra package details; only versionCode is read.
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Without a readable package the result is "0", never null.
            return "0";
        }
    }
}
