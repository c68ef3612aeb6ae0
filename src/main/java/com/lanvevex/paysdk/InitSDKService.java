/*
 * Runs the SDK's start-up work on a background service, then fetches the online config that
 * finishes initialisation. onHandleIntent sets up logging, polling, launch reporting and the
 * device fingerprint, then calls fetchOnlineInfo with three retries. fetchOnlineInfo can wait for
 * the CM check, then loads the config. On success it caches the config and releases held logo
 * downloads; on failure it retries and finally falls back to the cached copy. Either path ends in
 * processOnlineInfo, which sets up accounts and posts the UI-side completion steps to the main
 * thread. The cs_mode extra skips the account, SDK callback and buoy steps.
 */
package com.lanvevex.paysdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.device.JsonUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.appstate.PaymentRecordRepository;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.command.CheckCMCmd;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.support.LineSdkHelper;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.shares.net.shares.OnlineConfig;
import com.lanvevex.shares.net.shares.alarm.AlarmPoller;
import com.lanvevex.shares.net.shares.service.RA_Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InitSDKService extends IntentService {

    public InitSDKService() {
        super("InitSDK");
    }

    /**
     * Starts the service with no extras, so cs_mode reads as false and the full initialisation
     * runs.
     */
    public static void start(Context context) {
        LogUtil.d("InitSDKService.call 1");
        context.startService(new Intent(context, InitSDKService.class));
        LogUtil.d("InitSDKService.call 2");
    }

    /**
     * Each failed load schedules one more attempt with retries lowered by one; from
     * onHandleIntent's value of 3 that is up to four loads (3, 2, 1, 0), after which the cached
     * config is used.
     */
    final void fetchOnlineInfo(final Context context,
                               final boolean csMode,
                               final int retries,
                               final boolean firstTry) {
        LogUtil.d("InitSDKService.fetchOnlineInfo 1");
        final OnlineInfoFetcher.Callback callback = new OnlineInfoFetcher.Callback() {
            @Override
            public final void onSuccess(String arg0) {
                LogUtil.d("InitSDKService.fetchOnlineInfo.onSuccess 1");
                // Dynamic configs are refreshed before the release below so the queued logo views
                // are displayed with the new logo URL.
                GamiConfig.refreshDynamicConfigs(context, arg0);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main thread because releaseDownload calls displayLogo,
                        // which drives image views.
                        DynamicLogoManager.releaseDownload(context);
                    }
                });
                // The raw JSON is stored so a later run whose fetches all fail can still process
                // it in onFail.
                PrefsUtil.setStringPref(context, "online_cfg", "cfg", arg0);
                processOnlineInfo(arg0);
                LogUtil.d("InitSDKService.fetchOnlineInfo.onSuccess 2");
            }

            @Override
            public final void onFail() {
                LogUtil.d("InitSDKService.fetchOnlineInfo.onFail 1");
                ThreadUtil.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        if (retries > 0) {
                            ToastUtil.showBottomToastOnMain("retry", context);
                            PayFlow.initialized = false;
                            fetchOnlineInfo(context, csMode, retries - 1, false);
                        } else {
                            // no retries left: fall back to the last cached online config
                            String olCfgJson =
                                    PrefsUtil.getStringPref(context,
                                            "online_cfg",
                                            "cfg", "");
                            // With no cached copy the empty default reaches processOnlineInfo,
                            // whose JSON parse then falls back to an empty object, so accounts are
                            // set up with no line names.
                            processOnlineInfo(olCfgJson);
                        }
                    }
                });
                LogUtil.d("InitSDKService.fetchOnlineInfo.onFail 2");
            }

            private void processOnlineInfo(String arg0) {
                LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 1");

                LineSdkHelper.initialize(context);
                LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 2");
                // The "lns" string array becomes the line-name list for GamiAccountManager; a null
                // or empty array leaves the list empty.
                if (!csMode) {
                    LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 21");
                    JSONObject json;
                    try {
                        json = new JSONObject(arg0);
                    } catch (Exception e) {
                        json = new JSONObject();
                    }
                    String[] lineNames = JsonUtil.getStringArray(json, "lns");
                    List<String> srcLineNames = new ArrayList<String>();
                    if (null != lineNames && 0 != lineNames.length) {
                        for (String lineName : lineNames) {
                            srcLineNames.add(lineName);
                        }
                    }

                    // Failures during account setup are only logged, so the main-thread completion
                    // steps below still run.
                    try {
                        GamiAccountManager.getInstance(context).init(context,
                                srcLineNames);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }

                LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 3");
                // The remaining steps are posted to the main thread, so this method returns before
                // they run.
                ThreadUtil.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 31");
                        // Set on every completed processing pass, whether the config came from the
                        // network or from the cache.
                        PayFlow.paying = true;

                        String initToast =
                                GamiDebugConfig.getDebugConfig(context, "init_toast", null);
                        LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 32");
                        if (!StringUtil.isBlank(initToast)) {
                            LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 321");
                            ToastUtil.showBottomToastOnMain(initToast, context);
                        }

                        if (DynamicAPK.sTestChange) {
                            ToastUtil.showBottomToastOnMain("Init SDK SUC", context);
                            LogUtil.e("Init SDK SUC");
                        }

                        LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 33");

                        if (!csMode) {
                            LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 331");

                            LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 333");
                            SdkCallbackManager.onSdkInit(context);
                        }

                        LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 34");
                        if (!csMode) {
                            LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 341");
                            BuoyViewManager.getInstance().onShowFinished(context);
                        }
                        LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 35");
                        // The global code is set to 1 in both modes, after the optional onSdkInit
                        // and buoy steps.
                        SdkCallbackManager.setGlobalCode(context, 1);
                        LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 36");
                        // initialized is left false at the end of each pass, as it is before each
                        // retry.
                        PayFlow.initialized = false;
                        BuoyViewManager.getInstance().refreshItemConfigs(context);
                    }
                });
                LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 2");
            }

        };

        LogUtil.d("InitSDKService.fetchOnlineInfo 2");

        // The load runs off the calling thread; when the "usecheckcm" debug config is set, it
        // first polls every 500 ms until CheckCMCmd reports a result.
        ThreadUtil.runInBackground(new Runnable() {

            @Override
            public void run() {


                if (TextUtils.isEmpty(GamiDebugConfig.getDebugConfig(context, "usecheckcm", null))) {
                    OnlineInfoFetcher.load(context, callback);
                } else {
                    // wait until the CM check has finished
                    do {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (!CheckCMCmd.getCheckCmResult);
                    // The fetcher's CM requirement is only cleared here, never set, so a check
                    // that needs confirmation leaves cmRequired as it was.
                    if (!CheckCMCmd.cmConfirmRequired) {
                        OnlineInfoFetcher.cmRequired = false;
                    }
                    OnlineInfoFetcher.load(context, callback);
                }
            }
        });

        LogUtil.d("InitSDKService.fetchOnlineInfo 3");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d("InitSDKService.onHandleIntent 1");
        final boolean csMode = intent.getBooleanExtra("cs_mode", false);
        LogUtil.d("InitSDKService.onHandleIntent 2");
        if (!csMode) {
            LogUtil.d("InitSDKService.onHandleIntent 21");
            PaymentRecordRepository.INSTANCE.initPackageName(this);

            DynamicManager.getInstance().init(this);

        }

        LogUtil.d("InitSDKService.onHandleIntent 3");
        OnlineConfig.updateOnlineConfig(this);

        String packageName = getPackageName();
        LogUtil.setTag(packageName);
        LogUtil.d("SDKManager.initSDK 1");

        //Log Level
        LogUtil.d("SDKManager.initSDK 12");
        // Level 4 is applied first; the debug config lookup below then defaults to whatever
        // getLogLevel returns, and any "log_level" value must parse as an int.
        LogUtil.setLevel(4);

        LogUtil.d("SDKManager.initSDK 2");
        LogUtil.setLevel(Integer.parseInt(GamiDebugConfig.getDebugConfig(this, "log_level", "" + LogUtil.getLogLevel())));

        LogUtil.d("SDKManager.initSDK 3");


        AlarmPoller.getInstance(this).startPolling();


        LogUtil.d("SDKManager.initSDK 4");
        // Launch reporting failures are logged so the fingerprint and online-config steps still
        // run.
        try {
            LogUtil.d("SDKManager.onLaunch 1");
            RA_Service.onLaunch(this, packageName);
            LogUtil.d("SDKManager.onLaunch 2");
        } catch (Exception e) {
            LogUtil.e(e);
            LogUtil.d("SDKManager.onLaunch 3");
        }

        LogUtil.d("InitSDKService.onHandleIntent 4");
        //Fingerprint
        try {
            // Any Throwable from the advertising ID lookup or header refresh is caught, so a
            // device without an ID still reaches fetchOnlineInfo; tmpIdfa is set before it is
            // copied into the fingerprint.
            LogUtil.d("InitSDKService.onHandleIntent 41");
            FingerInfo.tmpIdfa = com.lanvevex.ads.idfa.provider.IdfaProvider.getInstance(this).getId();
            FingerInfo.getFinger(this).setIdfa(FingerInfo.tmpIdfa);
            LogUtil.d("InitSDKService idfa: " + FingerInfo.tmpIdfa);
            LogUtil.i("InitSDKService: idfa=" + FingerInfo.getFinger(this).getIdfa());

            RequestHeaders.INSTANCE.refreshUinfo(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        LogUtil.d("InitSDKService.onHandleIntent 5");
        // fetchOnlineInfo only schedules background work and returns, so the fetch and its
        // callbacks outlive this method on ThreadUtil threads.
        this.fetchOnlineInfo(this, csMode, 3, true);
        LogUtil.d("InitSDKService.onHandleIntent 6");


    }


}
