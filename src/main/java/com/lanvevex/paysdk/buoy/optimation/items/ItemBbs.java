/*
 * Buoy menu item whose visibility comes from GamiConfig.getBuoyBbsEnabled, read in
 * initConfiguration. A click calls refreshItems on the manager, then builds an account login URL
 * from the manifest's cp and game ids plus the configured destination as a redirect parameter, and
 * passes it to GamiWebviewActivity.start. It has no badge.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ItemBbs extends BaseBuoyItem {
	boolean canShow = false;
	ItemBbs(String key) {
		super(key);
	}

	@Override
	protected void afterInitView(Context context, View parentView) {

	}

	@Override
	public boolean hasRedPoint() {return false; }

	@Override
	public boolean canShow() {
		return canShow;
	}

	@Override
	public void initConfiguration(Context context) {
		canShow = GamiConfig.getBuoyBbsEnabled(context);
	}

	@Override
	public void onItemClick(Context context) {
		BuoyViewManager.getInstance().refreshItems();
		String cpid = ManifestMetaConfig.getInstance(context).getCpIdRaw();
		String gameid = ManifestMetaConfig.getInstance(context).getGameIdRaw();
		// The raw URL is kept as a fallback, so a redirect is still sent, unencoded, if encoding
		// throws. Encoding it stops its own ? and & from being read as parameters of the outer
		// login URL.
		String urldst = GamiConfig.getBuoyBbsUrl(context);
		try {
			urldst = URLEncoder.encode(GamiConfig.getBuoyBbsUrl(context),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://account.vendor.example/web/mloginAction?cpid="+cpid+"&gameid="+gameid+"&redirect="+urldst;
		GamiWebviewActivity.start(context,url, 3993,true,null);
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
		if(isShow)
			baseView.setVisibility(View.VISIBLE);
		else
			baseView.setVisibility(View.GONE);
	}
}
