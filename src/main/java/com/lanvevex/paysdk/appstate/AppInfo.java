/*
 * Reads the running app's label, version code and version name from the PackageManager and stores
 * them in an immutable holder. The constructor is private, so fromContext is the only way to build
 * one.
 */
package com.lanvevex.paysdk.appstate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo 
{
	private String appName;
	private int versionCode;
	private String versionName;

	private AppInfo() 
	{

	}

	public static AppInfo fromContext(Context context) 
	{
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo ai = null;
		PackageInfo pi = null;
		try {
			// Both lookups use the package name from the context's own ApplicationInfo, so they
			// describe the calling app itself.
			ai = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
			pi = packageManager.getPackageInfo(context.getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException ignored) {}

		AppInfo ret = new AppInfo();
		ret.appName = packageManager.getApplicationLabel(ai).toString();
		ret.versionCode = pi.versionCode;
		ret.versionName = pi.versionName;
		return ret;
	}

	public final String getAppName() 
	{
		return appName;
	}

	public final int getVersionCode() 
	{
		return versionCode;
	}

	public final String getVersionName() 
	{
		return versionName;
	}
}
