/*
 * Drives the payment flow for a game host: one-time SDK setup, unpacking bundled resources,
 * sending log lines to a server, and opening a payment screen. showPayView checks the order
 * fields, then picks between the wallet purchase path (gwalletShowPayView then gwalletShowItem), a
 * chooser dialog, and the web pay page built by realShowPayView. Both paths look up the price list
 * from PriceListLoader and GamiConfig, matching entries by count against the requested price. init
 * must run first because it stores currentActivity, which promptRunnable reads, and sets the
 * BuoyViewManager force-show mode that the chooser dialog later checks to decide whether to go
 * fullscreen.
 */
package com.lanvevex.paysdk.appstate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.Unzipper;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.GamiPayviewActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.InitSDKService;
import com.lanvevex.paysdk.RoleLoadedService;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.session.ExtraInfo;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.wallet.GooglePayActivity;
import com.lanvevex.paysdk.wallet.GooglePayInfo;
import com.lanvevex.paysdk.wallet.PriceListLoader;
import com.lanvevex.paysdk.webviews.ReadyListener;
import com.lanvevex.tracking.FacebookTracker;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

/**
 * 支付流程的门面。封装了所有支付相关的静态入口
 */
public final class PayFlow {

    /**
     * Shared static flag for a payment in progress; nothing in this class sets it to true, and
     * resetPaying clears it.
     */
    public static boolean paying = false;

    public static void resetPaying() {
        paying = false;
    }

    /**
     * Set only by init; until init has run this stays null, so promptRunnable would pass null to
     * the rate prompt.
     */
    public static Activity currentActivity;

    /**
     * Posted by other code to show the rate prompt on currentActivity, using the day and launch
     * thresholds from GamiConfig; any exception is caught and printed so a failing prompt cannot
     * break the caller's thread.
     */
    public static final Runnable promptRunnable = new Runnable() {

		@Override
		public void run() {
			try{
				AppRater.showRatePromptIfNeeded(currentActivity,
						GamiConfig.getDaysUntilPrompt(currentActivity),
						GamiConfig.getLaunchesUntilPrompt(currentActivity));
			}catch(Exception e){
				e.printStackTrace();
			}

		}

	};

	public static boolean initialized = false;

	
    /**
     * Idempotent setup: the flag is set before any work, so a second call returns at once even if
     * the first one threw part way through.
     */
    public static void init(Activity act) {

    	if(PayFlow.initialized){
    		return;
    	}
    	
    	PayFlow.initialized = true;
    	
    	
        currentActivity = act;
        
        PaymentRecordRepository.initPackageName(act);

        //根据是否全屏设置悬浮窗的显示方式
        if ((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {

            // A fullscreen host window turns forced buoy display off; the pay chooser dialog reads
            // this back through isForceShow to add FLAG_FULLSCREEN and match the host.
            BuoyViewManager.setForceShow(false);

        } else {
            BuoyViewManager.setForceShow(true);
        }

        // Buoy setup needs the force-show mode decided above, so it must follow that branch; the
        // SDK init service starts last.
        BuoyViewManager.init(act);

        InitSDKService.start(act);
        
        
        
    }

	private static final String OBB_DIR = File.separator + "Android" + File.separator + "obb" + File.separator;
	private static final String TEST_DIR = File.separator + "GAMI_PAYSDK_TEST" + File.separator;
	/**
	 * Returns the absolute path of the first usable resource archive, or null when none is found:
	 * first a main expansion file under the shared obb folder, then, only in debuggable builds, a
	 * zip in the test folder.
	 */
	private static String getExtResourcePath(Context context) {
		String path = null;

	LogUtil.d("GamiPay.getExtResourceFilePath 1");
		{ // 查找 obb 文件
            String obbFilePath = Environment.getExternalStorageDirectory().
                    toString()
                    + OBB_DIR
                    + context.getPackageName();
            File obbFileDir = new File(obbFilePath);

            if (obbFileDir.isDirectory() && obbFileDir.exists()) {
            	LogUtil.d("GamiPay.getExtResourceFilePath 11");
				//对obb 文件排序
            	Comparator<File> comparator = new java.util.Comparator<File>() {
            		  // Orders longer names first, then names of equal length in descending text
            		  // order, so for example "main.12.x.obb" comes before "main.9.x.obb" and
            		  // "main.9" before "main.8"; the newest numbered expansion file is therefore
            		  // tried first.
            		  public int compare(File file1, File file2) {
            		     
                  		String name1 = file1.getName();
                  		String name2 = file2.getName();

                  		if (name1.length() > name2.length()) {
                			return -1;
                		} else if(name1.length() < name2.length()){
                			return 1;
                		}

                  		return name2.compareTo(name1);
            		  }
            	 };            	
            	LogUtil.d("GamiPay.getExtResourceFilePath 12");
            	List<File> list = new ArrayList<File>();
            	File[] files = obbFileDir.listFiles();
            	for(File f : files){
            		 list.add(f);          		 
            	}
            	Collections.sort(list,comparator); 
            	for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            		File obbFile = (File) iterator.next();
            		 // Needs both the "main." prefix and ".<package>.obb" in the name; patch files
            		 // and other apps' files are skipped.
            		 if (obbFile.getName().startsWith("main.")
                             && obbFile.getName().contains(
                             ("." + context.getPackageName()) + ".obb")) {

                         path = obbFile.getAbsolutePath();

                         return path;
                     }
				}
            	LogUtil.d("GamiPay.getExtResourceFilePath 13");

            }
        }
LogUtil.d("GamiPay.getExtResourceFilePath 2");
		// 查找测试目录中的 zip 文件; any app may write to shared storage, so only a debuggable build reads it
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {

            String txtFilePath = Environment.getExternalStorageDirectory().
                    toString()
                    + TEST_DIR
                    + context.getPackageName();
            File obbFileDir = new File(txtFilePath);
            if (obbFileDir.isDirectory() && obbFileDir.exists()) {
            	LogUtil.d("GamiPay.getExtResourceFilePath 21");
            	//对文件按照修改时间排序
            	Comparator<File> comparator = new java.util.Comparator<File>() {
            		  // Ascending by last-modified time, so the loop below returns the oldest zip
            		  // in the test folder, not the newest.
            		  public int compare(File file1, File file2) {
            			  
            			  long time1 = file1.lastModified();
            			  long time2 = file2.lastModified();
            			  return time1 < time2 ? -1 : (time1 > time2 ? 1 : 0);
            		  }
            	 };            	
            	LogUtil.d("GamiPay.getExtResourceFilePath 22");
            	List<File> list = new ArrayList<File>();
            	File[] files = obbFileDir.listFiles();
            	for(File f : files){
            		 list.add(f);          		 
            	}
            	LogUtil.d("GamiPay.getExtResourceFilePath 23");
            	Collections.sort(list,comparator); 
            	for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            		File resourceFile = (File) iterator.next();
            		 if (resourceFile.getName().endsWith(".zip")) {

                         path = resourceFile.getAbsolutePath();

                         return path;
                     }
				}
            	LogUtil.d("GamiPay.getExtResourceFilePath 24");
            }

        }

LogUtil.d("GamiPay.getExtResourceFilePath 3");
		// Still null here when neither folder held a matching file.
		return path;
	}


	/**
	 * Reports through handler messages: what 200 carries progress as arg1 total and arg2 current;
	 * what 201 ends the run with arg1 0 done, 1 no archive found, 2 destination not an existing
	 * directory, 99 error. Only the unzip itself runs on a new thread.
	 */
	public static void unzipResources(final Context context, String path,final boolean overWrittenIfExist, final Handler handler) {

		try{
			//检查参数是否正确
			LogUtil.d("gami unzip, enter");
			// Guarantees a trailing separator; a null path throws here and reaches the outer
			// catch, which reports code 99.
			if (!path.endsWith(File.separator)) path += File.separator;
			// The archive is located before the destination is checked, so a missing archive
			// reports 1 even when the destination is also missing.
			final String zipFilePath = getExtResourcePath(context);
			
			LogUtil.d("gami unzip, zipFile: " + zipFilePath);
			if (zipFilePath==null) {				
				//没有找到可解压的资源文件
				handler.sendMessage(handler.obtainMessage(201, 1, 0));				

				LogUtil.d("gami unzip, return: 1");
				return;
			}
			
			//检查path 是否存在
			File parent = new File(path);
			if (!parent.exists() || !parent.isDirectory()) {
				handler.sendMessage(handler.obtainMessage(201, 2,0));
				
				LogUtil.d("gami unzip, return: 2");
				return;
			}

            LogUtil.d("gami unzip, before run");
			final String destDirPath = path;
			// The worker thread outlives this call; the method returns right after start, and
			// completion arrives only as a later 201 message.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
                        LogUtil.d("gami unzip, before unzip");
						Unzipper.unzip(new File(zipFilePath), destDirPath,
								overWrittenIfExist,
								new Unzipper.UnzipProgressListener() {

									@Override
									public void onProgress(int total, int current) {
										// Sent from the worker thread; the handler's own looper
										// delivers it, so UI code in the handler is not run on the
										// worker.
										handler.sendMessage(handler.obtainMessage(200, total, current));
									}
								});
						Log.d("gami unzip", "after unzip");
						handler.sendMessage(handler.obtainMessage(201, 0, 0));
					} catch (Exception e) {
						e.printStackTrace();
                        LogUtil.d("gami unzip, unzip error");
						handler.sendMessage(handler.obtainMessage(201, 99, 0));
					}
				}
			}).start();
            LogUtil.d("gami unzip, after run");



			return;
		}
		catch(Exception e){
			e.printStackTrace();
			LogUtil.d("gami unzip, outer error");
			// Covers failures before the thread starts, such as a null path or a null handler
			// message setup; the worker's own errors are reported by its inner catch.
			handler.sendMessage(handler.obtainMessage(201, 99, 0));
		}
	}
	
	/**
	 * Finds the display name for a wallet item: the content of the price list entry whose title
	 * equals skuId, else GamiConfig's product prefix followed by itemId, for example prefix "P"
	 * and itemId 499 give "P499".
	 */
	private static String resolveProductName(final Context context, final String skuId,
			final int itemId) {
		String productName = null;
		
		
		if(!StringUtil.isBlank(skuId)){


			final List<ExtraInfo> priceList = PriceListLoader.buildPriceItems(context, GamiConfig.getGwItemList(context));

			if (!priceList.isEmpty()) {


				for (ExtraInfo extraInfo : priceList) {
					// First matching title wins; a blank skuId skips the search and always uses
					// the prefix form.
					if(extraInfo.getTitle().equals(skuId)){
						productName = extraInfo.getContent();
						break;
					}
				}	
			}
			
			
		}
			
		
		
		if(StringUtil.isBlank(productName)){
			productName = (GamiConfig.getGwProductPrefix(context)) + itemId;
		}
		return productName;
	}
	
	private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Lowercase hex of each byte, high nibble first; the masks keep negative bytes in range, so
	 * the byte 0xA3 (-93) gives "a3".
	 */
	private static String toHex(byte[] data) {
		StringBuilder r = new StringBuilder(data.length * 2);
		for (byte b : data) {
			r.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
			r.append(HEX_DIGITS[b & 0x0f]);
		}
		return r.toString();
	}
	
	/**
	 * Signs by concatenating the parameters with no separator, skipping null values and the
	 * literal text "null" in any case, hashing the platform-default bytes with MD5, and keeping 16
	 * hex characters.
	 */
	public static String md5Sign(String... params) {
		String psw = "";
		final StringBuilder buffer = new StringBuilder();

		for (String param : params) {
			// Skipping means a null, "null" or "NULL" argument produces the same signature as
			// leaving that argument out entirely.
			if(param!=null&&!"null".equalsIgnoreCase(param))
			buffer.append(param);
		}

		final MessageDigest md5 = getMd5Digest();
		md5.update(buffer.toString().getBytes());
		byte[] messageDigest = md5.digest();
		// A 16-byte digest gives 32 hex characters; substring(8, 24) keeps characters 8 through
		// 23, the middle 64 bits.
		String md5String = toHex(messageDigest);

		// 取md5的中间16位（64bit）
		psw = md5String.substring(8, 24);

		return psw;
	}
	
	
	/**
	 * Returns null when the MD5 algorithm is unavailable, since the exception is swallowed.
	 */
	private static MessageDigest getMd5Digest() {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

		}
		return md5;
	}	
	
	/**
	 * Hands the role details straight to RoleLoadedService; no checks happen here.
	 */
	public static void notifyRoleLoaded(final Context context, final String uid, final String serverId,
			final String serverName, final String roleName, final int roleLevel) {
		RoleLoadedService.start(context, uid, serverId, serverName, roleName, roleLevel);
	}
	
	



    /**
     * Result of logToServer; both methods are called from the background runnable, not the main
     * thread.
     */
    public interface PayCallback {

        /*
        * returnStr 成功后返回的内容
        * */
        void onSuccess(String returnStr);

        void onFailure(String errMessage);
    }

    /**
     * Posts one log entry with fields t, key and comment plus the shared request headers, sent
     * uncompressed and unencrypted; callback may be null.
     */
    public static void logToServer(final Context context, final String type, final String key, final String comment, final PayCallback callback) {



    	Log.e("djtest","LogToServer-d:"+comment);
        // A null context returns before any work, so the callback is never called in that case.
        if (context == null) {
            return;
        }

        ThreadUtil.runInBackground(new Runnable() {

            @Override
            public void run() {

				final List headerParams = RequestHeaders.INSTANCE.getHeaders();
				final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("t", type));
				params.add(new BasicNameValuePair("key", key));
				params.add(new BasicNameValuePair("comment", comment));

					try {

						String json2 = HttpRequestBuilder.create(
								context,
								"https://clientlog.paysdk.example/updatecheck.do",
								params, headerParams).setEncrypted(false).setCompressed(
								false).execute();

						// A null response counts as failure with a fixed message; any non-null
						// body, even an empty one, goes to onSuccess.
						if (json2 == null) {
							if(callback!=null)callback.onFailure("打日志失败了");

						} else {
							if(callback!=null)callback.onSuccess(json2);
						}


					} catch (Exception e) {


						LogUtil.e(e);
						String err = e.getMessage();
						if(callback!=null)callback.onFailure(err);

					}
				LogUtil.d("GamiOnGameLaunch.run 6");






            }

        });
    }
    
    /**
     * True for null, empty or whitespace-only text.
     */
    private static boolean isEmptyString(String src){
		if(src==null || src.trim().length()<=0 ){
			return true;
		}
		return false;
	}
    
    /**
     * Entry point for a purchase: validates the order fields, then uses the wallet config, the
     * player's level and whether price matches a price list count to choose among the wallet flow,
     * a level-limit toast, a chooser dialog, or the web pay page.
     */
    public static void showPayView(final Context context, String uid,
			String serverId, String serverName, String roleName,
			int roleLevel, final int price, boolean priceFixed, String ext,
			String cpOrderId, String productName, final String skuId, final String token) {

		LogUtil.d("gami1, enter showpayview");
		
		// Tracked before any validation, so rejected orders are still logged as add-to-cart.
		FacebookTracker.logAddToCart(context, price, "normal", String.valueOf(price));

		
		if("samplecp".equals(ManifestMetaConfig.getInstance(context).getCpIdRaw())){
			//为该渠道的订单号追加随机后缀
			cpOrderId = cpOrderId +",,," + UUID.randomUUID();
		}
		

		// The suffix is added before this check, so for that CP a null id becomes the text
		// "null,,," plus the UUID and passes. The checks run in order and the first blank field
		// ends the call; each reports through notifyOrder with code 5, and a blank order id uses
		// the placeholder "cporderid:null".
		if(isEmptyString(cpOrderId)){
			LogUtil.e( "showPayView-cporderid-is null");
			SdkCallbackManager.notifyOrder("cporderid:null", 5, "cporderid is null");
			return;
		}
		if(isEmptyString(uid)){
			LogUtil.e( "showPayView-uid-is null");
			SdkCallbackManager.notifyOrder(cpOrderId, 5, "uid is null");
			return;
		}
		if(isEmptyString(serverId)){
			LogUtil.e( "showPayView-serverid-is null");
			SdkCallbackManager.notifyOrder(cpOrderId, 5, "serverid is null");
			return;
		}
		if(isEmptyString(serverName)){
			LogUtil.e( "showPayView-servername-is null");
			SdkCallbackManager.notifyOrder(cpOrderId, 5, "servername is null");
			return;
		}
		if(isEmptyString(roleName)){
			LogUtil.e( "showPayView-rolename-is null");
			SdkCallbackManager.notifyOrder(cpOrderId, 5, "rolename is null");
			return;
		}


		// Matches on price only; skuId is not used here. A price of zero or less never counts as
		// found.
		final List<ExtraInfo> priceList = PriceListLoader.buildPriceItems(context, GamiConfig.getGwItemList(context));
		final boolean skuFound;

	LogUtil.d("GamiPay.gwallet_showPayView 2");
		{
			boolean foundItem = false;

			if(price>0){

				LogUtil.d("GamiPay.gwallet_showPayView 21");
				for (ExtraInfo extraInfo : priceList) {
					if(extraInfo.getCount().equals(price)){

						foundItem = true;
						break;

					}
				}


			}

			skuFound = foundItem;
		}




		
		// Below the configured role level, only the wallet path is offered: a matching price goes
		// to the wallet, and otherwise a toast is shown and nothing opens. For example, with a
		// threshold of 10 and level 5, price 499 found in the list opens the wallet while an
		// unlisted price shows only the toast.
		if (GamiConfig.getEnableGoogleWalletBase(context) && roleLevel < GamiConfig.getEnableGoogleWalletRoleLevel(context)) {

			LogUtil.d("gami, if GamiConfig.enableGoogleWalletBase:" + GamiConfig.getEnableGoogleWalletBase(context)
					+ ", GamiConfig.enableGoogleWalletRoleLevel:" + GamiConfig.getEnableGoogleWalletRoleLevel(context));
			
			// Any exception from the wallet flow falls back to the web pay page with the same
			// order.
			if(skuFound){
				try{
					gwalletShowPayView(context, uid, serverId, serverName, roleName, roleLevel, price, priceFixed, ext, cpOrderId, productName, skuId, token);
				}
				catch(Exception e){
					e.printStackTrace();
					LogUtil.e("gamipay-exception-1:"  +e.toString());
					LogUtil.e( "real_showPayView-5");
					realShowPayView(context, uid, serverId, serverName,
							roleName, roleLevel, price, priceFixed, ext, cpOrderId, productName,
							token, null, null, skuId);
				}
				
				return;
			}
			else{
				try{
					// The fallback in the catch below runs only if posting the toast itself
					// throws.
					ThreadUtil.runOnMainThread(new Runnable() {

						@Override
						public void run() {
							Toast toast = Toast.makeText(context, ResourceUtil.getString2(context, "gamiplay_pay_sku_not_found_level_limit", ""), Toast.LENGTH_SHORT);
							toast.show();

						}

					});
				}
				catch(Exception e){
					e.printStackTrace();
					LogUtil.e("gamipay-exception-1:"  +e.toString());
					LogUtil.e( "real_showPayView-5");
					realShowPayView(context, uid, serverId, serverName,
							roleName, roleLevel, price, priceFixed, ext, cpOrderId, productName,
							token, null, null, skuId);
				}
				return;

			}




		}		
		else {

			LogUtil.d("gami, else GamiConfig.enableGoogleWalletBase:" + GamiConfig.getEnableGoogleWalletBase(context)
					+ ", GamiConfig.enableGoogleWalletRoleLevel:" + GamiConfig.getEnableGoogleWalletRoleLevel(context));
			

			try {
		
				// At or above the level threshold, the chooser appears only when both the base and
				// selector switches are on and the price is listed; every other case opens the web
				// pay page directly.
				if (GamiConfig.getEnableGoogleWalletBase(context) && GamiConfig.getEnableGoogleWalletSelector(context)) {
	
					LogUtil.d("gami, true true GamiConfig.enableGoogleWalletBase:" + GamiConfig.getEnableGoogleWalletBase(context)
							+ ", GamiConfig.enableGoogleWalletRoleLevel:" + GamiConfig.getEnableGoogleWalletRoleLevel(context));
	
					if (!skuFound)  {

						LogUtil.e( "real_showPayView-6");
						realShowPayView(context, uid, serverId, serverName,
								roleName, roleLevel, price, priceFixed, ext, cpOrderId, productName,
								token, null, null, skuId);
						return;
					}
					
					// A copy is needed because cpOrderId is reassigned earlier and the click
					// listeners below can only capture a variable that is never reassigned.
					final String finalCpOrderId = cpOrderId;
					
					final View main = ViewHelper.inflateView(context,
							ResourceUtil.getResId(context, "layout", "gamiplay_pay_select_dialog"), null);
		
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					final Dialog  dialog = builder.create();
					// Outside taps cannot close the dialog; the key listener returns true for
					// every key, so BACK dismisses it and all other keys are consumed.
					dialog.setCancelable(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK){
								dialog.dismiss();
							}
							return true;
						}
					});
					
					// Shown before its content is attached; the window content, size and flags are
					// set further down on the visible dialog.
					dialog.show();
					
					final TextView tvTitle = (TextView)main.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_pay_tv_title"));
					final Button btnLeft = (Button)main.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_pay_btn_left"));
					final Button btnRight = (Button)main.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_pay_btn_right"));
					final Button btnMiddle = (Button)main.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_pay_btn_laid"));
					Button closeButton = (Button)main.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_pay_select_close"));					
					
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					/**
					 * 打开谷歌充值界面的按钮
					 */
					final View.OnClickListener gwListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try{
								gwalletShowPayView(context, uid, serverId, serverName, roleName, roleLevel, price, priceFixed, ext, finalCpOrderId, productName, skuId, token);
							}
							catch(Exception e){
								LogUtil.e( "real_showPayView-2");
								realShowPayView(context, uid, serverId, serverName,
										roleName, roleLevel, price, priceFixed, ext, finalCpOrderId, productName,
										token, null, null, skuId);
							} finally {
								// The dialog closes whether the wallet flow succeeded or fell back
								// to the web page.
								cleanDialog();
							}

						}

						private void cleanDialog()
						{
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					};
					
					/***
					 * 打开其他充值界面的按钮
					 */
					final View.OnClickListener otherListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.e("real_showPayView-3");
							realShowPayView(context, uid, serverId, serverName,
									roleName, roleLevel, price, priceFixed, ext, finalCpOrderId, productName,
									token, null, null, skuId);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					};
					
					
					tvTitle.setText(ResourceUtil.getString2(context, "gamiplay_select_payment_type", ""));
					
					
					
					final String otherpay;
					final String otherpayurl;
					final String quickpaytype;
					{
						String temp = null;
						// A non-empty debug setting overrides GamiConfig for each of the three
						// values; an empty or missing debug value falls back to the config.
						if(TextUtils.isEmpty(GamiDebugConfig.getDebugConfig(context, "otherpay", null))){
							temp = GamiConfig.getOtherpay(context);
						} else {
							temp = GamiDebugConfig.getDebugConfig(context, "otherpay", null);
						}
						
						otherpay = temp;
					}					
					if(TextUtils.isEmpty(GamiDebugConfig.getDebugConfig(context, "otherpayurl", null))){
						otherpayurl = GamiConfig.getOtherpayurl(context);
					} else {
						otherpayurl = GamiDebugConfig.getDebugConfig(context, "otherpayurl", null);
					}
					{
						String temp = null;
						if(TextUtils.isEmpty(GamiDebugConfig.getDebugConfig(context, "quickpaytype", null))){
							temp = GamiConfig.getQuickpaytype(context);
						} else {
							temp = GamiDebugConfig.getDebugConfig(context, "quickpaytype", null);
						}
						
						quickpaytype = temp;
					}						
					
					// With no extra provider name configured, two buttons are shown (wallet and
					// other payments), and GONE removes the middle button from the layout.
					if(TextUtils.isEmpty(otherpay)){						
						
						//只显示两个按钮
						btnLeft.setText("Google Wallet");
						btnLeft.setOnClickListener(gwListener);
						
						btnRight.setText(ResourceUtil.getString2(context, "gamiplay_other_payments", ""));
						btnRight.setOnClickListener(otherListener);
						
						btnMiddle.setVisibility(View.GONE);
					}
					else{
						
						// The extra provider button opens the web pay page at otherpayurl with
						// quickpaytype, which adds quickpaytype and skuId to the signature and the
						// URL.
						btnLeft.setText(otherpay);						
						btnLeft.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LogUtil.e("real_showPayView-4");
								realShowPayView(context, uid, serverId, serverName,
										roleName, roleLevel, price, priceFixed, ext, finalCpOrderId, productName,
										token, otherpayurl, quickpaytype, skuId);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});	
						
						btnRight.setText("Google Wallet");
						btnRight.setOnClickListener(gwListener);
						
						btnMiddle.setText(ResourceUtil.getString2(context, "gamiplay_other_payments", ""));
						btnMiddle.setOnClickListener(otherListener);
						
						
						if(GamiConfig.getShowDownPayButton(context)){
							btnMiddle.setVisibility(View.VISIBLE);
						}
						else{
							// INVISIBLE rather than GONE, so the button's space stays reserved and
							// the other two keep their positions.
							btnMiddle.setVisibility(View.INVISIBLE);
						}
						
					}
					
					
					if(ManifestMetaConfig.getInstance(context).getCpIdRaw().equals("samplegame")){
						dialog.setCancelable(false);
					}
					
					
					// The chooser view is placed in the content area of the shared base layout,
					// and that layout's loading indicator is hidden.
					View bg = ViewHelper.inflateView(context,
							ResourceUtil.getResId(context, "layout", "gamiplay_base"), null);
					
					bg.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_base"));
					RelativeLayout gamiplay_base_content = (RelativeLayout)bg.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_base_content"));
					ViewGroup gamiplay_loading_progress_ly = (ViewGroup)bg.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_loading_progress_ly"));
					gamiplay_loading_progress_ly.setVisibility(View.GONE);
					
					gamiplay_base_content.addView(main, new ViewGroup.LayoutParams(
		                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
		                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
					
			        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			        // Dims what lies behind the dialog to 80 percent; the dim flag is needed for
			        // dimAmount to take effect.
			        lp.dimAmount=0.8f;
			        
			        dialog.getWindow().setAttributes(lp);
			        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					 
					
					if(!BuoyViewManager.isForceShow()){
						dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
					
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
			        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, and -1 is MATCH_PARENT.
			        layoutParams.addRule(13);
					dialog.getWindow().setContentView(bg, layoutParams);
					
				    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
					
				    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				    // Clearing these flags lets the dialog window take focus and use the input
				    // method; mode 4 is SOFT_INPUT_STATE_VISIBLE.
				    dialog.getWindow().setSoftInputMode(4);

				} else {
					LogUtil.d("gami, not all true GamiConfig.enableGoogleWalletBase:" + GamiConfig.getEnableGoogleWalletBase(context)
					+ ", GamiConfig.enableGoogleWalletRoleLevel:" + GamiConfig.getEnableGoogleWalletRoleLevel(context));
					
					LogUtil.e("real_showPayView-7");
					realShowPayView(context, uid, serverId, serverName,
							roleName, roleLevel, price, priceFixed, ext, cpOrderId, productName,
							token, null, null, skuId);
				}
			}
			catch (Exception e) {
				// Errors here are only printed: no order callback fires and no fallback page
				// opens.
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Builds the signed web pay URL and opens it in the pay view or the web view activity chosen
     * by GamiConfig's inner-payview value. Unlike showPayView, it returns silently with no order
     * callback when an input is missing.
     */
    private static void realShowPayView(final Context context, String uid,
			String serverId, String serverName, String roleName,
			int roleLevel, int price, boolean priceFixed, String ext,
			String cpOrderId, String productName, String token,
			String payViewUrl, String quickpayType, String skuId) {
		
		LogUtil.d("GamiPay.real_showPayView 1");

		// Tracked before the context and field checks, so aborted attempts are still logged.
		FacebookTracker.logInitiatedCheckout(context, String.valueOf(price), "normal", price);
		
		
		
		String payUrl = payViewUrl;
		if(context==null){
			LogUtil.e( "GAMIPAYSDK:Context 为NULL");
			return;
		}
		
		//支付接口使用缺省地址
		if(TextUtils.isEmpty(payUrl)){
			// Used whenever the caller passed a null or empty URL, which covers every caller
			// except the extra-provider button.
			payUrl = "https://mpay.paysdk.example/payapi/corp/pay.do";
		}

		//支付接口的必要参数不允许为空
		if(isEmptyString(uid)
				||isEmptyString(serverId)
				||isEmptyString(serverName)
				||isEmptyString(roleName)
				||isEmptyString(cpOrderId)	){
			LogUtil.e( "GAMIPAYSDK:用户充值参数 部分为空");
			return;
		}
		
		// Trimming happens after the blank check, so only values with real content reach the
		// signature and the URL.
		uid = uid.trim();
		serverId = serverId.trim();
		serverName = serverName.trim();
		roleName = roleName.trim();
		cpOrderId = cpOrderId.trim();
		
		if(isEmptyString(token)){
			LogUtil.e( "GAMIPAYSDK:token 为NULL");
			return;
		}
		
		token = token.trim();
		
		
		LogUtil.d("GamiPay.real_showPayView 2");
		
		String puid = "";
		String imei = "";
		// Blank ext and productName become empty strings so they are signed as empty and sent as
		// empty parameters.
		if(isEmptyString(ext)) {
			ext = "";
		} else {
			ext = ext.trim();
		}
		if(isEmptyString(productName)) {
			productName = "";
		} else {
			productName = productName.trim();
		}
		// If device lookup throws, puid and imei stay empty, and the order still proceeds with
		// those empty values in the signature and the URL.
		try {
			LogUtil.d("GamiPay.real_showPayView 21");
			FingerInfo fingerInfo = FingerInfo.getFinger(context);
			puid = fingerInfo.getUid(context);
			imei = fingerInfo.getImei(context);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("GamiPay.real_showPayView 3");
		try {
			
			LogUtil.d("GamiPay.real_showPayView 31");
			
			// Only uid, serverName, roleName, ext and productName are URL-encoded; serverId,
			// cpOrderId, token, pn, puid and imei go into the query as they are.
			String encodedUid = URLEncoder.encode(uid, "UTF-8");//uid	
			String encodedServerName = URLEncoder.encode(serverName, "UTF-8");//serverName
			String encodedRoleName = URLEncoder.encode(roleName, "UTF-8");//roleName
			
			String encodedExt;
			if(isEmptyString(ext)) {
				encodedExt = "";
			} else {
				encodedExt = URLEncoder.encode(ext, "UTF-8");			
			}
			String encodedProductName;
			if(isEmptyString(productName)) {
				encodedProductName = "";
			} else {
				encodedProductName = URLEncoder.encode(productName, "UTF-8");			
			}
			
			String pn = context.getPackageName();
			
			if(!isEmptyString(skuId)){
				skuId = skuId.trim();
			}
			String url = "";
			
			if(!TextUtils.isEmpty(quickpayType)){
				// The signature covers the raw, unencoded values in this fixed order, and any
				// change to the order or the set of values changes psw. A null skuId is skipped by
				// md5Sign.
				String psw = md5Sign(
						ManifestMetaConfig.getInstance(context).getCpIdRaw(),
						ManifestMetaConfig.getInstance(context).getGameIdRaw(),
						ManifestMetaConfig.getInstance(context).refreshChannelId(context),
						uid, serverId, serverName, roleName,
						String.valueOf(roleLevel), String.valueOf(price), Boolean.toString(priceFixed), ext, cpOrderId, token,
						pn, puid, imei, quickpayType,skuId);
				// This query mirrors the signed values but adds quickpaytype and productName;
				// productName is sent but is not part of the signature.
				url = payUrl + "?" + "cpid"
						+ "="
						+ ManifestMetaConfig.getInstance(context).getCpIdRaw()
						+ "&" + "gameid"
						+ "="
						+ ManifestMetaConfig.getInstance(context).getGameIdRaw()
						+ "&" + "channel"
						+ "="
						+ ManifestMetaConfig.getInstance(context)
								.refreshChannelId(context)
						+ "&" + "uid" + "=" + encodedUid
						+ "&" + "serverid" + "="
						+ serverId + "&" + "servername" + "="
						+ encodedServerName + "&" + "rolename"
						+ "="
						+ encodedRoleName + "&" + "rolelevel" + "="
						+ roleLevel + "&" + "psw"
						+ "=" + psw + "&" + "price"
						+ "=" + price + "&" + "priceFixed"
						+ "=" + Boolean.toString(priceFixed) + "&" + "ext" + "=" + encodedExt + "&"
						+ "cporderid" + "=" + cpOrderId
						+ "&" + "token" + "="
						+ token + "&" + "pn"
						+ "=" + pn + "&" + "puid"
						+ "=" + puid + "&" + "imei"
						+ "=" + imei + "&" + "quickpaytype"
						+ "=" + quickpayType + "&" + "productName"
						+ "=" + encodedProductName;
			}else{
				// Same as the quickpay branch minus quickpayType and skuId, in both the signature
				// and the query.
				String psw = md5Sign(
						ManifestMetaConfig.getInstance(context).getCpIdRaw(),
						ManifestMetaConfig.getInstance(context).getGameIdRaw(),
						ManifestMetaConfig.getInstance(context).refreshChannelId(context),
						uid, serverId, serverName, roleName,
						String.valueOf(roleLevel), String.valueOf(price), Boolean.toString(priceFixed), ext, cpOrderId, token,
						pn, puid, imei);
				url = payUrl + "?" + "cpid"
						+ "="
						+ ManifestMetaConfig.getInstance(context).getCpIdRaw()
						+ "&" + "gameid"
						+ "="
						+ ManifestMetaConfig.getInstance(context).getGameIdRaw()
						+ "&" + "channel"
						+ "="
						+ ManifestMetaConfig.getInstance(context)
								.refreshChannelId(context)
						+ "&" + "uid" + "=" + encodedUid
						+ "&" + "serverid" + "="
						+ serverId + "&" + "servername" + "="
						+ encodedServerName + "&" + "rolename"
						+ "="
						+ encodedRoleName + "&" + "rolelevel" + "="
						+ roleLevel + "&" + "psw"
						+ "=" + psw + "&" + "price"
						+ "=" + price + "&" + "priceFixed"
						+ "=" + Boolean.toString(priceFixed) + "&" + "ext" + "=" + encodedExt + "&"
						+ "cporderid" + "=" + cpOrderId
						+ "&" + "token" + "="
						+ token + "&" + "pn"
						+ "=" + pn + "&" + "puid"
						+ "=" + puid + "&" + "imei"
						+ "=" + imei + "&" + "productName"
						+ "=" + encodedProductName;
			}
			
			
			LogUtil.d("GamiPay.real_showPayView 4");
	
	
	
	
			// 0 opens the native pay view; 1 opens the web view and starts result polling; any
			// other value opens nothing.
			switch (GamiConfig.getInnerPayview(context)) {
			
			case 0:
				
				GamiPayviewActivity.start(context, url, cpOrderId, uid, serverId, serverName, roleName, roleLevel, price, priceFixed, ext, productName, token);			
				
				break;
				
			case 1:
				
				// Copies are needed because these parameters were reassigned above and the
				// anonymous listener can only capture variables that are never reassigned.
				final String finalExt = ext;
				final String finalProductName = productName;
				final String finalCpOrderId = cpOrderId;
				final String finalUid = uid;
				final String finalServerId = serverId;
				final String finalServerName = serverName;
				final String finalRoleName = roleName;
				final String finalToken = token;
				final int finalRoleLevel = roleLevel;
				final int finalPrice = price;
				final boolean finalPriceFixed = priceFixed;
				GamiWebviewActivity.start(context, url, 3841, true, new ReadyListener() {
					@Override
					public void onReady() {
						// Polling starts only when the page reports ready and an order listener is
						// registered; otherwise the result is not checked from here.
						if (SdkCallbackManager.hasOrderListener()) 
							CheckPayResultService.scheduleCheck(context,finalCpOrderId,finalUid,finalServerId,finalServerName,finalRoleName,finalRoleLevel,finalPrice,finalPriceFixed,finalExt,finalProductName,"",finalToken, null, null);
				    }});
				
				break;
			default:
				break;	
			}
			
			
			LogUtil.d("GamiPay.real_showPayView 5");
		}
		catch(Exception e) {
			e.printStackTrace();
		}


	}



	/**
	 * Looks up the wallet item for price and hands the entry's count and title to gwalletShowItem.
	 * When nothing matches, it shows the level-limit toast for players below the wallet role
	 * level, or opens the web pay page for everyone else.
	 */
	static void gwalletShowPayView(final Context context, String uid,
			String serverId, String serverName, String roleName,
			int roleLevel,final int price, boolean priceFixed, String ext,
			String cpOrderId, String productName, String skuId, String token) {
		
		LogUtil.d("gwallet_showPayView:skuId:" + skuId);

		// Rebuilt on each call rather than shared with showPayView, so both read the list as it
		// stands at call time.
		final List<ExtraInfo> priceList = PriceListLoader.buildPriceItems(context, GamiConfig.getGwItemList(context));

	LogUtil.d("GamiPay.gwallet_showPayView 2");
		boolean foundItem = false;

		// A price of zero or less never matches, so it goes straight to the not-found handling
		// below.
		if(price>0){

			LogUtil.d("GamiPay.gwallet_showPayView 21");
			for (ExtraInfo extraInfo : priceList) {

				if(extraInfo.getCount().equals(price)){

					// With no skuId, the first entry whose count equals price is used; with a
					// skuId, the entry must also have content equal to it. For example, two
					// entries priced 499 are told apart only by skuId.
					if(TextUtils.isEmpty(skuId)){
						gwalletShowItem(context, uid, serverId, serverName,
								roleName, roleLevel, extraInfo.getCount(), priceFixed, ext, cpOrderId, productName,
								extraInfo.getTitle(), token);
						foundItem = true;
						break;
					}
					else if(extraInfo.getContent().equals(skuId)){
						// The entry's title, not the caller's skuId, is passed on as the item's
						// sku.
						gwalletShowItem(context, uid, serverId, serverName,
								roleName, roleLevel, extraInfo.getCount(), priceFixed, ext, cpOrderId, productName,
								extraInfo.getTitle(), token);
						foundItem = true;
						break;
					}

				}
			}


		}

	LogUtil.d("GamiPay.gwallet_showPayView 3");
		if(!foundItem){
			// This check ignores the base wallet switch, unlike the one in showPayView.
			if(roleLevel < GamiConfig.getEnableGoogleWalletRoleLevel(context))
			{

				ThreadUtil.runOnMainThread(new Runnable() {


		
					@Override
					public void run() {
						Toast toast = Toast.makeText(context,
								ResourceUtil.getString2(context, "gamiplay_pay_sku_not_found_level_limit", ""), Toast.LENGTH_SHORT);
						toast.show();
		
					}
		
				});				
				return;
			}

			// At or above the level threshold, an unmatched price falls back to web pay with the
			// caller's original skuId.
			LogUtil.e( "real_showPayView-1");
			realShowPayView(context, uid, serverId, serverName,
			roleName, roleLevel, price, priceFixed, ext, cpOrderId, productName,
			token, null, null, skuId);

	LogUtil.d("GamiPay.gwallet_showPayView 34");

		}
	LogUtil.d("GamiPay.gwallet_showPayView 4");

	}
	
	/**
	 * Builds the wallet purchase request for one price list entry and starts GooglePayActivity;
	 * itemId here is the matched entry's count, which equals the requested price.
	 */
	private static void gwalletShowItem(final Context context, String uid,
			String serverId, String serverName, String roleName,
			int roleLevel, final int itemId, boolean priceFixed, String ext,
			String cpOrderId, String productName, 
			final String skuId, String token) {
		// Logged with the item count as both the content id and the value.
		FacebookTracker.logInitiatedCheckout(context, String.valueOf(itemId), "normal", itemId);
		LogUtil.d("gwallet_showPayView_each_item:itemid:" + skuId);


		
		if(isEmptyString(ext)) {
			ext = "";
		} else {
			ext = ext.trim();
		}
		if(isEmptyString(productName)) {
			productName = "";
		} else {
			productName = productName.trim();
		}
		
		// Matches skuId against entry titles, so the name comes from the same entry that
		// gwalletShowPayView chose, or becomes the prefix plus itemId when that lookup fails.
		final String productNameFinal = resolveProductName(context, skuId, itemId);
		
		// The resolved name goes to the constructor, while the caller's trimmed productName is
		// also set below; both values travel in the request.
		GooglePayInfo gwInfo = new GooglePayInfo(token, 
				skuId, 
				cpOrderId,
				itemId, 
				productNameFinal,
				GamiConfig.getWalletPn(context));

		gwInfo.setUid(uid)
			.setServerName(serverName)
			.setServerId(serverId)					
			.setRoleName(roleName)
			.setLevel(roleLevel)
			.setPriceFixed(priceFixed)
			.setExt(ext)
			.setProductName(productName);
		
		// The role and order fields must all be set on gwInfo before this call, since the activity
		// receives the object as it is at this point.
		GooglePayActivity.start(context, gwInfo, false);
	}
}
