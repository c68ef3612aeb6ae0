/*
 * Runs SDK initialization. It first starts the APK update manager and, when config asks for a
 * resource check, may open a web view and kill the process. Then, on the main thread, it stores
 * the init listener, sets up Facebook and AppsFlyer tracking, shows the init prompt and asks
 * VersionManager for a version check. Both version callbacks end in continueInit, which calls
 * PayFlow.init, so init goes on whatever the check returns. Params are positional: [0] the
 * Activity, [1] the InitCallbackListener, [2] an Object[] whose first entry may hold a Facebook
 * app id. When the static PayFlow.paying flag is already true, the call returns early.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiInitPromptActivity;
import com.lanvevex.paysdk.GamiPlayUpdateWindowActivity;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.apkupdate.ApkUpdateManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.VersionManager;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.shares.net.shares.GLWebviewActivity;
import com.lanvevex.tracking.FacebookTracker;

public class SDKInitWithMutiParamsCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
        return null;
    }

    @Override
    public void invoke(final InvokeParam param) {
        // Starts before every check below, so it runs even on calls that later return early or
        // kill the process.
        ApkUpdateManager.create().start(param.getContext());
        if (GamiConfig.NeedToCheckResource(param.getContext())) {
            int m_nCheckResourceResult = GamiConfig.getCheckResourceResult(param.getContext());
            // A check result of 1 or 3 opens the web view with type 0 or 1 and then kills this
            // process, so no later init step runs; any other result falls through.
            if (m_nCheckResourceResult == 1) {
                GLWebviewActivity.startWithType((Activity) param.getContext(), 0);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            if (m_nCheckResourceResult == 3) {
                GLWebviewActivity.startWithType((Activity) param.getContext(), 1);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }
        if (PayFlow.paying) {
            LogUtil.e("gami, SDK2 has init return");
            return;
        }

        // Set before the thread hop, so the app context is stored even on the first pass made off
        // the main thread.
        SdkCallbackManager.appContext = param.getContext();
        LogUtil.d("SDKInitWithMutiParamsCmd.invoke 1");
        // Re-posts the same param to the main thread and returns; that re-posted call repeats the
        // update start, the resource check and the paying check above.
        if (!ThreadUtil.isOnMainThread()) {
            LogUtil.e("gami, initSDK2 required run on mainThread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invoke(param);
                }
            });
            return;
        }
        LogUtil.d("SDKInitWithMutiParamsCmd.invoke 2");

        try {
            LogUtil.d("SDKInitWithMutiParamsCmd.invoke 21");
            // A missing params entry or a wrong type throws here and is caught at the end, leaving
            // init unfinished.
            InitCallbackListener mInitCallback = (InitCallbackListener) param.getParams()[1];

            LogUtil.d("SDKInitWithMutiParamsCmd.invoke 211");
            SdkCallbackManager.setInitListener(mInitCallback);
            LogUtil.d("SDKInitWithMutiParamsCmd.invoke 22");
            Object[] o = (Object[]) param.getParams()[2];
            LogUtil.d("SDKInitWithMutiParamsCmd.invoke 23");

            // A null or empty array, or a null or empty first entry, skips Facebook SDK setup; a
            // non-String first entry throws a ClassCastException that is caught below.
            String arg0 = null;
            if (o != null && o.length > 0) {
                arg0 = (String) o[0];
            }
            if (!TextUtils.isEmpty(arg0)) {
                GamiConfig.setDefFacebookAccountAppid(arg0);
                FacebookTracker.initFacebookSdk(param.getContext());
            }

            // Each tracker step has its own try, so an AppsFlyer failure does not stop deep link
            // fetching or the rest of init.
            try {
                FacebookTracker.initAppsFlyer((Context) param.getContext());
            } catch (Exception e2) {
                Log.e("djtest", "initAppsfyler-e2:" + e2.toString());
            }
            try {
                FacebookTracker.fetchDeepLinkData(param.getContext());
                FacebookTracker.registerConversionListener2((Context) param.getContext());
            } catch (Exception e) {
                Log.e("djtest", "iniup-e:" + e.toString());
            }

            String m_strFacebook = "";
            m_strFacebook = GamiConfig.getFacebookPromoAppid(param.getContext());
            boolean m_bWithPromo = false;
            if (!TextUtils.isEmpty(m_strFacebook)) {
                m_bWithPromo = true;
            }

            Bundle ResultPick = new Bundle();
            ResultPick.putString("arg1", "i");

            // The prompt and version check use the Activity from params[0], not
            // param.getContext().
            final Activity activity = (Activity) param.getParams()[0];

            GamiInitPromptActivity.popupGamiInitPromptWindow(activity);
            // onSuccess and onFail both call continueInit, so PayFlow.init runs whether the
            // version check succeeds or fails.
            VersionManager.getInstance().checkVersion(activity, new VersionManager.UpdateListener() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.d(s);
                    continueInit();
                }

                @Override
                public void onFail(String s) {
                    LogUtil.d(s);
                    continueInit();
                }

                private void continueInit() {
                    // If an update window was popped up, the current base activity is finished and
                    // the init prompt shown again before PayFlow.init.
                    if (GamiPlayUpdateWindowActivity.isPopupUpdateWindow())
                    {
                        BaseActivity.getBaseActivity().Finish();
                        GamiInitPromptActivity.popupGamiInitPromptWindow(activity);
                    };
                    PayFlow.init(activity);
                }
            });
            LogUtil.d("SDKInitCmd.invoke 22");

        } catch (Exception e) {
            // Any exception from the steps above is only logged here.
            LogUtil.e(e);
        }

        LogUtil.d("SDKInitCmd.invoke 3");

    }
}
