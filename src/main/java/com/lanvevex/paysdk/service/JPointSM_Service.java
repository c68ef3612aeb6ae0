/*
 * Reports a package's install or removal to a remote task endpoint. Callers use enqueueTask, which
 * packs the package name and type into an intent and starts the service. IntentService then runs
 * onHandleIntent on its worker thread, one intent at a time. That method builds identifying
 * headers from the device fingerprint, this app's package and version, and the manifest channel.
 * It adds the current account's game uid and session token to the form values and posts them
 * without any progress dialog or toast.
 */
package com.lanvevex.paysdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lanvevex.common.device.EncodingUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提交状态改变的任务:添加或卸载
 */
public class JPointSM_Service extends IntentService {

    /**
     * Set in onCreate, which the service lifecycle runs before any onHandleIntent, so requests do
     * not see the null initial value.
     */
    private String taskUrl = null;// 服务器地址

    public JPointSM_Service() {
        super("JPointSM_Service");
    }

    /**
     * 调用这个方法在请求服务器提交软件状态
     *
     * @param context context
     * @param pkgName 包名
     * @param type    类型2表示安装,3表示卸载
     */
    public static void enqueueTask(Context context, String pkgName, int type) {
        // startService creates the service if needed; repeated calls are queued and handled in
        // order on the worker thread.
        Intent intent = new Intent(context, JPointSM_Service.class);
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("type", type);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskUrl = "https://account.sdk-host.example/usercenter/tasklist";
    }

    /**
     * 处理请求，将软件的安装或卸载状态提交到服务器
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d("JPointSM_Service.onHandleIntent 1");
        String pkgName = intent.getStringExtra("pkgName");
        // A missing type extra yields -1, so intents without a non-negative type are dropped
        // before any work is done.
        int type = intent.getIntExtra("type", -1);
        if (type < 0) {
            LogUtil.d("JPointSM_Service.onHandleIntent 11");
            return;
        }
        LogUtil.d("JPointSM_Service.onHandleIntent 2");
        List<BasicHeader> headers = new ArrayList<BasicHeader>();
        FingerInfo finger = FingerInfo.getFinger(this);
        String uid = finger.getUid(this);
        String pkgNameV = getPackageName();
        // Version code of this app's own package, sent as the shell version; the returned package
        // info is dereferenced directly.
        int versionCode = PackageUtil.getInstalledPackageInfo(this, pkgNameV).versionCode;
        String uinfo = finger.toJson();
        // The fingerprint JSON is turned into bytes with the platform default charset and encoded
        // before it goes into a header.
        uinfo = EncodingUtil.encodeToString(uinfo.getBytes());
        headers.add(new BasicHeader("from", "paysdk"));
        headers.add(new BasicHeader("paysdk-uid", uid));
        headers.add(new BasicHeader("paysdk-uinfo", uinfo));
        headers.add(new BasicHeader("paysdk-api-version", "4.0.0.2"));
        headers.add(new BasicHeader("paysdk-game-pkg", pkgNameV));
        // The game version code and name are sent as fixed values here, 1 and an empty string.
        headers.add(new BasicHeader("paysdk-game-vc", Integer.toString(1)));
        headers.add(new BasicHeader("paysdk-game-vn", ""));
        headers.add(new BasicHeader("paysdk-shell-pkg", pkgNameV));
        headers.add(new BasicHeader("paysdk-shell-vc", versionCode + ""));
        headers.add(new BasicHeader("paysdk-shell-channel", ManifestMetaConfig
                .getInstance(this).refreshChannelId(this)));

        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("action", "doaction"));
        values.add(new BasicNameValuePair("type", String.valueOf(type)));

        AccountInfo currentAccount = GamiAccountManager.getInstance(this)
                .getCurrentAccount();
        String gameuid = currentAccount.getGameUid();
        String sessiontoken = currentAccount.getSessionToken();
        LogUtil.d("JPointSM_Service.onHandleIntent 3");
        // The report needs a logged-in account and a target package. If any of the three values is
        // empty the method returns, even though the headers are already built.
        if (TextUtils.isEmpty(gameuid) || TextUtils.isEmpty(sessiontoken)
                || TextUtils.isEmpty(pkgName)) {
            LogUtil.e("gameuid or sessiontoken or pkgName is empty");
            return;
        }
        LogUtil.d("JPointSM_Service.onHandleIntent 4");
        // The changed package travels as param, next to the type 2 or 3 added above.
        values.add(new BasicNameValuePair("param", pkgName));
        values.add(new BasicNameValuePair("gameuid", gameuid));
        values.add(new BasicNameValuePair("sessiontoken", sessiontoken));

        // Progress and toast are turned off because this request runs from a background service
        // with no screen of its own.
        HttpRequestBuilder.create(JPointSM_Service.this,
                taskUrl, values, headers).setShowProgress(false).setShowToast(false)
                .execute();
        LogUtil.d("JPointSM_Service.onHandleIntent 7");
    }


}
