package com.lanvevex.shares.net.shares.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pushed share item. flag bits: 1 download an apk, 2 web page, 4 install, 8 guide page.
 */
public class ShareItem {
	private String id;
	private int flag;
	private String packageName;
	private String uri;
	private String url;

	/**
	 * False when "id" or "flag" is missing; the other fields default to "".
	 */
	public boolean parseJson(JSONObject json) {
		try {
			id = json.getString("id");
			flag = json.getInt("flag");
		} catch (JSONException e) {
			return false;
		}
		packageName = json.optString("packageName");
		uri = json.optString("uri");
		url = json.optString("url");
		return true;
	}

	public String getId() {
		return id;
	}

	public int getFlag() {
		return flag;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUri() {
		return uri;
	}

	public String getUrl() {
		return url;
	}
}
