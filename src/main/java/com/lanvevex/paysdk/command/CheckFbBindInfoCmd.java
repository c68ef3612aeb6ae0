/*
 * Asks the account server whether the current account has Facebook bound, and reports the answer
 * to a CheckFbBindInfoCallbackListener. invoke runs on the main thread, registers the listener
 * from its first parameter, and starts CheckFbMessageOnline on a background thread. That thread
 * signs the current account's game uid and session token, posts them, and parses the reply with
 * ApiResponse. Each outcome calls the listener on the main thread. Results go to resultcallback,
 * with true only when the data holds an acc_bined_info object that contains a facebookuserid key.
 * Network, server and exception failures go to errcallback.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.util.Log;

import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.auth.ApiResponse;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.interfaces.CheckFbBindInfoCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckFbBindInfoCmd extends ICommand {
    public static Boolean getCheckCmResult = false;
    public static Boolean checkFbResult = false;
    public CheckFbBindInfoCmd() {
    }

    /**
     * Exactly one listener call is posted on each path through the try block, and the catch posts
     * one more only if an exception was thrown before that.
     */
    private static void CheckFbMessageOnline(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("CheckFbMessageOnline.run 1");
                RequestHeaders INSTANCE = RequestHeaders.INSTANCE;
                List<NameValuePair> headers = INSTANCE.getHeaders();
                List<NameValuePair> params = new ArrayList<>();
                GamiAccountManager manager = GamiAccountManager.getInstance(context);
                try {
                // If there is no current account and this returns null, the NullPointerException
                // on the next line is reported through errcallback.
                AccountInfo account = manager.getCurrentAccount();
                String gameuid = account.getGameUid();
                String psw;
                String sessiontoken = account.getSessionToken();
                // Takes the characters at indexes 10 to 14. For a token "abcdefghijklmnop",
                // handleStr is "klmno", and psw hashes the game uid, the full token and "klmno" in
                // that order. A token shorter than 15 characters throws here and is reported as an
                // error.
                String handleStr = sessiontoken.substring(10, 15);
                String ps = gameuid + sessiontoken + handleStr;
                psw = HashUtil.hash(ps);
                params.add(new BasicNameValuePair("gameuid", gameuid));
                params.add(new BasicNameValuePair("sessiontoken", sessiontoken));
                params.add(new BasicNameValuePair("psw", psw));
                    String url = "https://account.vendor.example/usercenter/get_binded_info";
                    String responseTxt = HttpRequestBuilder.create(context, url, params, headers)
                            .setShowLoading(false)
                            .setCancelable(false)
                            .request();

                    // Only a null reply counts as a network error; any other text, even if empty,
                    // goes to ApiResponse.parse.
                    if (responseTxt == null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            public void run() {
                                SdkCallbackManager.getCheckFbBindListener()
                                        .errcallback("network error");
                            }
                        });
                    } else {
                        ApiResponse apiResp = ApiResponse.parse(responseTxt);
                        // A state code of 0 means success; any other code is passed to errcallback
                        // as "code-message", for example "3-expired".
                        if (apiResp.getState().getCode() == 0) {
                            boolean has_acc_bined_info = apiResp.getData().has("acc_bined_info");
                            Log.e("djtest", "has_acc_bined_info:"+has_acc_bined_info);
                            if(has_acc_bined_info){
                                // Throws a JSONException if acc_bined_info is not a JSON object,
                                // and the catch below reports it as an error.
                                JSONObject acc_bined_info = apiResp.getData().getJSONObject("acc_bined_info");
                                // Only the presence of the key is checked; its value is not read.
                                if(acc_bined_info.has("facebookuserid")){
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        public void run() {
                                            SdkCallbackManager.getCheckFbBindListener()
                                                    .resultcallback(true);
                                        }
                                    });
                                }
                                else{
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        public void run() {
                                            SdkCallbackManager.getCheckFbBindListener()
                                                    .resultcallback(false);
                                        }
                                    });
                                }
                            }
                            else{
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    public void run() {
                                        SdkCallbackManager.getCheckFbBindListener()
                                                .resultcallback(false);
                                    }
                                });
                            }
                        }
                        else{
                            ThreadUtil.runOnMainThread(new Runnable() {
                                public void run() {
                                    SdkCallbackManager.getCheckFbBindListener()
                                            .errcallback(
                                                    apiResp.getState().getCode()+"-"+apiResp.getState().getMessage()
                                            );
                                }
                            });
                        }
                    }
                    LogUtil.d("CheckFbMessageOnline.run 6");
                } catch (final Exception e) {
                    LogUtil.e(e);
                    LogUtil.d("CheckFbMessageOnline.run 8-e:"+e.getMessage());
                    ThreadUtil.runOnMainThread(new Runnable() {
                        public void run() {
                            SdkCallbackManager.getCheckFbBindListener()
                                    .errcallback("checkBindFB-err:"+e.getMessage());
                        }
                    });
                }
                LogUtil.d("CheckFbMessageOnline.run 7");
            }
        }).start();
    }

    /**
     * Same pattern as the other commands: it reposts itself to the main thread if needed, then
     * registers params[0] as the listener before starting the request thread, so every callback
     * finds it set.
     */
    @Override
    public void invoke(final InvokeParam param) {
        LogUtil.d("CheckFbBindInfoCmd-invoke-1");
        if (!ThreadUtil.isOnMainThread()) {
            LogUtil.e("vendor, initSDK required run on mainThread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("CheckFbBindInfoCmd-invoke-2");
                    CheckFbBindInfoCmd.this.invoke(param);
                }
            });
        } else {
            LogUtil.d("CheckFbBindInfoCmd-invoke-3");
            SdkCallbackManager.setCheckFbBindListener((CheckFbBindInfoCallbackListener)param.getParams()[0]);
            LogUtil.d("CheckFbBindInfoCmd-invoke-4");
            CheckFbMessageOnline(param.getContext());
            LogUtil.d("CheckFbBindInfoCmd-invoke-5");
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
