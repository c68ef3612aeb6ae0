/*
 * Opens the in-app free J point page, where the user can do tasks to earn J points, as a web page
 * inside GamiJPointActivity. The game user id, session token and origin are passed to it as query
 * parameters, and only when both the id and the token are non-empty.
 */
package com.lanvevex.paysdk.appstate;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiJPointActivity;
import com.lanvevex.paysdk.webviews.ReadyListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 免费J点的操作
 */
public final class FreeJPoint {
    
    /**
     * 显示免费J点页面<br>
     * 这个页面会跳转到app中的免费J点页面，用户可以通过这个页面做任务增加j点<br>
     * 
     * @param context 上下文
     * @param gameuid 游戏用户在游戏系统内的uid
     * @param sessiontoken app token
     * @param cancelable 弹出页面是否可以取消
     * @param origin 来源
     */
	public static void showFreeJPoint(final Context context,
			final String gameuid, final String sessiontoken,
			boolean cancelable, String origin) {
		LogUtil.d("GamiJpoint.showFreeJPoint 1");
		// Both the game uid and the session token are required; if either is null or empty, the
		// method only logs an error and opens nothing.
		if (TextUtils.isEmpty(gameuid) || TextUtils.isEmpty(sessiontoken)) {
			LogUtil.e("gameuid或者sessiontoken为空，无法进入免费J点");
		} else {
			LogUtil.d("GamiJpoint.showFreeJPoint 2");
			// The action, pn and psize values are fixed, so each call asks for the same list
			// request; only the user, token and origin vary.
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair("action", "list"));
			queryParams.add(new BasicNameValuePair("pn", "0"));
			queryParams.add(new BasicNameValuePair("psize", "10"));
			queryParams.add(new BasicNameValuePair("gameuid", gameuid));
			queryParams.add(new BasicNameValuePair("sessiontoken", sessiontoken));
			queryParams.add(new BasicNameValuePair("origin", origin));
			LogUtil.d("GamiJpoint.showFreeJPoint 3");
			// The ready callback is empty, so nothing extra runs once the page reports it is
			// ready.
			GamiJPointActivity.openWithParams(context, "https://account.example/usercenter/tasklist", queryParams, cancelable,
					new ReadyListener() {
						@Override
						public final void onReady() {

						}
					});
			LogUtil.d("GamiJpoint.showFreeJPoint 4");
		}
	}
	
}
