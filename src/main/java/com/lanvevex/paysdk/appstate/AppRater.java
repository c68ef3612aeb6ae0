/*
 * Decides on each call whether to show a rate-this-app dialog, and keeps its counters in the
 * "apprater" shared preferences. showRatePromptIfNeeded is meant to run once per launch: it bumps
 * a launch counter, records the first-launch time, and shows the dialog once both a launch
 * threshold and a day threshold are met. The button listeners write back through the same captured
 * editor, so later calls stop prompting, restart the wait with the remind-later thresholds, or
 * stop for good.
 */
package com.lanvevex.paysdk.appstate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.lanvevex.common.device.MarketUtil;
import com.lanvevex.paysdk.config.GamiConfig;

import java.util.Locale;
import java.util.Map;

public final class AppRater {

	/**
	 * When true, only the rate and later buttons are added and the no-thanks choice is left out.
	 */
	private static boolean hideNoThanksButton = true;
	/** Reset the rating state when the app version name changes **/
	private static boolean trackVersionName = false;
	/** Reset the rating state when the app version code changes **/
	private static boolean trackVersionCode = false;
	private static Dialog rateDialog = null;
	/**
	 * Chooses holo dark over holo light, but only when useThemedDialog is set and the device runs
	 * API 11 or later.
	 */
	private static boolean useDarkTheme = false;
	private static boolean useThemedDialog = false;

	/**
	 * baseDays and baseCount are the thresholds for a first prompt. After the user picks later,
	 * they are replaced by the remind-later values from GamiConfig.
	 */
	public static void showRatePromptIfNeeded(final Context context, int baseDays, int baseCount) {
		boolean remindMeLater = false;
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		final SharedPreferences.Editor editor = prefs.edit();

		AppInfo info = AppInfo.fromContext(context);
		// Track app version name, if changed, reset rating note
		if (trackVersionName) {
			// The "none" default makes the first tracked call see a change, store the version and
			// start a fresh cycle; -1 plays the same role for the version code below.
			if (!info.getVersionName().equals(prefs.getString("app_version_name", "none"))) {
				editor.putString("app_version_name", info.getVersionName());
				resetRatePrompt(context);
				commitEditor(editor);
			}
		}
		// Track app version number, if changed, reset rating note
		if (trackVersionCode) {
			if (info.getVersionCode() != prefs.getInt("app_version_code", -1)) {
				editor.putInt("app_version_code", info.getVersionCode());
				resetRatePrompt(context);
				commitEditor(editor);
			}
		}

		if (!prefs.getBoolean("dontshowagain", false)) {
			if (prefs.getBoolean("remindmelater", false)) {
				remindMeLater = true;
			}
			Long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
			// The counter grows on every call that gets past the dontshowagain check, so the first
			// launch counts as 1.
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			// If first launch required date not set, set it now
			if (date_firstlaunch == 0) {
				date_firstlaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstlaunch);
			}

			if (remindMeLater) {
				baseDays = GamiConfig.getDaysUntilPromptForRemindLater(context);
				baseCount = GamiConfig.getLaunchesUntilPromptForRemindLater(context);
			}

			// Show alert if launch count and first launch date are satisfied
			if (launch_count >= baseCount) {
				// The 24L forces long arithmetic, because 30 days is 2,592,000,000 ms, which is
				// beyond the int maximum of 2,147,483,647. Example: with first launch at T,
				// baseDays 3 and baseCount 5, the prompt appears from the fifth counted launch
				// once now is at least T + 259,200,000.
				if (System.currentTimeMillis() >= date_firstlaunch + (baseDays * 24L * 60 * 60 * 1000)) {
					Map lookupTable = getStringParams();
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && useThemedDialog) {
						builder = new AlertDialog.Builder(context, useDarkTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
					} else {
						builder = new AlertDialog.Builder(context);
					}
					AppInfo appInfo = AppInfo.fromContext(context);
					// Each string is formatted with the app label; a string without %s simply
					// ignores it.
					builder.setTitle(String.format((String) lookupTable.get("dialog_title"), appInfo.getAppName()));
					builder.setMessage(String.format((String) lookupTable.get("rate_message"), appInfo.getAppName()));
					builder.setPositiveButton((CharSequence) lookupTable.get("rate"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The installer stored under market_who_install_me, or null, is passed
							// to MarketUtil. If no market activity is found, only an error is
							// logged.
							try {
								// Open the market the app was installed from, if one was recorded
								MarketUtil.openMarket(context, context.getPackageName(),
										context != null
										? context.getSharedPreferences("apprater", 0).getString("market_who_install_me", null) : null,
										true);
							} catch (ActivityNotFoundException anfe) {
								Log.e(AppRater.class.getSimpleName(), "Market Intent not found");
							}

							if (editor != null) {
								// Rating ends prompting for good, unless version tracking later
								// resets it.
								editor.putBoolean("dontshowagain", true);
								commitEditor(editor);
							}

							dialog.dismiss();
						}
					});
					builder.setNeutralButton((CharSequence) lookupTable.get("later"), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (editor != null) {
								// Later restarts both the day count and the launch count from now,
								// and switches the next check to the remind-later thresholds.
								Long date_firstlaunch = System.currentTimeMillis();
								editor.putLong("date_firstlaunch", date_firstlaunch);
								editor.putLong("launch_count", 0);
								editor.putBoolean("remindmelater", true);
								editor.putBoolean("dontshowagain", false);
								commitEditor(editor);
							}
							dialog.dismiss();
						}
					});
					if (!hideNoThanksButton) {
						builder.setNegativeButton((CharSequence) lookupTable.get("no_thanks"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (editor != null) {
									// No thanks stops prompting and also clears the remind-later
									// flag and the counters.
									editor.putBoolean("dontshowagain", true);
									editor.putBoolean("remindmelater", false);
									Long date_firstlaunch = System.currentTimeMillis();
									editor.putLong("date_firstlaunch", date_firstlaunch);
									editor.putLong("launch_count", 0);
									commitEditor(editor);
								}
								dialog.dismiss();
							}
						});
					}
					rateDialog = new Dialog(context);
					rateDialog = builder.create();
					// Before API 23, or when overlay permission is granted, the window becomes a
					// system overlay (TYPE_APPLICATION_OVERLAY from API 26) so it can appear from
					// a non-Activity context. Otherwise the dialog is shown only when the context
					// is an Activity.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
						rateDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
								? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
								: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						rateDialog.show();
					} else if (context instanceof Activity) {
						rateDialog.show();
					}
				}
			}
			// Persist the updated launch count and first launch date
			commitEditor(editor);
		}
	}

	/**
	 * Starts a new cycle in its own editor: it clears both flags, zeroes the launch count and sets
	 * the first-launch time to now.
	 */
	private static void resetRatePrompt(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("dontshowagain", false);
		editor.putBoolean("remindmelater", false);
		editor.putLong("launch_count", 0);
		Long date_firstlaunch = System.currentTimeMillis();
		editor.putLong("date_firstlaunch", date_firstlaunch);
		commitEditor(editor);
	}
	
	@SuppressLint("NewApi")
	private static void commitEditor(SharedPreferences.Editor editor) {
		// apply writes to disk in the background but exists only from API 9; older devices fall
		// back to the blocking commit.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	/**
	 * Picks prompt strings by the default locale. Language zh with country CN gets one set, any
	 * other zh country gets a second set, and every other language gets the English set.
	 */
	private static Map getStringParams() {
		LookupTable lTable = null;
		String language = Locale.getDefault().getLanguage();
		lTable = new LookupTable(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
		if (lTable.key.equals("zh")) {
			if (lTable.value.equals("CN")) {
				lTable.params.put("dialog_title", "支持 %s");
				lTable.params.put("rate_message", "如果您觉得我们游戏不错，请花片刻时间到市场给我们一个5星好评！感谢您的支持！");
				lTable.params.put("rate", "5星好评");
				lTable.params.put("later", "稍后提醒我");
				lTable.params.put("no_thanks", "不够好用");
			} else {
				lTable.params.put("dialog_title", "支持 %s");
				lTable.params.put("rate_message", "如果您覺得我們App不錯，請花片刻時間到市場給我們一個5星好評！感謝你的支持！");
				lTable.params.put("rate", "5星好評");
				lTable.params.put("later", "稍後提醒我");
				lTable.params.put("no_thanks", "不夠好用");
			}
		} else {
			lTable.params.put("dialog_title", "Rate %s");
			lTable.params.put("rate_message", "If you enjoy using this app, please take a moment to rate it. Thanks for your support!");
			lTable.params.put("rate", "Rate Now");
			lTable.params.put("later", "Later");
			lTable.params.put("no_thanks", "thanks");
		}
		return lTable.params;
	}

}
