package com.lanvevex.common.device;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe JSON reads: the default is returned when the key is missing, null or of a wrong type.
 */
public final class JsonUtil {

	public static String getString(JSONObject json, String key, String def) {
		if (json == null || json.isNull(key)) {
			return def;
		}
		return json.optString(key, def);
	}

	public static int getInt(JSONObject json, String key, int def) {
		return json == null ? def : json.optInt(key, def);
	}

	public static long getLong(JSONObject json, String key, long def) {
		return json == null ? def : json.optLong(key, def);
	}

	public static boolean optBoolean(JSONObject json, String key, boolean def) {
		return json == null ? def : json.optBoolean(key, def);
	}

	/** null when the key holds no array. */
	public static String[] getStringArray(JSONObject json, String key) {
		JSONArray array = json == null ? null : json.optJSONArray(key);
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.optString(i);
		}
		return result;
	}
}
