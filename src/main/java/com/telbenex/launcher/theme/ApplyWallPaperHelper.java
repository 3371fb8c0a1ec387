/*
 * Checks whether the launcher package is installed and recent enough. If it is, it opens the
 * system live-wallpaper screen with this app's CMLiveWallpaperService preselected. If not, it
 * sends the user to the store page, and when the store cannot be opened it downloads or installs
 * the launcher APK. One shared instance holds the current Activity, the entry flag and the
 * launcher status, so initialize must run before startApply or any other instance method that
 * reads them, and unInitialize releases the Activity and stops any download. Downloads run on a
 * new thread through DownloadCMTRunnable, and onDownLoadEnd finalizes the file and starts
 * installation.
 */
package com.telbenex.launcher.theme;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.telbenex.base.util.AppDir;
import com.telbenex.launcher.cmbase.utils.AppChannel;
import com.telbenex.launcher.cmbase.utils.AppEnvUtils;
import com.telbenex.launcher.theme.base.userbehavior.UserBehaviorManagerNew;
import com.telbenex.launcher.theme.livewallpaper.CMLiveWallpaperService;

import java.io.File;
import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

import transparent.screen.theme.wallpaper.R;

public class ApplyWallPaperHelper {
    private static final String CML_DOWNLOAD_URL_OTHERS = "https://downloads.example/launcher/apk/cmlauncher-10033.apk";
    private static final String CML_DOWNLOAD_URL_OPERA = "https://downloads.example/launcher/apk/cmlauncher-10034_opera.apk";
    private static final String CML_DOWNLOAD_URL_SAMSUNG = "https://downloads.example/launcher/apk/cmlauncher-10035_samsung.apk";
    /**
     * The constructor appends the install channel to this link, and getInstance runs the
     * constructor only once, so the suffix is added once per process.
     */
    public static String CML_CHANNEL_LIVE_WALLPAPER
              = "https://play.google.com/store/apps/details?id="
              + ApplyWallPaperHelper.CM_LAUNCHER_PACKAGE_NAME + "&referrer=" + "utm_source%";

    /**
     * An installed versionCode of 31099 gives NeedUpdate, while 31100 or higher gives CanApply.
     */
    public static final int SUPPORT_MIN_LAUNCHER_VERSION_CODE = 31100;
    public static final String CM_LAUNCHER_PACKAGE_NAME = "com.telbenex.launcher";

    /**
     * reportLaunch sets this to true, so only the first launch is reported with action "1".
     */
    private static final String PREF_LAUNCHED = "pref_launched";
    /**
     * launchMarket compares the app channel with these two values to choose the download URL.
     */
    private static final String APK_FROM_CHANNEL_OPERA = "ibd_apk_opera";
    private static final String APK_FROM_CHANNEL_SAMSUNG = "ibd_apk_samsung";

    private Activity mContext;
    private boolean isFromCmlTheme;
    private LauncherFrom mLauncherFrom;

    /**
     * verifyCMLauncherInstalled overwrites this during initialize, so the CanApply default holds
     * only before the first initialize.
     */
    private LauncherStatus mLauncherStatus = LauncherStatus.CanApply;

    private ThemeUtils.DownloadProgressListener mDownLoadListener;
    private DownloadCMTRunnable mCmtDownloadRunnable;

    private static ApplyWallPaperHelper sApplyWallPaperHelper;
    public boolean isRotationControllerShowed = false;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so state set
     * by initialize is shared by every caller.
     */
    public static ApplyWallPaperHelper getInstance() {
        if (sApplyWallPaperHelper == null) {
            sApplyWallPaperHelper = new ApplyWallPaperHelper();
        }
        return sApplyWallPaperHelper;
    }

    private ApplyWallPaperHelper() {
        CML_CHANNEL_LIVE_WALLPAPER += AppEnvUtils.getCmlInstallChannel();
    }

    /**
     * The status must be refreshed before reportLaunch, because reportLaunch reports the status it
     * is given.
     */
    public void initialize(Activity context, boolean isCmlTheme, LauncherFrom launcherFrom,
            ThemeUtils.DownloadProgressListener downLoadListener) {
        mContext = context;
        isFromCmlTheme = isCmlTheme;
        mLauncherFrom = launcherFrom;
        mDownLoadListener = downLoadListener;
        verifyCMLauncherInstalled();

        reportLaunch(mLauncherStatus);
    }

    /**
     * The flag is read before it is written, so "launched" is false only on the very first call
     * for this app's default preferences.
     */
    private void reportLaunch(LauncherStatus launcherStatus) {
        boolean launched = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(PREF_LAUNCHED, false);
        if (!launched) {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putBoolean(PREF_LAUNCHED, true).apply();
        }
        String value_claucherInstalledState;
        // Every LauncherStatus value has a branch here, so the exception is reached only if the
        // enum gains a value.
        if (launcherStatus == LauncherStatus.UnInstall) {
            value_claucherInstalledState = "0"; // 0没有安装，1安装，2版本不合适
        } else if (launcherStatus == LauncherStatus.CanApply) {
            value_claucherInstalledState = "1";
        } else if (launcherStatus == LauncherStatus.NeedUpdate) {
            value_claucherInstalledState = "2";
        } else {
            throw new IllegalStateException("LauncherStatus error!");
        }

        String value_inLet;
        // reportClick uses the same mapping: "1" for the theme entry and "2" for any other entry.
        if (isFromCmlTheme) {
            value_inLet = "1";
        } else {
            value_inLet = "2";
        }
        UserBehaviorManagerNew.onClick(true, "beautify_theme_open",
                "action", launched ? "2" : "1", // 1第一次，2：第n次
                "inlet", value_inLet,
                "cmlinstalled", value_claucherInstalledState, // 0没有安装，1安装，2版本不合适
                "lockerinstalled", "9",
                "context", "1");
    }

    public boolean isCanApply() {
        return LauncherStatus.CanApply == mLauncherStatus;
    }

    /**
     * NeedUpdate also counts as installed; only UnInstall returns false.
     */
    public boolean isLauncherInstalled() {
        return mLauncherStatus != LauncherStatus.UnInstall;
    }

    /**
     * Every outcome except an early null manager is stored in mLauncherStatus, so isCanApply,
     * isLauncherInstalled and startApply see the latest check.
     */
    public LauncherStatus verifyCMLauncherInstalled() {
        LauncherStatus status = LauncherStatus.UnInstall;
        PackageManager manager = mContext.getPackageManager();
        if (manager == null) {
            return status;
        }

        PackageInfo cmLauncherInfo = null;
        // Any exception, such as the package not being found, leaves cmLauncherInfo null, and the
        // status stays UnInstall.
        try {
            cmLauncherInfo = manager.getPackageInfo(CM_LAUNCHER_PACKAGE_NAME, 0);
        } catch (Exception e) {

        }

        if (cmLauncherInfo != null) {
            if (cmLauncherInfo.versionCode < SUPPORT_MIN_LAUNCHER_VERSION_CODE) {
                status = LauncherStatus.NeedUpdate;
            } else {
                status = LauncherStatus.CanApply;
            }
        }
        mLauncherStatus = status;
        return mLauncherStatus;
    }

    public void startApply() {
        getInstance().isRotationControllerShowed = true;

        // A usable launcher reports click "2" and opens the wallpaper screen. Otherwise the store
        // flow opens with true when the launcher is missing and false when it is outdated, and
        // click "8" is reported.
        if (mLauncherStatus == LauncherStatus.CanApply) {
            reportClick(true);
            setLiveWallpaper();
        } else {
            boolean unInstalledFlag = mLauncherStatus == LauncherStatus.UnInstall;
            launchMarket(mContext.getApplicationContext(),
                    ApplyWallPaperHelper.CML_CHANNEL_LIVE_WALLPAPER, unInstalledFlag);
            reportClick(false);
        }
    }

    private void reportClick(boolean canApply) {
        String value_inLet;
        if (isFromCmlTheme) {
            value_inLet = "1";
        } else {
            value_inLet = "2";
        }
        UserBehaviorManagerNew.onClick(false, "beautify_theme_detail", "click",
                canApply ? "2" : "8", "inlet", value_inLet, "context", "1");
    }

    /**
     * Both requests use request code 0, so the Activity gets the result through onActivityResult
     * with code 0 whichever screen opened.
     */
    public void setLiveWallpaper() {
        try {
            Intent setLwpIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            setLwpIntent.putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(mContext, CMLiveWallpaperService.class));
            mContext.startActivityForResult(setLwpIntent, 0);
        } catch (android.content.ActivityNotFoundException e) {
            // Start Activity to open live wallpaper appliciation, and choose something
            try {
                // This fallback opens the generic chooser, where the user picks the wallpaper by
                // hand; the toast appears only if neither screen exists.
                Intent setLwpIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                mContext.startActivityForResult(setLwpIntent, 0);
            } catch (android.content.ActivityNotFoundException e1) {
                Toast.makeText(MainApplication.getAppContext(),
                        R.string.theme_current_no_set_wallpaper, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The gp flag only changes the event code: "8" when the launcher is missing and "6" when it is
     * outdated.
     */
    private boolean launchMarket(Context context, String url, boolean gp) {
        if (context == null || url == null) {
            return false;
        }

        Uri marketUri = Uri.parse(url);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
        // Restricting the intent to the store package keeps the link out of a browser; if the
        // store is absent, startActivity throws and the download path runs.
        marketIntent.setPackage("com.android.vending");
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(marketIntent);
            UserBehaviorManagerNew.onClick(false, "beautify_theme_detail", "click",
                    gp ? "8" : "6", "inlet", "2", "context", "1");
        } catch (Exception e) {
            // An uninitialized channel gives null, which matches neither constant and falls
            // through to the generic download URL.
            String channel = AppChannel.alreadyInitChannel() ? AppChannel.getChannel(context)
                    : null;
            String cml_url;
            if (APK_FROM_CHANNEL_OPERA.equals(channel)) {
                cml_url = CML_DOWNLOAD_URL_OPERA;
            } else if (APK_FROM_CHANNEL_SAMSUNG.equals(channel)) {
                cml_url = CML_DOWNLOAD_URL_SAMSUNG;
            } else {
                cml_url = CML_DOWNLOAD_URL_OTHERS;
            }
            // An APK already in the download folder is installed at once, and this method returns
            // the install result instead of starting a new download.
            if (AppDir.isCMLApkDownloaded(mContext, AppDir.getApkDirName())) {
                return ThemeUtils.installCMLApk(mContext);
            } else {
                startDownloadCML(cml_url);
                UserBehaviorManagerNew.onClick(false, "beautify_theme_detail", "click",
                        "10", "inlet", "2", "context", "1");
            }
        }
        return true;
    }

    /**
     * Any activity that can view the URI may open it; the method returns false only when none is
     * found.
     */
    private boolean launchBrowserForAppDetailsUrl(Context context, String uri) {
        boolean success = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            success = true;
        } catch (android.content.ActivityNotFoundException ex) {
            success = false;
        }
        return success;
    }

    public void startDownloadCML(String cml_url) {
        // Stopping the old runnable first cancels its listener and keeps it from starting a
        // download that has not begun yet, so only the newest runnable stays unstopped.
        if (mCmtDownloadRunnable != null) {
            mCmtDownloadRunnable.stop();
        }
        mCmtDownloadRunnable = new DownloadCMTRunnable(mContext, cml_url, mDownLoadListener);
        Thread t = new Thread(mCmtDownloadRunnable);
        t.start();
    }

    public void onDownLoadEnd(Context context) {
        // 对下载下来的进行处理
        File dir = AppDir.getCMLauncherRootDir(
                context.getApplicationContext(), AppDir.getApkDirName());
        // The download is written under the temporary name and renamed to the final APK name here,
        // before installation reads it.
        File tempApk = new File(dir, AppDir.getDownloadingApkFileName());
        File apk = new File(dir, AppDir.getApkFileName());
        if (tempApk != null) {
            tempApk.renameTo(apk);
        }

        // 删除除最后一次文件外的所有文件
        File[] files = dir.listFiles();
        if (files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                // Files are matched by name only, so every entry other than the final APK file,
                // including older downloads, is deleted.
                if (!apk.getName().equals(files[i].getName())) {
                    files[i].delete();
                }
            }
        }
        // 下载结束后直接启动安装界面
        ThemeUtils.installCMLApk(context.getApplicationContext());
    }

    /**
     * The singleton outlives this call, so initialize must run again before any method that uses
     * mContext.
     */
    public void unInitialize() {
        if (mCmtDownloadRunnable != null) {
            mCmtDownloadRunnable.stop();
        }

        mContext = null;
    }

    /**
     * Opens the launcher package's home activity and copies any extras from the bundle; a failure
     * to start it is silently ignored.
     */
    public static void startCML(Context context, Bundle bundle) {
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_HOME);
        if (bundle != null) {
            localIntent.putExtras(bundle);
        }
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            localIntent.setPackage(CM_LAUNCHER_PACKAGE_NAME);
            context.startActivity(localIntent);
        } catch (Exception e) {

        }
    }

    /**
     * For example, configPath "a/b.xml" gives {"PACKAGE_NAME":<this app's
     * package>,"CONFIG_XML_PATH":"a/b.xml"}. A null configPath removes that key under org.json
     * rules.
     */
    public String getApplyParams(String configPath) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("PACKAGE_NAME", mContext.getPackageName());
            jObject.put("CONFIG_XML_PATH", configPath);
        } catch (JSONException e) {

        }
        return jObject.toString();
    }

    /**
     * reportLaunch sends these as "0" for UnInstall, "2" for NeedUpdate and "1" for CanApply.
     */
    public enum LauncherStatus {
        UnInstall,NeedUpdate,CanApply
    }

    private static class DownloadCMTRunnable implements Runnable {
        /**
         * Holding the context softly means a download thread that has not yet run does not keep
         * the Activity in memory.
         */
        private final SoftReference mSoftReference;
        private String mCml_url;

        private boolean stoped = false;
        private ThemeUtils.DownloadProgressListener cmlDownloadListener;

        DownloadCMTRunnable(Context context, String cml_url,
                ThemeUtils.DownloadProgressListener downLoadListener) {
            mSoftReference = new SoftReference(context);
            mCml_url = cml_url;
            cmlDownloadListener = downLoadListener;
        }

        /**
         * Calls onDownloadCancel on every call, including after run has already returned, and then
         * marks the runnable stopped.
         */
        public void stop() {
            // 立即结束掉正在进行中的下载
            cmlDownloadListener.onDownloadCancel();
            stoped = true;
        }

        @Override
        public void run() {
            Context con = (Context) mSoftReference.get();
            // If the context has already been collected, or the download was stopped before it
            // began, no download starts.
            if (con != null && !stoped) {
                ThemeUtils.downloadCML(con.getApplicationContext(), mCml_url, cmlDownloadListener);
            }
            // Set after the download call returns, so a later stop only notifies the listener of a
            // cancel.
            stoped = true;
        }
    }

}
