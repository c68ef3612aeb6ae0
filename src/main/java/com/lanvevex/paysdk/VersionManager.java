package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.device.JsonUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.apkupdate.ApkUpdateManager;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.support.RequestHeaders;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the update check whether this version has an update ("update_type": one of
 * GamiPlayUpdateWindowActivity.UpdateType, none when missing), lets the update window offer it,
 * and reports either way, so init continues.
 */
public final class VersionManager {

	private static final VersionManager instance = new VersionManager();

	public interface UpdateListener {
		void onSuccess(String msg);

		void onFail(String errorMsg);
	}

	public static VersionManager getInstance() {
		return instance;
	}

	public void checkVersion(final Activity activity, final UpdateListener listener) {
		ThreadUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				final String reply = HttpRequestBuilder.create(activity, "https://configservice.paysdk.example/sdkupdate/android.do",
						queryParams(activity), RequestHeaders.INSTANCE.getHeaders()).get();
				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (reply == null) {
							listener.onFail("update check: network error");
							return;
						}
						int type = GamiPlayUpdateWindowActivity.UpdateType.NO_UPDATE;
						try {
							type = JsonUtil.getInt(new JSONObject(reply), "update_type", type);
						} catch (Exception e) {
							LogUtil.e(e);
						}
						GamiPlayUpdateWindowActivity.popupUpdateChoiceBox(activity, type,
								new GamiPlayUpdateWindowActivity.UpdateChoiceListener() {
									@Override
									public void onUpdateNow() {
										ApkUpdateManager.create().start(activity);
										listener.onSuccess("update started");
									}

									@Override
									public void onUpdateLater() {
										listener.onSuccess("update later");
									}

									@Override
									public void onNoUpdate() {
										listener.onSuccess("no update");
									}
								});
					}
				});
			}
		});
	}

	/** The game's identity, sent with the update check and the online configuration request. */
	static List<NameValuePair> queryParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gamePkg", context.getPackageName()));
		params.add(new BasicNameValuePair("gameVc",
				String.valueOf(PackageUtil.getInstalledPackageInfo(context, context.getPackageName()).versionCode)));
		params.add(new BasicNameValuePair("cpid", ManifestMetaConfig.getInstance(context).getCpIdRaw()));
		params.add(new BasicNameValuePair("gameid", ManifestMetaConfig.getInstance(context).getGameIdRaw()));
		params.add(new BasicNameValuePair("channel", ManifestMetaConfig.getInstance(context).refreshChannelId(context)));
		return params;
	}
}
