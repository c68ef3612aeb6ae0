/*
 * A buoy item that opens a web payment page in GamiWebviewActivity. Its visibility comes from
 * GamiConfig in initConfiguration, and canShow reports false until that runs. A click builds a pay
 * URL from the manifest ids, package name and app label, then opens it directly when a role name
 * is set, or otherwise opens a web login page that redirects afterwards.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ItemWebPay extends BaseBuoyItem {

	boolean canShow = false;

	public ItemWebPay(String ID) {
		super(ID);
	}

	@Override
	public boolean canShow() {
		return canShow;
	}

	@Override
	public void initConfiguration(Context context) {
		canShow = GamiConfig.getBuoyWebpayEnabled(context);
	}

	@Override
	protected void afterInitView(Context context, View view) {

	}

	/**
	 * GONE rather than INVISIBLE, so the hidden item takes no layout space.
	 */
	@Override
	public void setShowState(Context context, boolean isShow) {
		if (isShow) {
			baseView.setVisibility(View.VISIBLE);
		} else {
			baseView.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean hasRedPoint() {
		return false;
	}

	@Override
	public void onItemClick(Context context) {
		BuoyViewManager.getInstance().refreshItems();
		String urlStr;
		String cpId = ManifestMetaConfig.getInstance(context).getCpIdRaw();
		String gameId = ManifestMetaConfig.getInstance(context).getGameIdRaw();
		String redirect = GamiConfig.getBuoyWebpayRedirectUrl(context);
		// Only the app label is URI-encoded; the ids and the package name are inserted as they
		// are.
		urlStr = "http://pay.webstore.example/pay/payinfo?cpid=" + cpId + "&gameid="
				+ gameId + "&pn="
				+ context.getPackageName() + "&gn="
				+ Uri.encode(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		// With a non-blank role name, the server id, the current account's game uid as roleId and
		// the encoded role name are appended, and the pay page opens directly.
		if (!StringUtil.isBlank(GamiAccountManager.getInstance(context)
				.getCurrentRoleName(context))) {
			AccountInfo a = GamiAccountManager.getInstance(context)
					.getCurrentAccount();
			urlStr = urlStr
					+ "&serverid="
					+ GamiAccountManager.getInstance(context).getCurrentServerID(
					context) + "&roleId=" + a.getGameUid() + "&roleName="
					+ Uri.encode(GamiAccountManager.getInstance(context).getCurrentRoleName(
					context));
			GamiWebviewActivity.start(context, urlStr,
					3993, false, null);
			LogUtil.d("webpay.UrlStr=" + urlStr);
		} else {
			// No role yet: go through the web login first, then redirect to the pay page
			try {
				// The redirect is form-encoded so it stays a single query value. UTF-8 is
				// supported on every Java platform, so the catch, which would keep the raw value
				// read above, does not run in practice.
				redirect = URLEncoder.encode(
						GamiConfig.getBuoyWebpayRedirectUrl(context), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			urlStr = "http://account.webstore.example/web/mloginAction?cpid=" + cpId
					+ "&gameid=" + gameId + "&redirect=" + redirect;
			GamiWebviewActivity.start(context, urlStr,
					3843, true, null);
		}
	}

}
