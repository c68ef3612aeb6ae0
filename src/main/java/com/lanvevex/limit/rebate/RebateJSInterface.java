/*
 * Script bridge for the rebate page. createOrder takes an order described as JSON by the page and
 * gathers the signed-in account and role details. It then schedules a payment-result check for
 * that order and registers an order callback that logs the purchase to the Facebook tracker in US
 * dollars. Nothing happens when the stored context is null.
 */
package com.lanvevex.limit.rebate;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RebateDialog.openUrl names this class when it asks DynamicManager for the page's script
 * interface.
 */
public class RebateJSInterface extends Base_Webview_Js_Interface{
	Context mContext = null;

	/**
	 * Keys read from createOrder's JSON. Each key is read with a getter that throws JSONException
	 * if the key is missing.
	 */
	String KEY_CP_ORDER_ID = "cporderid";
	String KEY_PRICE = "price";
	String KEY_PRICE_FIXED = "priceFixed";
	String KEY_EXT = "ext";
	String KEY_PRODUCT_NAME = "productName";
	final String ISO_CODE = "USD";
	
	public RebateJSInterface(Context context, WebPageHost host) {
		super(context, host);
		mContext = context;
	}
	
	@JavascriptInterface
	public void createOrder(String value){
		if(mContext != null){
			try {
				JSONObject json = new JSONObject(value);
				final String cporderid = json.getString(KEY_CP_ORDER_ID);
				// The callback divides this by 100 before logging, so 499 is logged as 4.99.
				final int price = json.getInt(KEY_PRICE);
				boolean priceFixed = json.getBoolean(KEY_PRICE_FIXED);
				String ext = json.getString(KEY_EXT);
				String productName = json.getString(KEY_PRODUCT_NAME);
				
				String gameuid = "";		
				String token = "";
				AccountInfo accountInfo = GamiAccountManager.getInstance(mContext).getCurrentAccount();
				if (accountInfo != null) {
		    		gameuid = accountInfo.getGameUid();
		    		token = accountInfo.getSessionToken();
				}

		    	// These values are read from the server id, server name and role name, in that
		    	// order, and go into scheduleCheck as roleId, roleName and roleLevel.
		    	String roleId = GamiAccountManager.getInstance(mContext).getCurrentServerID(mContext);	    	
		    	String roleName = GamiAccountManager.getInstance(mContext).getCurrentServerName(mContext);
		    	String roleLevel = GamiAccountManager.getInstance(mContext).getCurrentRoleName(mContext);
		    	// The role level has to be a decimal integer string for parseInt to accept it.
		    	int vip = Integer.parseInt(GamiAccountManager.getInstance(mContext).getCurrentRoleLevel(mContext));	

		    	// Replaces the SDK's order listener. The callback ignores its status and message
		    	// and logs the price captured by this call.
		    	SdkCallbackManager.setOrderListener(new OrderCallbackListener(){

					@Override
					public void onOrderCallback(String cporderid, int status, String message) {
						double amount = price / 100.0;
						FacebookTracker.logPurchase2(mContext, amount, ISO_CODE);
					}
		    		
		    	});
		    	CheckPayResultService.scheduleCheck(mContext, cporderid, gameuid, roleId, roleName, roleLevel, vip, price, priceFixed, ext, productName, "", token, null, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
