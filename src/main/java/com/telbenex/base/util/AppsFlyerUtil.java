/*
 * Starts AppsFlyer tracking. init sets the developer key and fixes the currency code to CNY before
 * sending tracking for the given context, so the key is in place when tracking is sent.
 */
package com.telbenex.base.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerUtil {

    public static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public static void init(Context context) {
        AppsFlyerLib.setAppsFlyerKey(DEV_KEY);
        AppsFlyerLib.setCurrencyCode("CNY");
        AppsFlyerLib.sendTracking(context);
    }
}
