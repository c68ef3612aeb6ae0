/*
 * Wraps PackageManager queries for this app and for others: version code, install checks, and
 * metadata read from an APK archive. It also builds or starts a view intent that installs an APK
 * from a file path. isUpdateAvailable combines them: it compares the installed and archive version
 * codes, then the MD5 of the installed source APK against the downloaded file. Many methods return
 * -1, false or null instead of throwing.
 */
package com.lanvevex.common.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanvevex.common.util.LogUtil;

import java.io.File;

public final class PackageUtil {

	/**
	 * -1 when the context or manager is null, no info comes back, or the package name is unknown.
	 */
	public static int getVersionCode(Context context) {
		try {
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					PackageInfo packageInfo = pm.getPackageInfo(
							context.getPackageName(), 0);
					if (packageInfo != null) {
						return packageInfo.versionCode;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return -1;
	}
	
	/**
	 * Any failure, including a null context or an uninstalled package, yields false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName){
		try {
			return packageName == null ? false : context.getPackageManager()
					.getPackageInfo(packageName, 0) != null;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * 
	 * 是否有可用更新
	 */
	public static boolean isUpdateAvailable(Context context, String packageName, String currentFilePath) {
		boolean updateAvailable = false;
		PackageInfo pi = getInstalledPackageInfo(context, packageName);
		PackageInfo currentPi = getArchiveInfo(context, currentFilePath);

		// The archive's version must be at least the installed one, and the file contents must
		// differ. Example: installed 5, archive 5, different hashes gives true. Archive 4 gives
		// false without hashing.
		if (pi != null && currentPi != null
				&& pi.versionCode <= currentPi.versionCode) {

			String installedHash, downloadedHash;
			try {
				installedHash = HashUtil.getFileMd5(new File(pi.applicationInfo.sourceDir));
				downloadedHash = HashUtil.getFileMd5(new File(currentFilePath));
				// A null installed hash against a non-null downloaded hash counts as different. A
				// null downloaded hash never counts as an update.
				if ((downloadedHash != null && !downloadedHash.equals(installedHash))) {
					updateAvailable = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return updateAvailable;
	}
	

	public static Intent getInstallIntent(String filepath) {
		try {
			return filepath == null ? null : buildInstallIntent("file://" + filepath);
		} catch (Throwable e) {
			return null;
		}
	}

	

	private static Intent buildInstallIntent(String uri){
		try {
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(uri), "application/vnd.android.package-archive");
				// NEW_TASK lets the intent be started from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * Null for a null path, or when the archive cannot be read or parsed.
	 */
	public static PackageInfo getArchiveInfo(Context context, String filePath) {
		try {
			return filePath == null ? null : 
				context.getPackageManager().getPackageArchiveInfo(filePath,
						PackageManager.GET_ACTIVITIES);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void installApk(Context context, String filePath){
		try{
			if (filePath != null) {
				Intent	intent = buildInstallIntent("file://" + filePath);
				if(intent != null){
					context.startActivity(intent);
				}
			}
		}
		catch(Throwable e){
			LogUtil.e(e);
		}
	}

	@SuppressLint("NewApi")
	public static boolean isUnknownSourcesEnabled(Context context) {
		// The setting is read from a different table depending on API level: System below 3,
		// Secure below 17, Global from 17. A missing value reads as 0, which gives false.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE) {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
		}

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
		}

		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.INSTALL_NON_MARKET_APPS, 0) == 1;
	}
	
	/**
	 * 获取app安装信息
	 */
	public static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
		try{
			if (packageName == null) {
				return null;
			}
			// First tries an alternate PackageManager obtained by reflection from a class loaded
			// by name. Any exception there, including the class being absent, falls back to the
			// context's own manager.
			PackageManager pm2 = null;
			try{
				Class<?> virtualCoreClass = Class.forName("com.lody.virtual.client.core.VirtualCore");
				Object virtualCore = virtualCoreClass.getMethod("getCore").invoke(null);
				pm2 = (PackageManager) virtualCoreClass.getMethod("getUnHookPackageManager").invoke(virtualCore);
			}catch(Exception e){
				PackageManager pm3 = context.getPackageManager();
				if(pm3 == null){
					return null;
				}
				pm2 = pm3;
			}
			// An unknown package throws NameNotFoundException, which the outer catch turns into
			// null.
			return pm2.getPackageInfo(packageName, 0);
		} catch (Throwable t) {
			return null;
		}
	}

}
