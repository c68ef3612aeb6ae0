/*
 * Runs SDK start-up. It first starts the APK update manager on every call, then, depending on a
 * stored resource-check result, may open a web view and end the process. Otherwise, on the main
 * thread, it stores the caller's listener, init params and context, starts tracking, shows the
 * init prompt and checks the version. The version callback completes start-up with PayFlow.init
 * whether the check succeeds or fails.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiInitPromptActivity;
import com.lanvevex.paysdk.GamiPlayUpdateWindowActivity;
import com.lanvevex.paysdk.DynamicLogoManager;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.apkupdate.ApkUpdateManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.GamiInitParams;
import com.lanvevex.paysdk.VersionManager;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.shares.net.shares.GLWebviewActivity;
import com.lanvevex.tracking.FacebookTracker;

public class SDKInitCmd extends ICommand {

	@Override
	public void invoke(final InvokeParam param) {	    
	        ApkUpdateManager.create().start(param.getContext()); 
	        
	   		// When a resource check is needed, result 1 opens the web view with type 0 and result
	   		// 3 with type 1, and the process is then killed; any other result continues to normal
	   		// init.
	   		if(GamiConfig.NeedToCheckResource(param.getContext())){
	   			int flag = GamiConfig.getCheckResourceResult(param.getContext());
	   			if(flag==1){
	   				GLWebviewActivity.startWithType((Activity) param.getContext(), 0);
	   				android.os.Process.killProcess(android.os.Process.myPid()); 
	   				return ;
	   			}else if(flag==3){
	   				GLWebviewActivity.startWithType((Activity) param.getContext(), 1);
	   				android.os.Process.killProcess(android.os.Process.myPid()); 
	   				return ;
	   			}
	   		}

        // When PayFlow.paying is already set, init is skipped with only a log, so the listener and
        // params stored earlier stay in place.
        if(PayFlow.paying) {
            LogUtil.e("gami, SDK has init return");
        } else {
        	LogUtil.d("SDKInitCmd.invoke 1");
            // Off the main thread, the same invoke is posted to the main thread and this call
            // returns at once, so the listener is registered later than the caller's return.
            if(!ThreadUtil.isOnMainThread()) {
                LogUtil.e("gami, initSDK required run on mainThread");
                ThreadUtil.runOnMainThread(new Runnable() {
                    public void run() {
                        invoke(param);
                    }
                });
            } else {
            	LogUtil.d("SDKInitCmd.invoke 2");
            	try {
            		LogUtil.d("SDKInitCmd.invoke 21");
            		// Params must be ordered activity, GamiInitParams, InitCallbackListener; a
            		// short array or a wrong type throws into the outer catch, which logs it and
            		// skips the rest of init, including PayFlow.init.
            		SdkCallbackManager.setInitListener((InitCallbackListener) param.getParams()[2]);
            		SdkCallbackManager.setInitParams((GamiInitParams) param.getParams()[1]);
            		final Activity activity = (Activity) param.getParams()[0];
            		SdkCallbackManager.appContext = param.getContext();
            		// AppsFlyer setup has its own catch so that Facebook init still runs.
            		// initFacebookSdk has no catch of its own, so a failure there ends init in the
            		// outer catch.
            		try {
            			FacebookTracker.initAppsFlyer((Context) param.getContext());
            	    } catch(Exception e){
            	    	Log.e("djtest", "initAppsfyler-e2:"+e.toString());
            	    }
            	    FacebookTracker.initFacebookSdk(param.getContext());
            	    try {
            	    	FacebookTracker.fetchDeepLinkData(param.getContext());
            	        FacebookTracker.registerConversionListener2((Context) param.getContext());
            	    } catch(Exception e){
            	    	Log.e("djtest", "iniup1-e:"+e.toString());
            	    }
					DynamicLogoManager.holdDownload();
            		GamiInitPromptActivity.popupGamiInitPromptWindow((Activity)activity);
            		VersionManager.getInstance().checkVersion(activity,new VersionManager.UpdateListener(){

            			// Called from both onSuccess and onFail, so PayFlow.init runs whatever the
            			// version result; if an update window was shown, the base activity is
            			// finished and the init prompt is shown again first.
            			private void onUpdateFinished() {
            				if(GamiPlayUpdateWindowActivity.isPopupUpdateWindow()){
            					BaseActivity.getBaseActivity().Finish();
            					GamiInitPromptActivity.popupGamiInitPromptWindow(activity);
            				} 
            				PayFlow.init(activity);
            			}

            			@Override
            			public void onSuccess(String msg) {
            				LogUtil.d("VersionManager-onSuccess"+msg);
            				onUpdateFinished();
            			}

            			@Override
            			public void onFail(String errorMsg) {
            				LogUtil.d("VersionManager-onFail"+errorMsg);
            				onUpdateFinished();
            			}});   	LogUtil.d("SDKInitCmd.invoke 22");     		
            	} catch (Exception e) {
            		LogUtil.e(e);
            	}
            	LogUtil.d("SDKInitCmd.invoke 3");
            }
        }
	}

	@Override
	public Object returnValue(String methodName, Object... params) {
		return null;
	}

}
