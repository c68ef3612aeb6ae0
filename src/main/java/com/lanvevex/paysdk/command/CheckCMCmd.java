/*
 * Runs a server check for the host app and reports the answer to a registered callback. invoke
 * hops onto the main thread, stores the CMCallbackListener passed as its first parameter in
 * SdkCallbackManager, and then starts NewCountDownCheck. That method sends a signed request on a
 * background thread and handles the text reply back on the main thread. A reply of "1" or "2" sets
 * the static flags and calls the listener with false or true, "4" ends the process, and any other
 * reply is ignored. Failures show a dialog whose confirm button starts the whole check again.
 */
package com.lanvevex.paysdk.command;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.device.StringCodec;
import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.interfaces.CMCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckCMCmd extends ICommand {
    /**
     * Set to true only after a reply of "1", "2" or "4" arrives; it stays false while requests
     * fail or return other text.
     */
    public static Boolean getCheckCmResult = false;
    /**
     * True after reply "2" and false after reply "1"; a reply of "4" leaves it unchanged.
     */
    public static Boolean cmConfirmRequired = false;
    /**
     * Builds a path inside the app's private data directory from the package name, with a short
     * fixed file name; the two methods below follow the same pattern with different names.
     */
    public static String getFlagFile(final Context ctx) {
        return "/data/data/" + ctx.getPackageName() + "/us";
    }
    public static String getNoNetworkFile(final Context ctx) {
        return "/data/data/" + ctx.getPackageName() + "/nl";
    }
    public static String getConnectFailFlagFile(final Context ctx) {
        return "/data/data/" + ctx.getPackageName() + "/cf";
    }

    /**
     * Each call starts a new thread, so a retry from the error dialog runs in parallel with
     * nothing else and repeats the whole request build, including a fresh timestamp and signature.
     */
    private static void NewCountDownCheck(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d("NewCountDownCheck1");
                    String cpid = ManifestMetaConfig.getInstance(context).getCpId();
                    String gameid = ManifestMetaConfig.getInstance(context).getGameId();
                    String pn = context.getPackageName();
                    PackageInfo p = PackageUtil.getInstalledPackageInfo(context, pn);
                    // If the package info comes back null, this line throws a
                    // NullPointerException, which the catch below turns into the retry dialog.
                    String vc = p.versionCode+"";
                    String puid = FingerInfo.getFinger(context).getUid(context);
                    String channel = ManifestMetaConfig.getInstance(context).refreshChannelId(context);
                    // Milliseconds since the epoch; because it is part of the signed string, every
                    // request carries a different sign.
                    String ts = String.valueOf(System.currentTimeMillis());
                    // signature over all request values followed by a fixed salt
                    String Pa1 = cpid+gameid+pn+vc+puid+channel+ts;
                    String Pa2 = StringCodec.decode
                            ("MTIzMTIzMTIzO3NhaztrZGZnO2RqZ2pnamo", "utf-8");
                    String Pa3 = Pa1 + Pa2;
                    // The server must concatenate the same values in the same order (cpid, gameid,
                    // pn, vc, puid, channel, ts, then the constant) to verify this hash, so
                    // reordering either the string or the parameters changes the result.
                    String sign = HashUtil.hash(Pa3);
                    LogUtil.d("NewCountDownCheck2");
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("cpid", cpid));
                    params.add(new BasicNameValuePair("gameid", gameid));
                    params.add(new BasicNameValuePair("pn", pn));
                    params.add(new BasicNameValuePair("vc", vc));
                    params.add(new BasicNameValuePair("puid", puid));
                    params.add(new BasicNameValuePair("channel", channel));
                    params.add(new BasicNameValuePair("ts", ts));
                    params.add(new BasicNameValuePair("sign", sign));
                    RequestHeaders INSTANCE = RequestHeaders.INSTANCE;
                    List<NameValuePair> headers = INSTANCE.getHeaders();
                    LogUtil.d("NewCountDownCheck3");
                    String response = HttpRequestBuilder.create(context, "mpay.vendor.example/uc/loadaccountlist", params, headers)
                            .setShowLoading(false)
                            .setCancelable(false)
                            .requestText();
                    LogUtil.d("NewCountDownCheck4");

                    // A null or empty body is treated as a network error, and the throw sends
                    // control to the catch block that shows the retry dialog.
                    if (TextUtils.isEmpty(response)) {
                        LogUtil.d("NewCountDownCheck5");
                        throw new Exception("NewCountDownCheck5-network-err");
                    }
                    LogUtil.d("NewCountDownCheck6");
                    // The reply is handled on the main thread so that listener callbacks and the
                    // process kill happen there; response is effectively final, so the Runnable
                    // can capture it.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        public void run() {
                            Log.e("djtest", "NewCountDownCheck-result:" + response);
                            if (response.equals("1")) {
                                LogUtil.d("NewCountDownCheck-re1");
                                CheckCMCmd.getCheckCmResult = true;
                                CheckCMCmd.cmConfirmRequired = false;
                                SdkCallbackManager.getCmListener().CMCallback(false);

                            } else if (response.equals("2")) {
                                CheckCMCmd.getCheckCmResult = true;
                                CheckCMCmd.cmConfirmRequired = true;
                                LogUtil.d("NewCountDownCheck-re2");
                                SdkCallbackManager.getCmListener().CMCallback(true);

                            } else if (response.equals("4")) {
                                CheckCMCmd.getCheckCmResult = true;
                                LogUtil.d("NewCountDownCheck-re4");
                                // Ends the app's own process without calling the listener.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });

                } catch (Exception e) {
                    // Catches every failure in the block above, including missing metadata, a null
                    // package info, request errors and the empty-reply throw.
                    Log.e("djtest", "NewCountDownCheck-e-"+e.toString());
                    ThreadUtil.runOnMainThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(ResourceUtil.getString2(context, "gamiplay_check_resource_no_network", ""));
                            builder.setPositiveButton(ResourceUtil.getString2(context, "gamiplay_sys_notice_confirm", ""), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface di, int whichButton) {
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        public void run() {
                                            di.dismiss();
                                            // Dismissing and then calling NewCountDownCheck again
                                            // gives unlimited retries, one dialog per failed
                                            // attempt.
                                            NewCountDownCheck(context);
                                        }
                                    });
                                }
                            });
                            builder.create().show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns null instead of throwing when packageName is null, when there is no PackageManager,
     * or when the lookup throws anything, such as a package that is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packInfo = null;
        try {
            if (packageName != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    packInfo = pm.getPackageInfo(packageName, 0);
                }
            }
        } catch (Throwable t) {
        }
        return packInfo;
    }

    /**
     * Reposts itself to the main thread when called from another thread, so the listener is always
     * stored on the main thread. params[0] must be a CMCallbackListener. It is stored before the
     * check thread starts, so the reply handler can reach it.
     */
    @Override
    public void invoke(final InvokeParam param) {
        LogUtil.d("CheckCMCmd-invoke-1");
        if (!ThreadUtil.isOnMainThread()) {
            LogUtil.e("vendor, initSDK required run on mainThread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("CheckCMCmd-invoke-2");
                    CheckCMCmd.this.invoke(param);
                }
            });
        } else {
            LogUtil.d("CheckCMCmd-invoke-3");
            SdkCallbackManager.setCmListener((CMCallbackListener)param.getParams()[0]);
            LogUtil.d("CheckCMCmd-invoke-4");
            NewCountDownCheck(param.getContext());
            LogUtil.d("CheckCMCmd-invoke-5");
        }
    }

    /**
     * Always returns null.
     */
    @Override
    public Object returnValue(String functionName, Object... params) {
        return null;
    }
}
