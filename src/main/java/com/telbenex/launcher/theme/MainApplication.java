/*
 * Keeps the running Application in a static field set at attach time, so code elsewhere can reach
 * a Context without being handed one. In onCreate it registers the infoc reporting objects and
 * calls AppsFlyerUtil.init.
 */
package com.telbenex.launcher.theme;

import android.app.Application;
import android.content.Context;

import com.cm.depends.CMInfocCommon;
import com.cm.depends.CMInfocServerController;
import com.cm.kinfoc.base.InfocCommonBase;
import com.telbenex.base.util.AppsFlyerUtil;

/**
 * The app's process-wide instance. It is stored in attachBaseContext, before onCreate and before
 * any other code of the app runs, because DimenUtils reads getAppContext() when it loads.
 */
public class MainApplication extends Application {

    private static MainApplication sApp;

    public static Application getApp() {
        return sApp;
    }

    public static Context getAppContext() {
        // Null when asked before attachBaseContext has run.
        return sApp == null ? null : sApp.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // UserBehaviorManagerNew reports nothing until an instance has been registered here.
        InfocCommonBase.setInstance(new CMInfocCommon());
        InfocCommonBase.setServerController(CMInfocServerController.getInstance());
        AppsFlyerUtil.init(this);
    }
}
