/*
 * Application start-up command that first stores the launch time and context in static fields. It
 * then initialises, in order, the manifest config, the command manager, request headers, the
 * AppsFlyer disable flag, crash reporting, global code 0, the debug config, resources for the
 * sdkcore package, the live-chat instance and the message-queue and rebate-dialog registrations.
 * Firebase init and topic subscription run on a new background thread, so invoke returns without
 * waiting for them. The static helpers build per-package flag-file paths and look up PackageInfo.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvevex.FCM.FirebaseManager;
import com.lanvevex.FCM.MessageQueue;
import com.lanvevex.tracking.AppsFlyerHelper;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.limit.rebate.RebateDialog;
import com.lanvevex.paysdk.DynamicAPK;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.crash.CrashReporter;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.livechat.LiveChatManager;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.CountDownLatch;

public class AppInitCmd extends ICommand {
    private CountDownLatch downLatch = new CountDownLatch(1);
    /**
     * Set by invoke and read by the Firebase thread; it is null until invoke has run.
     */
    public static Context AppContext;
    /**
     * Wall-clock milliseconds taken at the start of invoke.
     */
    public static long launchTimeStamp;

    /**
     * The path sits under the app's private data directory; for package a.b it is
     * /data/data/a.b/us.
     */
    public static String getFlagFile(Context context) {
        return "/data/data/" + context.getPackageName() + "/us";
    }

    /**
     * Same pattern with the suffix nl, for example /data/data/a.b/nl.
     */
    public static String getNoNetworkFile(Context context) {
        return "/data/data/" + context.getPackageName() + "/nl";
    }

    /**
     * Same pattern with the suffix cf, for example /data/data/a.b/cf.
     */
    public static String getConnectFailFlagFile(Context context) {
        return "/data/data/" + context.getPackageName() + "/cf";
    }


    /**
     * Returns null when packageName is null, when there is no PackageManager, or when the lookup
     * throws anything, including for an unknown package; flags 0 request no extra fields.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            if (packageName != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    pi = pm.getPackageInfo(packageName, 0);
                }
            }
        } catch (Throwable e) {
        }

        return pi;
    }


    @Override
    public void invoke(InvokeParam param) {
        LogUtil.d("AppInitCmd.invoke 0");
        LogUtil.d("AppInitCmd.invoke 1");
        LogUtil.d("AppInitCmd.invoke 2");
        // The timestamp and static context are set before anything else, so everything started
        // below, including the Firebase thread, can read them.
        launchTimeStamp = System.currentTimeMillis();
        AppContext = param.getContext();
        //1.app初始化
        //2.组织hander请求头
        ManifestMetaConfig.init(param.getContext());
        CommandManager.getInstance().init(param.getContext());
        RequestHeaders.INSTANCE.buildHeaders(param.getContext());
        AppsFlyerHelper.checkDisableFlag(AppContext);
        CrashReporter.init(param.getContext());


        LogUtil.d("AppInitCmd.invoke 3");
        // Global code 0 is set at start-up; the role-loaded command later sets 3.
        SdkCallbackManager.setGlobalCode(param.getContext(), 0);

        LogUtil.d("AppInitCmd.invoke 4");
        GamiDebugConfig.readConfig(param.getContext());
        LogUtil.d("AppInitCmd.invoke 5");

        LogUtil.d("AppInitCmd.invoke 6");

        // Resources for "com.lanvevex.sdkcore" are resolved through the class loader and resources
        // that DynamicAPK supplies for this context.
        ResourceUtil.init("com.lanvevex.sdkcore", DynamicAPK.getClassLoader(param.getContext()), DynamicAPK.getResources(param.getContext()));

        LogUtil.d("AppInitCmd.invoke 7");

        // The live-chat instance is obtained here with the app context, ahead of the
        // requireInstance calls made by the lifecycle commands.
        LiveChatManager.getInstance(param.getContext());

        LogUtil.d("AppInitCmd.invoke 8");

        MessageQueue.registerActivityListener();
        RebateDialog.getInstance().registerLifecycle();
        LogUtil.d("AppInitCmd.invoke 9");

        //Firebase 初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d("FirebaseManager 1");
                    // Reads the static AppContext, which invoke set before starting this thread.
                    FirebaseManager.init(AppInitCmd.AppContext);
                    // in order to receive GCM message
                    if (FirebaseManager.isGmsAvailable(AppInitCmd.AppContext))
                    {
                        // The gamiNews subscription happens only when the availability check
                        // passes; any exception from init or subscription is logged and not
                        // rethrown.
                        FirebaseMessaging.getInstance().subscribeToTopic("gamiNews");
                        LogUtil.d("FirebaseManager 4");
                    }
                } catch (Exception e) {
                    LogUtil.e("FirebaseManager init and subscribeToTopic error Exception " + e);
                }
            }
        }).start();

        LogUtil.d("AppInitCmd.invoke 10");

    }

    @Override
    public Object returnValue(String methodName, Object... args) {

        return null;
    }

}
