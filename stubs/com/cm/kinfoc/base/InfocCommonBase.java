package com.cm.kinfoc.base;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for InfocCommonBase of the infoc reporting SDK (proprietary, not to be had here): the
 * environment the app registers for the SDK (setInstance), and the SDK's entry for report rows,
 * which are kept in memory where they can be read (getReports) instead of going to a server.
 */
public abstract class InfocCommonBase {

    private static InfocCommonBase sInstance;
    private static InfocServerControllerBase sServerController;

    private final List<String> mReports = new ArrayList<String>();
    private volatile boolean mPrivateDataAllowed = true;

    public static InfocCommonBase getInstance() {
        return sInstance;
    }

    public static void setInstance(InfocCommonBase instance) {
        sInstance = instance;
    }

    /**
     * The app's controller. Each row asks it whether its server allows reporting; its answer
     * comes later, so rows are refused from its first no until it says yes again.
     */
    public static void setServerController(InfocServerControllerBase controller) {
        sServerController = controller;
    }

    /**
     * Takes one row for tableName, its fields as "key=value&key=value". Refused (false) while the
     * app or its controller does not allow reporting.
     */
    public boolean reportData(String tableName, String data) {
        if (sServerController != null) {
            sServerController.getInfocRepPrivateDataAval(new InfocServerControllerBase.IResultCallback() {
                @Override
                public void onResult(InfocServerControllerBase.CONTROLLERTYPE type, boolean result, Object extra) {
                    mPrivateDataAllowed = result;
                }
            });
        }
        if (!isAllowedReportInfo() || !mPrivateDataAllowed) {
            return false;
        }
        synchronized (mReports) {
            mReports.add(tableName + " " + data);
        }
        return true;
    }

    /**
     * The rows taken so far, oldest first, each "table key=value&...".
     */
    public List<String> getReports() {
        synchronized (mReports) {
            return new ArrayList<String>(mReports);
        }
    }

    // The environment the SDK reads from the app; CMInfocCommon gives it.
    public abstract boolean isServiceProcess();
    public abstract Application getApplication();
    public abstract boolean getSSLException();
    public abstract void setSSLException(boolean bException);
    public abstract long getLastBatchReportTime();
    public abstract void setLastBatchReportTime(long time);
    public abstract File getFilesDir();
    public abstract String getFileMD5(File file);
    public abstract String getStreamMD5(InputStream in);
    public abstract boolean doLoad(boolean u);
    public abstract String getLibName();
    public abstract String getOwnCopySoPath();
    public abstract String getSystemCopySoPath();
    public abstract boolean isAllowedReportInfo();
    public abstract long getFirstInstallTime();
    public abstract void setInfocPublicData(String secName, String infocPublicData);
    public abstract String getInfocPublicData(String secName);
    public abstract int getVersionCodeOld();
    public abstract void setVersionCode(int versionCode);
    public abstract long getLastReportActiveTime(String actName);
    public abstract void setLastReportActiveTime(String actName, long time);
    public abstract void ipcRequestBatchReport();
    public abstract boolean checkInfocFile();
    public abstract void setSoFailedCrashReported(boolean bReported);
    public abstract boolean getSoFailedCrashReported();
    public abstract boolean isDebug();
    public abstract double random();
    public abstract int getCampaignTrackingTimeSeconds();
    public abstract boolean beInstalledInSystem(Context context);
    public abstract int getCompeteProductMask(Context ctx);
    public abstract int getDataVersionInt();
    public abstract String getCMIDString();
    public abstract boolean isGPAvailable();
    public abstract boolean hasShortcut(String shortcutLabel, String shortcutIntent);
    public abstract String getChannelId2String();
    public abstract String getChannelIdString();
    public abstract boolean dump(String text, File file, boolean bFlag);
    public abstract int random(int max);
    public abstract int random(int min, int max);
    public abstract boolean isMobileRoot();
    public abstract String getAndroidID();
    public abstract String brand();
    public abstract String model();
    public abstract int getSDKLevel();
    public abstract int getProductId();
    public abstract String SERIAL();
    public abstract String getCurrentLauncherName(boolean bFlag);
    public abstract boolean isSupportedLauncher(String launcherName);
    public abstract String acquireMainActivityClassPath();
    public abstract int getActType();
    public abstract boolean isTodayFirstReport();
    public abstract double getDiagonalInch();
    public abstract int getWindowWidth();
    public abstract int getWindowHeight();
    public abstract boolean isPreInstallRom();
    public abstract String getCoreNumStr();
    public abstract String getMem();
    public abstract int getDensityDpi();
    public abstract int getReportInterval();
    public abstract void setReportInterval(int reportInterval);
}
