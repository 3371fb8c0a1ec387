/*
 * Supplies the kinfoc reporting base class with this app's environment. Stored settings go through
 * the ServiceConfigManager singleton, obtained with the application context from MainApplication.
 * These include report times, SSL failures, version code, public data and report interval. Device
 * facts come from Commons, DimenUtils, AppEnvUtils, SysUtils and SuExec, and the native library
 * hooks name the kcmutil library. Hooks that are not supported here return fixed values: false, 0
 * or empty strings.
 */
package com.cm.depends;

import android.app.Application;
import android.content.Context;

import com.cm.kinfoc.base.InfocCommonBase;
import com.telbenex.base.util.CommonUtils;
import com.telbenex.base.util.MD5Util;
import com.telbenex.base.util.SysUtils;
import com.telbenex.launcher.cmbase.utils.AppEnvUtils;
import com.telbenex.launcher.cmbase.utils.SuExec;
import com.telbenex.launcher.theme.MainApplication;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

public class CMInfocCommon extends InfocCommonBase {

	/**
	 * Answers true on every call, whatever process the class runs in.
	 */
	@Override
	public boolean isServiceProcess() {
		return true;
	}

	@Override
	public Application getApplication() {
		return MainApplication.getApp();
	}

	@Override
	public boolean getSSLException() {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).getSSLException();
	}

	@Override
	public void setSSLException(boolean bException) {
		Context context = MainApplication.getAppContext();
		ServiceConfigManager.getInstanse(context).setSSLException(bException);
	}

	@Override
	public long getLastBatchReportTime() {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).getLastBatchReportTime();
	}

	@Override
	public void setLastBatchReportTime(long time) {
		Context context = MainApplication.getAppContext();
		ServiceConfigManager.getInstanse(context).setLastBatchReportTime(time);
	}

	@Override
	public File getFilesDir() {
		Context context = MainApplication.getAppContext();
		// The files directory is resolved by FileUtils from the application context.
		return FileUtils.getFilesDir(context);
	}

	@Override
	public String getFileMD5(File file) {
		return MD5Util.getFileMD5String(file);
	}

	@Override
	public String getStreamMD5(InputStream in) {
		return MD5Util.getStreamMD5(in);
	}

	/**
	 * Loading is handed to KcmutilSoLoader with the flag passed through unchanged.
	 */
	@Override
	public boolean doLoad(boolean u) {
		return KcmutilSoLoader.doLoad(u);
	}

	@Override
	public String getLibName() {
		return "kcmutil";
	}

	@Override
	public String getOwnCopySoPath() {
		// A new LibLoadUtils is built on each call, for the same library name that getLibName
		// returns.
		LibLoadUtils libLoad = new LibLoadUtils("kcmutil");
		return libLoad.GetOwnCopySoPath();
	}

	@Override
	public String getSystemCopySoPath() {
		LibLoadUtils libLoad = new LibLoadUtils("kcmutil");
		return libLoad.GetSystemCopySoPath();
	}

	@Override
	public boolean isAllowedReportInfo() {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).isAllowedReportInfo();
	}

	@Override
	public long getFirstInstallTime() {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).getFirstInstallTime();
	}

	@Override
	public void setInfocPublicData(String secName, String infocPublicData) {
		Context context = MainApplication.getAppContext();
		ServiceConfigManager.getInstanse(context).setInfocPublicData(secName, infocPublicData);
	}

	@Override
	public String getInfocPublicData(String secName) {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).getInfocPublicData(secName);
	}

	/**
	 * Returns the version code last stored through setVersionCode, which is kept in
	 * ServiceConfigManager.
	 */
	@Override
	public int getVersionCodeOld() {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).getVersionCode();
	}

	@Override
	public void setVersionCode(int versionCode) {
		Context context = MainApplication.getAppContext();
		ServiceConfigManager.getInstanse(context).setVersionCode(versionCode);
	}

	@Override
	public long getLastReportActiveTime(String actName) {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).getLastReportActiveTime(actName);
	}

	@Override
	public void setLastReportActiveTime(String actName, long time) {
		Context context = MainApplication.getAppContext();
		ServiceConfigManager.getInstanse(context).setLastReportActiveTime(actName, time);
	}

	/**
	 * Does nothing, so no batch report is requested from here.
	 */
	@Override
	public void ipcRequestBatchReport() {}

	/**
	 * Returns false without looking at any file.
	 */
	@Override
	public boolean checkInfocFile() {
		return false;
	}

	@Override
	public void setSoFailedCrashReported(boolean bReported) {
		Context context = MainApplication.getAppContext();
		ServiceConfigManager.getInstanse(context).setSoFailedCrashReported(bReported);
	}

	@Override
	public boolean getSoFailedCrashReported() {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).getSoFailedCrashReported();
	}

	@Override
	public boolean isDebug() {
		return false;
	}

	/**
	 * Draws from Commons' lock-guarded shared generator; the int overloads further down use
	 * Commons' other, lazily created generator.
	 */
	@Override
	public double random() {
		return Commons.random();
	}

	@Override
	public int getCampaignTrackingTimeSeconds() {
		return Commons.getCampaignTrackingTimeSeconds();
	}

	@Override
	public boolean beInstalledInSystem(Context context) {
		return Commons.beInstalledInSystem(context);
	}

	@Override
	public int getCompeteProductMask(Context ctx) {
		return Commons.getCompeteProductMask(ctx);
	}

	@Override
	public int getDataVersionInt() {
		return Commons.getDataVersionInt();
	}

	@Override
	public String getCMIDString() {
		return Commons.getCMIDString();
	}

	@Override
	public boolean isGPAvailable() {
		Context context = MainApplication.getAppContext();
		// Uses the application context rather than any context from a caller.
		return Commons.isGPAvailable(context);
	}

	@Override
	public boolean hasShortcut(String shortcutLabel, String shortcutIntent) {
		return false;
	}

	@Override
	public String getChannelId2String() {
		// Both channel strings are read from AppEnvUtils with the application context.
		return AppEnvUtils.getChannel2(MainApplication.getAppContext());
	}

	@Override
	public String getChannelIdString() {
		return AppEnvUtils.getChannel(MainApplication.getAppContext());
	}

	@Override
	public boolean dump(String text, File file, boolean bFlag) {
		return false;
	}

	@Override
	public int random(int max) {
		return Commons.random(max);
	}

	@Override
	public int random(int min, int max) {
		return Commons.random(min, max);
	}

	/**
	 * Root state comes from the SuExec singleton.
	 */
	@Override
	public boolean isMobileRoot() {
		return SuExec.getInstance().isMobileRoot();
	}

	@Override
	public String getAndroidID() {
		return AppEnvUtils.GetAndroidID();
	}

	/**
	 * brand, model and SERIAL all answer with empty strings, and getProductId and getActType
	 * answer with 0.
	 */
	@Override
	public String brand() {
		return "";
	}

	@Override
	public String model() {
		return "";
	}

	@Override
	public int getSDKLevel() {
		return Commons.GetSDKLevel();
	}

	@Override
	public int getProductId() {
		return 0;
	}

	@Override
	public String SERIAL() {
		return "";
	}

	@Override
	public String getCurrentLauncherName(boolean bFlag) {
		return "";
	}

	@Override
	public boolean isSupportedLauncher(String launcherName) {
		return false;
	}

	@Override
	public String acquireMainActivityClassPath() {
		return "";
	}

	@Override
	public int getActType() {
		return 0;
	}

	/**
	 * Compares the year, month and day of the timestamp with the current date in the default time
	 * zone; time is never null here, so only the date fields decide.
	 */
	private static boolean isToday(long sdate) {
		boolean b = false;
		final Date time = new Date(sdate);
        final Date today = new Date();
        if (time != null && time.getYear() == today.getYear()
                && time.getMonth() == today.getMonth()
                && time.getDate() == today.getDate()) {
                b = true;
        }
        return b;
	}
	
	@Override
	public boolean isTodayFirstReport() {
		Context context = MainApplication.getAppContext();
		// The default of 0 is the epoch, which is never today, so the very first call counts as a
		// first report.
		long t = ServiceConfigManager.getInstanse(context).getLongValue("isTodayFirstReport__", 0L);
		boolean isFirst ;
		// Example: a stored time of yesterday at 23:59 and a current time of today at 00:01 fall
		// on different days, so isFirst is true.
		if(!isToday(t)){
			isFirst = true;
		} else {
			isFirst = false;
		}

		// Saving the current time makes later calls on the same day return false, so this method
		// both checks and marks the day; calling it only to look uses up the day's first report.
		if (isFirst) {
			ServiceConfigManager.getInstanse(context)
					.setLongValue("isTodayFirstReport__",
							System.currentTimeMillis());
		}
		return isFirst;
	}

	@Override
	public double getDiagonalInch() {
		return DimenUtils.getDiagonalInch();
	}

	@Override
	public int getWindowWidth() {
		return DimenUtils.getWindowWidth();
	}

	@Override
	public int getWindowHeight() {
		return DimenUtils.getWindowHeight();
	}

	@Override
	public boolean isPreInstallRom() {
		return false;
	}

	@Override
	public String getCoreNumStr() {
		return AppEnvUtils.getNumCoresStr();
	}

	@Override
	public String getMem() {
		// Physical memory arrives in KB and is divided by 1024 with integer division: 3,000,000 KB
		// gives 2929.
		return String.valueOf(SysUtils.amountOfPhysicalMemoryKB() / 1024);
	}

	@Override
	public int getDensityDpi() {
		Context context = MainApplication.getAppContext();
		return CommonUtils.getDensityDpi(context);
	}

	@Override
	public int getReportInterval() {
		Context context = MainApplication.getAppContext();
		return ServiceConfigManager.getInstanse(context).getReportInterval();
	}

	@Override
	public void setReportInterval(int reportInterval) {
		Context context = MainApplication.getAppContext();
		ServiceConfigManager.getInstanse(context).setReportInterval(
				reportInterval);
	}

}
