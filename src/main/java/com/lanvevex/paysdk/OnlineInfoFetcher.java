package com.lanvevex.paysdk;

import android.content.Context;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.support.RequestHeaders;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Loads the online configuration (the JSON whose keys GamiConfig stores, and "lns") for
 * InitSDKService, on the caller's thread.
 */
public final class OnlineInfoFetcher {

	/** Whether the request asks for the account-list confirmation; cleared once CheckCMCmd found it not needed. */
	public static boolean cmRequired = true;

	public interface Callback {
		void onSuccess(String json);

		void onFail();
	}

	public static void load(Context context, Callback callback) {
		List<NameValuePair> params = VersionManager.queryParams(context);
		params.add(new BasicNameValuePair("push_uid", FingerInfo.getFinger(context).getUid(context)));
		params.add(new BasicNameValuePair("cm", String.valueOf(cmRequired)));
		String json = HttpRequestBuilder.create(context, "https://configservice.paysdk.example/sdkconfig/online.do", params,
				RequestHeaders.INSTANCE.getHeaders()).execute();
		if (json == null) {
			callback.onFail();
		} else {
			callback.onSuccess(json);
		}
	}
}
