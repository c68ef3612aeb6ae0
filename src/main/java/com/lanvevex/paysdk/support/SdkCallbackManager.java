/*
 * Static registry linking the SDK to the game: setters store one listener per event, and notify
 * methods forward results to whichever listener is set, so registering again replaces the earlier
 * one. Login success sets the logged-in flag, writes global_code 2 to preferences, calls the login
 * listener and sets webview cookies. It then adds gameuid and sessiontoken to RequestHeaders,
 * caches the headers and queues recovery of a saved Google payment. Each notifying method skips a
 * null listener and catches any Throwable, logging it, so a failing listener never reaches the
 * caller.
 */
package com.lanvevex.paysdk.support;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lanvevex.common.device.HeaderCache;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiInitParams;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.interfaces.BindFaceBookCallbackListener;
import com.lanvevex.paysdk.interfaces.CMCallbackListener;
import com.lanvevex.paysdk.interfaces.CheckFbBindInfoCallbackListener;
import com.lanvevex.paysdk.interfaces.FaceBookLikeCallbaskListener;
import com.lanvevex.paysdk.interfaces.FaceBookShareCallbaskListener;
import com.lanvevex.paysdk.interfaces.FacebookGiftListener;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.interfaces.RoleLoadedCallbackListener;
import com.lanvevex.paysdk.wallet.GooglePayActivity;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.lanvevex.paysdk.wallet.GooglePayRecordStore;
import com.lanvevex.paysdk.webviews.ReadyListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicHeader;

/**
 * SDK 与游戏的回调管理类. 保存所有的回调监听器, 并在需要时调用对应的监听方法, 将结果返回
 */

public final class SdkCallbackManager {
	private static CheckFbBindInfoCallbackListener checkFbBindListener;
	private static BindFaceBookCallbackListener bindFbListener;
	private static InitCallbackListener initListener;
	private static LoginCallbackListener loginListener;
	private static CMCallbackListener cmListener;
	private static LoginWithActivityCallbackListener loginWithActivityListener;
	private static OrderCallbackListener orderListener;
	private static RoleLoadedCallbackListener roleLoadedListener;
	/**
	 * Set true by onLoginSuccess and false by notifyLoginFailed; read through isLoggedIn.
	 */
	private static boolean loggedIn;
	private static ReadyListener webView;
	/**
	 * facebook share
	 */
	private static FaceBookShareCallbaskListener shareListener;
	/**
	 * facebook like
	 */
	private static FaceBookLikeCallbaskListener likeListener;
	/**
	 * facebook gift
	 */
	private static FacebookGiftListener giftListener;

	/**
	 * 游戏初始化参数
	 */
	private static GamiInitParams initParams = null;
	/**
	 * Only stored and read through setFlag and isFlag.
	 */
	private static boolean flag = false;
	// 存放额外参数
	private static HashMap extraParams = new HashMap();
	public static Context appContext;

	/**
	 * Reads global_code from the IFManager preference file, defaulting to 0 when it is unset;
	 * onLoginSuccess writes 2.
	 */
	public static int getGlobalCode(Context context) {
		return PrefsUtil.getIntPref(context, "IFManager", "global_code", 0);
	}

	public static FaceBookLikeCallbaskListener getLikeListener() {
		return likeListener;
	}

	/**
	 * Cuts the nickname at the last @, so abc@xyz gives abc; a null nickname throws inside the try
	 * and is passed on unchanged. Accounts with oauth type 1 get the gamiplay_visitor_user string
	 * resource instead.
	 */
	public static String getAccountName(Context context, AccountInfo accountInfo) {
		String accountNickname = accountInfo.getNickName();
		try {
			int indexOfAt = accountNickname.lastIndexOf("@");
			if (indexOfAt >= 0)
				accountNickname = accountNickname.substring(0, indexOfAt);
		} catch (Throwable t) {
		}
		// 游客账号显示游客名称
		if (accountInfo.getOauthType() == 1) {
			accountNickname = ResourceUtil.getString2(context, "gamiplay_visitor_user", "");
		}

		return accountNickname;
	}

	public static void setGlobalCode(Context context, int status) {
		PrefsUtil.setIntPref(context, "IFManager", "global_code", status);
	}

	/**
	 * A null accountInfo is treated as a failure and routed to notifyLoginFailed. The listener is
	 * called before the cookies and headers are set, so code it runs cannot yet see the new
	 * gameuid or sessiontoken headers.
	 */
	public static void onLoginSuccess(final Context context, AccountInfo accountInfo, boolean silent) {
		try {
			if (accountInfo != null) {
				loggedIn = true;
				// 保存登录状态
				setGlobalCode(context, 2);
				// 回调登陆成功
				LogUtil.d("callBackLoginSuccess1");
				if (loginListener != null) {
					loginListener.onLoginCallback(0,
							accountInfo.getGameUid(), accountInfo.getSessionToken());
				}

				LogUtil.d("callBackLoginSuccess2");
				// 设置cookie
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				final String domainName = ".payportal.example";
				// The game uid, session token and fingerprint uid go into separate cookies on the
				// same fixed domain.
				cookieManager.setCookie(domainName,
						String.format("gameuid=%s", accountInfo.getGameUid()));
				cookieManager.setCookie(domainName, String.format("sessiontoken=%s",
						accountInfo.getSessionToken()));
				FingerInfo fi = FingerInfo.getFinger(context);
				if (fi != null) {
					cookieManager.setCookie(domainName, String.format("puid=%s", fi.getUid(context)));
				} else {
					LogUtil.e("cannot get puid");
				}
				LogUtil.d("callBackLoginSuccess3");
				CookieSyncManager.getInstance().sync();

				getAccountName(context, accountInfo);

				// 把登陆信息设置到头部
				RequestHeaders.INSTANCE.addHeader(new BasicHeader("gameuid",
						accountInfo.getGameUid()));
				// Needs RequestHeaders.buildHeaders to have run; like the gameuid header above,
				// this replaces any value left by an earlier login.
				RequestHeaders.INSTANCE.addHeader(new BasicHeader("sessiontoken",
						accountInfo.getSessionToken()));
				// Caches a snapshot of the full pay header list, now including the login headers,
				// under the webview key.
				HeaderCache.save(context, "webview", RequestHeaders.INSTANCE.getHeaders());

				// 额外说明account type
				LogUtil.i("print no1 account_type" + accountInfo.getOauthType());

				LogUtil.d("callBackLoginSuccess4");
				final boolean is_visitor_login = silent;
				if (!is_visitor_login && ManifestMetaConfig.getInstance(context).getExNet()) {
					ResourceUtil.getResId(context, "anim", "gamiplay_wmtoast_in");
					ResourceUtil.getResId(context, "anim", "gamiplay_wmtoast_out");
				}

				LogUtil.d("IFManager.275");
				// 恢复未完成的 Google 支付
				ThreadUtil.postToCurrentLooper(new Runnable() {

					@Override
					public void run() {
						// Runs later on the looper it was posted to, after onLoginSuccess has
						// returned; only the first stored record is passed to GooglePayActivity.
						ArrayList<GooglePayInfo> records = GooglePayRecordStore.loadRecords(context);
						if (records != null) {
							GooglePayActivity.start(context, records.get(0), true);
						}
					}
				});

				LogUtil.d("IFManager.290");
			} else {
				notifyLoginFailed();
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	public static void setInitParams(GamiInitParams params) {
		initParams = params;
	}

	public static void setBindFbListener(BindFaceBookCallbackListener listener) {
		bindFbListener = listener;
	}

	public static void setCmListener(CMCallbackListener listener) {
		cmListener = listener;
	}

	public static void setCheckFbBindListener(CheckFbBindInfoCallbackListener listener) {
		checkFbBindListener = listener;
	}

	public static void setLikeListener(FaceBookLikeCallbaskListener listener) {
		likeListener = listener;
	}

	public static void setShareListener(FaceBookShareCallbaskListener listener) {
		shareListener = listener;
	}

	public static void setGiftListener(FacebookGiftListener listener) {
		giftListener = listener;
	}

	public static void setInitListener(InitCallbackListener listener) {
		initListener = listener;
	}

	public static void setLoginListener(LoginCallbackListener listener) {
		loginListener = listener;
	}

	public static void setLoginWithActivityListener(LoginWithActivityCallbackListener listener) {
		loginWithActivityListener = listener;
	}

	public static void setOrderListener(OrderCallbackListener listener) {
		orderListener = listener;
	}

	public static void setRoleLoadedListener(RoleLoadedCallbackListener listener) {
		roleLoadedListener = listener;
	}

	public static void setWebView(ReadyListener listener) {
		webView = listener;
	}

	/**
	 * Reports the role info with code 12, while notifyRoleLoadSucceeded reports code 0 with no
	 * data through the same listener.
	 */
	public static void onRoleLoaded(String roleInfo) {
		try {
			if (roleLoadedListener != null) {
				roleLoadedListener.onRoleLoadedFinished(12,
						roleInfo);
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	/**
	 * Passes the flow id, code and message to the order listener unchanged; hasOrderListener lets
	 * callers check for a listener first.
	 */
	public static void notifyOrder(String flow_id, int pay_code, String pay_msg) {
		try {
			if (orderListener != null) {
				orderListener.onOrderCallback(flow_id, pay_code, pay_msg);
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	public static void notifyGift(String receiveTime, String giftProductID) {
		try {
			if (giftListener != null) {
				giftListener.onGiftCallback(receiveTime, giftProductID);
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	public static void setFlag(boolean flag) {
		SdkCallbackManager.flag = flag;
	}

	public static FaceBookShareCallbaskListener getShareListener() {
		return shareListener;
	}

	/**
	 * Sets the from_platform cookie, then runs the SDK-init-finished command with
	 * PayFlow.currentActivity as both context and sole parameter. It then tells the init listener
	 * (code 0, no data) and finally queues the prompt runnable.
	 */
	public static void onSdkInit(Context context) {
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			final String domainName = ".payportal.example";
			cookieManager.setCookie(domainName, String.format("from_platform=%s",
					"playhub"));
			InvokeParam invokeParam = InvokeParam.Create().setContext(PayFlow.currentActivity).setParams(new Object[] { PayFlow.currentActivity });
			CommandManager.getInstance().invoke(CommandManager.COMMAND_ON_SDK_INIT_FINISHED, invokeParam);

			// Read once into a local, so the null check and the call use the same listener.
			InitCallbackListener initListener = SdkCallbackManager.initListener;
			LogUtil.d("callBackInitSuccess:" + initListener);
			if (initListener != null) {
				initListener.onSdkInitFinished(0, null);
			}
			// Once a launch: counts the launch and shows the rate prompt when it is due.
			ThreadUtil.postDelayedOnMainThread(PayFlow.promptRunnable, 0);
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	public static void notifyPageStarted() {
	}

	/**
	 * Stored in the static map, which this class never clears; a repeated key overwrites its
	 * value.
	 */
	public static void putExtra(String key, String value) {
		extraParams.put(key, value);
	}

	public static boolean isFlag() {
		return flag;
	}

	public static CheckFbBindInfoCallbackListener getCheckFbBindListener() {
		return checkFbBindListener;
	}

	public static BindFaceBookCallbackListener getBindFbListener() {
		return bindFbListener;
	}

	public static LoginCallbackListener getLoginListener() {
		return loginListener;
	}

	public static LoginWithActivityCallbackListener getLoginWithActivityListener() {
		return loginWithActivityListener;
	}

	public static CMCallbackListener getCmListener() {
		return cmListener;
	}

	/**
	 * Clears the logged-in flag before notifying, with code 1 and a null uid and token.
	 */
	public static void notifyLoginFailed() {
		try {
			loggedIn = false;
			if (loginListener != null) {
				loginListener.onLoginCallback(1, null, null);
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	public static void notifyRoleLoadSucceeded() {
		try {
			if (roleLoadedListener != null) {
				roleLoadedListener.onRoleLoadedFinished(0,
						null);
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	public static boolean hasOrderListener() {
		return orderListener != null;
	}

	/**
	 * Calls onReady on the registered ReadyListener, and does nothing when none is set.
	 */
	public static void refreshWebView() {
		try {
			if (webView != null) {
				webView.onReady();
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Set only by markStarted and never reset in this class.
	 */
	private static boolean started = false;

	public static boolean isStarted() {
		return started;
	}

	public static void markStarted() {
		started = true;
	}
}
