package com.lanvevex.common.device;

import android.content.Context;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a named list of request headers (as a JSON object of name to value) in the
 * "HeaderCache" preferences, for components that send requests later.
 */
public final class HeaderCache {

	public static void save(Context context, String name, List headers) {
		JSONObject json = new JSONObject();
		try {
			for (Object header : headers) {
				json.put(((Header) header).getName(), ((Header) header).getValue());
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		PrefsUtil.setStringPref(context, "HeaderCache", name, json.toString());
	}
}
