package com.lanvevex.common.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * Opens a package's store page (market://details), in the given store app when it is installed.
 */
public final class MarketUtil {

	/** The last argument is passed by the callers but changes nothing here. */
	public static void openMarket(Context context, String packageName, String marketPackage, boolean flag) {
		Intent intent = marketIntent(packageName);
		if (marketPackage != null && PackageUtil.isPackageInstalled(context, marketPackage)) {
			intent.setPackage(marketPackage);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The installed apps that can show the store page. */
	public static List getMarketApps(Context context, String packageName) {
		return context.getPackageManager().queryIntentActivities(marketIntent(packageName), 0);
	}

	private static Intent marketIntent(String packageName) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}
}
