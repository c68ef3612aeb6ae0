/*
 * Hosts an older purchase entry that hands the purchase to GooglePayFlow. startOrder packs order
 * and role fields into intent extras, and onCreate shows a spinner and passes those extras to
 * GooglePayFlow.init. Activity results are forwarded to GooglePayFlow.handleActivityResult. The
 * spinner is kept in a static field so that the static showProgress and dismissProgress can reach
 * it without an instance.
 */
package com.lanvevex.paysdk.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanvevex.common.device.ResourceUtil;

public class GooglePayActivityOld extends Activity {

	/**
	 * Static, so it outlives the instance that created it; onDestroy releases it only when this
	 * instance owns it.
	 */
	private static ProgressDialog progressDialog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GooglePayFlow.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The owner check keeps a newer instance's dialog alive when an older instance is
		// destroyed.
		if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
			dismissProgress();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			progressDialog = new ProgressDialog(this);
			// The owner is recorded so that onDestroy can tell which instance created the dialog.
			progressDialog.setOwnerActivity(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(ResourceUtil.getString2(this, "gamiplay_checking_order",
					""));
			progressDialog.setCancelable(false);

		} catch (Exception e) {

		}

		showProgress();

		Intent la = getIntent();

		// These keys mirror the ones written by startOrder; missing ints read as 0 and a missing
		// priceFixed reads as false.
		GooglePayFlow.init(this, la.getStringExtra("cporderid"), la.getStringExtra("uid"),
				la.getStringExtra("serverid"), la.getStringExtra("servername"),
				la.getStringExtra("rolename"), la.getIntExtra("rolelevel", 0),
				la.getIntExtra("price", 0), la.getBooleanExtra("priceFixed", false),
				la.getStringExtra("ext"), la.getStringExtra("productName"),
				la.getStringExtra("itemid"), la.getStringExtra("token"));
	}

	public static void showProgress() {
		try {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}

		} catch (Exception e) {

		}

	}

	public static void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		} catch (Exception e) {

		}
	}

	// Entrance
	public static void startOrder(Context ctx, String cpOrderId, String uid, String serverId,
			String serverName, String roleName, int roleLevel, int fixedItemPrice,
			boolean priceFixed, String ext, String productName, String productId, String token) {

		Intent intent = new Intent(ctx, GooglePayActivityOld.class);

		Bundle b = new Bundle();
		b.putString("cporderid", cpOrderId);
		b.putString("uid", uid);
		b.putString("serverid", serverId);
		b.putString("servername", serverName);
		b.putString("rolename", roleName);
		b.putInt("rolelevel", roleLevel);
		b.putInt("price", fixedItemPrice);
		b.putBoolean("priceFixed", priceFixed);
		b.putString("ext", ext);
		b.putString("productName", productName);
		// The product ID travels under the key itemid.
		b.putString("itemid", productId);
		b.putString("token", token);

		intent.putExtras(b);

		// Needed because ctx need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

}
