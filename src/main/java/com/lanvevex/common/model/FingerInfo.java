package com.lanvevex.common.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.NetworkUtil;
import com.lanvevex.common.device.PackageUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device fingerprint sent with requests. A device id that cannot be read is "NULL".
 */
public final class FingerInfo {

	/** The advertising id as last fetched; a new FingerInfo starts with it. */
	public static String tmpIdfa;

	private static FingerInfo instance;

	private final Context context;
	private String idfa;

	public FingerInfo(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.idfa = tmpIdfa;
	}

	public static synchronized FingerInfo getFinger(Context context) {
		if (instance == null) {
			instance = new FingerInfo(context);
		}
		return instance;
	}

	/** The device's id for the SDK: hash of its IMEI and Android id. */
	public String getUid(Context context) {
		return HashUtil.hash(getImei(context) + getAndroid_id(context));
	}

	public String getImei(Context context) {
		try {
			return orNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} catch (Exception e) {
			return "NULL";
		}
	}

	public String getImsi() {
		try {
			return orNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
		} catch (Exception e) {
			return "NULL";
		}
	}

	public String getAndroid_id(Context context) {
		return orNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getLang() {
		return Locale.getDefault().getLanguage();
	}

	/** This app's version code. */
	public String getSelfvc() {
		return "" + PackageUtil.getVersionCode(context);
	}

	public String getDevice() {
		return Build.MODEL;
	}

	public String getOs_release() {
		return Build.VERSION.RELEASE;
	}

	public String getNetworktype() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "NULL" : info.getTypeName();
	}

	public String getWifi() {
		return NetworkUtil.isWifiAvailable(context) ? "1" : "0";
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", getUid(context));
			json.put("imei", getImei(context));
			json.put("android_id", getAndroid_id(context));
			json.put("idfa", idfa);
			json.put("device", getDevice());
			json.put("os_release", getOs_release());
			json.put("country", getCountry());
			json.put("lang", getLang());
			json.put("selfvc", getSelfvc());
			json.put("networktype", getNetworktype());
			json.put("wifi", getWifi());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return json.toString();
	}

	private static String orNull(String value) {
		return TextUtils.isEmpty(value) ? "NULL" : value;
	}
}
