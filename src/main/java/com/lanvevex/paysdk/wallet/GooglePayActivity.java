/*
 * Runs one in-app purchase for a GooglePayInfo, either through the Google Play billing helper or
 * through a separate wallet app when the info names a wallet package. Billing setup leads to an
 * inventory query. An owned product is sent to server verification and delivery through
 * GooglePayService and then consumed. An unowned product leads to order creation, the purchase
 * flow and a fresh query. A local record store keeps each purchase's payload between purchase and
 * consumption, and most outcomes end in finishWithResult, which notifies the SDK callback and
 * closes the activity.
 */
package com.lanvevex.paysdk.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.lanvevex.common.device.MarketUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.view.DialogAskToBindAccount;
import com.lanvevex.paysdk.wallet.GooglePayRecordStore.OperationResult;
import com.lanvevex.paysdk.wallet.GooglePayService.RequestType;

import java.util.ArrayList;
import java.util.Iterator;

public class GooglePayActivity extends Activity implements IabHelper.OnConsumeFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener,
		IabHelper.QueryInventoryFinishedListener, GooglePayCallback {

	/**
	 * Request code passed to launchPurchaseFlow; on the non-wallet path the billing helper
	 * receives it back through handleActivityResult.
	 */
	private static final int PURCHASE_RESULT_CODE = 10001;

	/**
	 * normal runs the purchase; bringToFront makes onCreate finish at once without touching
	 * billing.
	 */
	public static enum StartUsage {
		normal, bringToFront
	}

	/**
	 * Created in onCreate for the normal usage and disposed in finishWithResult; the bringToFront
	 * path never creates it.
	 */
	IabHelper iabHelper;

	GooglePayInfo payInfo;
	/**
	 * True when the flow runs as a startup check. With no owned product it then either asks the
	 * wallet to check (300) or clears the local record, instead of creating a new order.
	 */
	boolean fromInit;
	StartUsage startUsage;

	/**
	 * Set when the user is sent to the store from the wallet prompt, so that onResume re-checks
	 * the wallet on return.
	 */
	boolean jumpedToMarket = false;

	public static void start(Context context, GooglePayInfo payInfo, boolean fromInit) {
		startWithUsage(context, payInfo, fromInit, StartUsage.normal);
	}

	public static void startWithUsage(Context context, GooglePayInfo payInfo, boolean fromInit,
			StartUsage startUsage) {
		final Intent intent = new Intent(context, GooglePayActivity.class);
		// Needed because the caller's context need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isFromInit", fromInit);
		// StartUsage is an enum and therefore Serializable, and payInfo is Parcelable, so both can
		// travel as intent extras.
		intent.putExtra("startUsage", startUsage);
		intent.putExtra("payInfo", payInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent la = getIntent();
		if (la != null) {
			startUsage = (StartUsage) la.getSerializableExtra("startUsage");
			switch (startUsage) {
				case normal:
					try {
						// The spinner is non-cancelable so it stays up while billing work runs;
						// errors building or showing it are ignored and the flow continues.
						progressDialog = new ProgressDialog(this);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage(ResourceUtil.getString2(this,
								"gamiplay_checking_order", ""));
						progressDialog.setCancelable(false);
					} catch (Exception e) {

					}

					try {
						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.show();
						}

					} catch (Exception e) {
					}

					// These are read before setup starts because the setup callback chain uses
					// both payInfo and fromInit.
					payInfo = la.getParcelableExtra("payInfo");
					fromInit = la.getBooleanExtra("isFromInit", false);
					iabHelper = new IabHelper(this,
							GamiConfig.getGwPublickey(GooglePayActivity.this));
					// Continues asynchronously in onIabSetupFinished.
					iabHelper.startSetup(this);
					break;
				case bringToFront:
					// The new instance closes right away without creating the billing helper.
					finish();
					break;

			}

		}

	}

	/**
	 * 是否使用钱包 包含钱包功能都为true，其它为false
	 */
	private static boolean getIsUsedGami(GooglePayInfo payData) {

		// A null or empty wallet package selects the plain billing path.
		return !TextUtils.isEmpty(payData.getWalletPackage());
	}

	private boolean isGamiwUpToDate(Context context, GooglePayInfo info) {
		PackageInfo packageInfo = PackageUtil.getInstalledPackageInfo(this,
				info.getWalletPackage());
		// For example, an installed versionCode of 12 against a required version of 10 passes; a
		// missing package gives null info and fails.
		return packageInfo != null && packageInfo.versionCode >= GamiConfig.getWalletVersion(context);
	}

	/**
	 * Preference flag set to true when the user heads to the store from the wallet prompt.
	 */
	private static final String KEY_GAMIW_COMPLETE = "startToInstallGamiWallet";

	private AlertDialog walletDialog = null;

	/**
	 * Dismissal errors are swallowed, so callers can call this without checking the dialog state
	 * first.
	 */
	public final void dismissCheckWalletDialog() {
		try {
			if (walletDialog != null && walletDialog.isShowing()) {
				walletDialog.dismiss();
			}

		} catch (Exception e) {

		}
	}

	// 显示检查gamiwallet钱包的弹窗
	private void showCheckWalletDialog(final Context context, final GooglePayInfo payData) {
		try {
			// When the progress dialog exists but is hidden, this call only shows it; the wallet
			// prompt is built only when that dialog is null or already showing.
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			} else {
				final LinearLayout tmp = (LinearLayout) ViewHelper
						.inflateView(
								context,
								ResourceUtil.getResId(context, "layout",
										"gamiplay_check_gamiwallet_dialog"), null);

				// 标题
				TextView tvTitle = (TextView) tmp.findViewById(ResourceUtil.getResId(context, "id",
						"tv_title_check_gamiwallet"));
				// The title string is a format pattern that is filled with the configured wallet
				// name.
				String textTitle = String.format(ResourceUtil.getString2(context,
						"gamiplay_tv_check_gamiwallet", ""), GamiConfig.getWalletName(context));
				tvTitle.setText(textTitle);

				// 跳转钱包或关闭支付窗口按钮
				Button jumpToMarketBtn = (Button) tmp.findViewById(ResourceUtil.getResId(context,
						"id", "bt_check_jumptomarket"));
				String toMarket = ResourceUtil.getString2(context,
						"gamiplay_tv_check_gamiwallet_jumptomarket", "");
				jumpToMarketBtn.setText(toMarket);
				jumpToMarketBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// Flag read by onResume so the wallet is checked again once the user comes
						// back from the store.
						jumpedToMarket = true;
						// go to Google Play Store
						MarketUtil
								.openMarket(context, payData.getWalletPackage(), "com.android.vending",
										false);
						PrefsUtil.setBooleanDefault(context, KEY_GAMIW_COMPLETE, true);
						dismissCheckWalletDialog();

					}

				});

				// 检测钱包弹窗是否尺寸合适
				LinearLayout dialogLayout = (LinearLayout) tmp.findViewById(ResourceUtil.getResId(
						context, "id", "pay_dialog"));
				DisplayMetrics displayMetrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
						displayMetrics);
				// The dialog body takes 85% of the screen width; for example, 1080 px gives 918
				// px.
				int width = (int) (displayMetrics.widthPixels * 0.85);
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialogLayout.setLayoutParams(params);

				// The empty listener consumes taps on the dialog body so they do not reach the
				// wrapper, whose tap closes the flow.
				dialogLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
				LinearLayout wrapLayout = (LinearLayout) tmp.findViewById(ResourceUtil.getResId(
						context, "id", "pay_wrapper"));
				wrapLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissCheckWalletDialog();
						// A tap outside the body ends the flow through the non-error branch, so
						// the SDK is told the order finished with noError.
						finishWithResult(false, "", "");
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				// Non-cancelable, so Back does not dismiss it; only the store button or a wrapper
				// tap closes it.
				builder.setCancelable(false);
				walletDialog = builder.create();
				walletDialog.show();
				LinearLayout.LayoutParams sdialogLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				// Make the behind dim
				WindowManager.LayoutParams lp = walletDialog.getWindow().getAttributes();
				// A value of 0.4 dims the activity behind the dialog by 40 percent.
				lp.dimAmount = 0.4f;
				walletDialog.getWindow().setAttributes(lp);
				walletDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// The layout is set on the window after show(), since the builder was given no
				// content view.
				walletDialog.getWindow().setContentView(tmp,
						sdialogLP);

				walletDialog.getWindow().setLayout(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				// Clearing these flags lets the dialog window take focus and work with the input
				// method.
				walletDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | //
								WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				walletDialog
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		if (result.isSuccess()) {
			// Consumption succeeded, so the local record holding the payload is removed; a failed
			// deletion is reported as an error.
			final OperationResult or = GooglePayRecordStore.deleteRecord(this, payInfo);
			if (!or.success) {
				finishWithResult(true, "LocalRecordDelete", or.message);
			} else {
				finishWithResult(false, "LocalRecordDelete", "success");
			}
		} else {
			finishWithResult(true, "ConsumeFinished", result.getMessage());
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isSuccess()) {
			// Successfully purchased
			final OperationResult or = GooglePayRecordStore.saveRecord(this, payInfo);
			// The record is saved before the follow-up query, so that query can restore the
			// payload from it when it finds the purchase.
			if (!or.success) {
				finishWithResult(true, "InsertRecordLocal", or.message);
			} else {
				// Cleared so that the follow-up query, if it finds no purchase, creates an order
				// instead of taking the startup-check branch.
				fromInit = false;
				iabHelper.queryInventoryAsync(this);
			}
		} else {
			finishWithResult(true, "IabPurchaseFinished", result.getMessage());
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			iabHelper.queryInventoryAsync(this);
		} else {
			finishWithResult(true, "IabSetup", result.getMessage());
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {

		if (result.isSuccess()) {
			// An owned product, whether left over from earlier or just bought, goes to
			// verification and delivery.
			if (inv.hasPurchase(payInfo.getProductId())) {
				final ArrayList<GooglePayInfo> records = GooglePayRecordStore
						.loadRecords(this);

				// The stored payload replaces the one in payInfo, matched by product ID, and the
				// first match wins. With no match, delivery still goes ahead with the current
				// payload after the error is logged.
				boolean recordIsStored = false;
				if (records != null) {
					for (GooglePayInfo gpdi : records) {
						if (gpdi.getProductId().equals(payInfo.getProductId())) {
							payInfo.setPayload(gpdi.getPayload());
							recordIsStored = true;
							break;
						}
					}
				}

				if (!recordIsStored) {
					LogUtil.e("Failed to find record with skuId: " + payInfo.getProductId());
				}

				checkAndDeliverPurchase(
						payInfo,
						inv.getPurchase(payInfo.getProductId()), this);
			}

			else {
				if (fromInit) {
					// Startup check with nothing owned: wallet users get a check request (300),
					// while others clear any stale record and finish without error.
					if (getIsUsedGami(payInfo)) {
						startWalletAction(payInfo, 300);
					} else {
						GooglePayRecordStore.deleteRecord(this, payInfo);
						finishWithResult(false, "", "");
					}
				} else {
					// Normal flow with nothing owned: an order is created, and its result comes
					// back through this activity's GooglePayCallback methods.
					GooglePayService.startRequest(this, payInfo, this,
							RequestType.CREATE_ORDER);
				}
			}
		} else {
			finishWithResult(true, "QueryInventory", result.getMessage());
		}
	}

	private ProgressDialog progressDialog = null;

	/**
	 * useGooglePlay true marks a failure: it is logged locally and to the server, shown as a toast
	 * and reported with status 5. False reports status 3 with noError on the main thread and may
	 * offer account binding. Both branches then dispose the billing helper and finish.
	 */
	private void finishWithResult(boolean useGooglePlay, String opType, String msg) {

		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {

		}
		if (useGooglePlay) {
			PayFailureLogger.logFailure(this, opType, msg);

			String msgHead = ResourceUtil.getString2(this,
					"gamiplay_create_order_error", "") + " ";

			final String finalMsg = msgHead + msg;
			ToastUtil.showBottomToastOnMain(finalMsg, this);
			// An empty message is logged as MsgIsNull, so the server entry is never blank.
			PayFlow.logToServer(this, "googlepay", opType, TextUtils.isEmpty(msg) ? "MsgIsNull"
					: msg, null);
			SdkCallbackManager.notifyOrder(payInfo.getPayload(), 5, finalMsg);
		} else {
			DialogAskToBindAccount.showDialogWhenLoginIfSuitable(SdkCallbackManager.appContext,
					DialogAskToBindAccount.KEY_CONSUME);
			final String finalMsg = "noError";
			ThreadUtil.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					SdkCallbackManager.notifyOrder(payInfo.getPayload(), 3, finalMsg);
				}
			});
		}

		// The billing helper is disposed here, so no billing call may follow finishWithResult.
		iabHelper.dispose();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On the wallet path, result code 10 means success and 20 means error, and the request
		// code tells which action ran: 100 consume, 200 pay, 300 check. Without a wallet, the
		// result goes to the billing helper, which matches it against PURCHASE_RESULT_CODE.
		if (getIsUsedGami(payInfo)) {
			GooglePayInfo resultPayInfo = data.getParcelableExtra("Google Pay Info Key");
			Purchase purchase = data.getParcelableExtra("Google Purchase Key");
			switch (resultCode) {
				case 10: // SUCCESS
					switch (requestCode) {
						case 100:
							// Remove record for pay info > > delete local pay
							// info
							final OperationResult or = GooglePayRecordStore.deleteRecord(this,
									resultPayInfo);
							if (!or.success) {
								finishWithResult(true, "onGamiWallResult-CONSUME-LocalRecordDelete",
										or.message);
							} else {
								finishWithResult(false, "", "");
							}
							return;
						case 200:
							// A paid order is saved locally before delivery, so its payload
							// survives until consumption.
							final OperationResult orCollect = GooglePayRecordStore.saveRecord(this,
									resultPayInfo); // 保存正在被处理的订单信息
							if (!orCollect.success) {
								finishWithResult(true,
										"onGamiWallResult-PAY-LocalRecordDelete",
										orCollect.message);
								return;
							}
							break;
						case 300:
							break;
						// An unknown request code leaves the activity open with no result.
						default:
							return;
					}
					// Pay (200) and check (300) results go to server verification and delivery,
					// with this activity as the callback.
					checkAndDeliverPurchase(resultPayInfo, purchase, this);

					break;
				case 20: // ERROR
					switch (requestCode) {
						// A failed check clears the local record for payInfo.
						case 300:
							final OperationResult orcheck = GooglePayRecordStore.deleteRecord(this,
									payInfo);
							if (!orcheck.success) {
								finishWithResult(true, "Wallet-CHECK-FAIL", orcheck.message);
							} else {
								finishWithResult(false, "", "");

							}

							break;
					}
					// The wallet's failure text is read from the result intent and reported as an
					// error under gamiwalletpay.
					String msg = data.getStringExtra("Fail Msg Key");
					finishWithResult(true, "gamiwalletpay", msg);
					break;

			}
		} else {
			iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onPurchaseResult(boolean success, Purchase purchase, GooglePayInfo googlePayInfo,
			String errorMsg) {
		// On success the purchase is consumed: through the wallet (100) when a wallet package is
		// set, otherwise through the billing helper, which answers in onConsumeFinished.
		if (success) {
			if (getIsUsedGami(googlePayInfo)) {
				startWalletAction(googlePayInfo, 100);
			} else {
				iabHelper.consumeAsync(purchase, this);
			}
		} else {
			finishWithResult(true, "OrderCheckAndDelivery", errorMsg);
		}
	}

	private void checkAndDeliverPurchase(GooglePayInfo payInfo, Purchase purchase,
			GooglePayCallback callback) {
		GooglePayService.startWithPurchase(this, payInfo, callback,
				RequestType.CHECK_AND_DELIVERY, purchase);
	}

	private void startWalletAction(GooglePayInfo googlePayInfo, int actionType) {
		// The action is the wallet package name plus .googlepay, and setPackage limits resolution
		// to that package.
		final Intent intent = new Intent(googlePayInfo.getWalletPackage() + ".googlepay");
		intent.setPackage(googlePayInfo.getWalletPackage());
		intent.putExtra("Google Pay Info Key", googlePayInfo);
		intent.putExtra("Package Name Key", this.getPackageName());
		intent.putExtra("Wallet Version Key", GamiConfig.getWalletVersion(this));
		intent.putExtra("Action Type Key", actionType);
		// The action type doubles as the request code so that onActivityResult can tell the steps
		// apart; values other than 100, 200 and 300 launch nothing.
		switch (actionType) {
			case 100:
				startActivityForResult(intent, 100);
				break;
			case 200:
				startActivityForResult(intent, 200);
				break;
			case 300:
				startActivityForResult(intent, 300);
				break;
			default:
				break;
		}
	}

	@Override
	public final void onConsumeResult(boolean success, GooglePayInfo googlePayInfo, String errorMsg) {
		// Wallet users get the pay action (200) only when the installed wallet is current;
		// otherwise the install prompt is shown. Without a wallet, the billing purchase flow
		// starts with the payload attached and answers in onIabPurchaseFinished.
		if (success) {
			if (getIsUsedGami(googlePayInfo)) {
				if (isGamiwUpToDate(this, googlePayInfo)) {
					startWalletAction(googlePayInfo, 200);
				} else {
					showCheckWalletDialog(this, googlePayInfo);
				}
			} else {
				iabHelper.launchPurchaseFlow(this, googlePayInfo.getProductId(),
						PURCHASE_RESULT_CODE, this, googlePayInfo.getPayload());
			}
		} else {
			finishWithResult(true, "OrderCreatedInPayCenter", errorMsg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset first, so that a later resume without a store visit does not run the check again.
		if (jumpedToMarket) {
			jumpedToMarket = false;
			final boolean finished = PrefsUtil.getDefaultBoolean(this,
					"GamiWallet-" + GamiConfig.getWalletPn(this));
			// Payment starts only if the stored flag is set and the installed wallet meets the
			// required version; otherwise the prompt is shown again.
			if (finished && isGamiwUpToDate(this, payInfo)) {
				startWalletAction(payInfo, 200);
			} else {
				showCheckWalletDialog(this, payInfo);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
