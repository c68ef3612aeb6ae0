package com.lanvevex.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.shares.net.shares.CfgFileReader;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Developer overrides. readConfig copies the JSON object of the cfg file named after the package
 * (CfgFileReader: gamelab/cfg/&lt;package&gt;.cfg on external storage) into the "GamiplayDebugConfig"
 * preferences, which then hold exactly the file's values; getDebugConfig reads one of them.
 */
public final class GamiDebugConfig {

	private static final String PREFS_NAME = "GamiplayDebugConfig";

	public static void readConfig(Context context) {
		JSONObject json = CfgFileReader.loadConfig(context.getPackageName());
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		if (json != null) {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				editor.putString(key, json.optString(key));
			}
		}
		editor.commit();
	}

	/** The stored value, or def when the key is absent. */
	public static String getDebugConfig(Context context, String key, String def) {
		return PrefsUtil.getStringPref(context, PREFS_NAME, key, def);
	}
}
