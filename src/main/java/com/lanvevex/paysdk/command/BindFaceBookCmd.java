/*
 * Binds a Facebook account to the current game account. invoke moves to the main thread, rejects
 * overlapping calls through the static DEALING flag, stores the bind listener from slot 0, logs
 * out of Facebook and starts a Facebook login using the context as an Activity. On login success
 * it fetches the user's id through a cached Graph me request and passes the id and access token to
 * BindFB, which posts them with the game uid and session token from a background thread. Each
 * result branch reports to the stored listener on the main thread and clears DEALING, which is
 * what lets the next call through.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.lanvevex.common.device.StringChecker;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.auth.ApiResponse;
import com.lanvevex.paysdk.support.FacebookLoginHelper;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.interfaces.BindFaceBookCallbackListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BindFaceBookCmd extends ICommand {

    /**
     * Busy flag: set in invoke and cleared in each result branch; while it is true, further invoke
     * calls return at once without notifying anyone.
     */
    public static Boolean DEALING = false;
    public static Boolean getCheckCmResult = false;
    public static Boolean bindCheckFlag =false;
    /**
     * Runs on a new thread and needs a current account: if there is none, getGameUid throws, and
     * the catch below turns that into bindFail(999, "bind err2:" plus the exception message).
     */
    private static void BindFB(final Context context,final String userid, final String AccessToken) {
        new Thread(new Runnable() {
            public void run() {
                LogUtil.d("BindFB.run 1");
                List headers = RequestHeaders.INSTANCE.getHeaders();

                List params = new ArrayList<>();
                try {
                AccountInfo loginedAccountInfo = GamiAccountManager.getInstance(context).getCurrentAccount();
                final String uid = loginedAccountInfo.getGameUid();
                final String token = loginedAccountInfo.getSessionToken();

                params.add(new BasicNameValuePair("gameuid", uid));
                params.add(new BasicNameValuePair("sessiontoken", token));

                params.add(new BasicNameValuePair("fbaccessToken",AccessToken));
                params.add(new BasicNameValuePair("fbuserID",userid));

                    // The request runs synchronously on this worker thread with encryption and
                    // retry disabled; a null result is treated as a network error.
                    String res =  HttpRequestBuilder.create(context, "https://account.sdk-host.example/usercenter/bindfacebook", params, headers).setEncrypt(false).setRetry(false).execute();
                    LogUtil.d("BindFB.run 3");
                    if (res == null) {
                        //网络错误
                        LogUtil.d("BindFB.run 4");
                        // Listener calls and the DEALING reset are posted to the main thread, the
                        // same thread on which invoke tests and sets the flag.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("BindFB.run bindFail-1");
                                // 999 marks a missing response or a local error here; 998 is used
                                // by invoke for Facebook-side failures before any request is sent.
                                SdkCallbackManager.getBindFbListener().bindFail(999, "network err");
                                DEALING = false;
                            }
                        });
                    } else {
                        final ApiResponse response = ApiResponse.parse(res);
                        // State code 0 means success; any other code is passed to bindFail
                        // together with the server's message.
                        if (response.getState().getCode() == 0) {
                            //获取成功
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d("BindFB.run bindSuccess-1");
                                    SdkCallbackManager.getBindFbListener().bindSuccess();
                                    DEALING = false;
                                }
                            });
                        } else {
                            //获取失败
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d("BindFB.run bindFail-2"+"network err:"+response.getState().getCode() + "-" + response.getState().getMessage());
                                    SdkCallbackManager.getBindFbListener().bindFail(response.getState().getCode(), response.getState().getMessage());
                                    DEALING = false;
                                }
                            });
                        }
                    }
                } catch (final Exception ex) {
                    //错误
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("BindFB.run bindFail-2"+"bind err2:"+ex.getMessage());
                            SdkCallbackManager.getBindFbListener().bindFail(999, "bind err2:"+ex.getMessage());
                            DEALING = false;
                        }
                    });
                }
                // Logged after whichever branch ran, but the listener may not have been called yet
                // because those calls are only posted.
                LogUtil.d("BindFB.run 7");
            }
        }).start();
    }
    @Override
    public void invoke(final InvokeParam param) {
       LogUtil.d("CheckFbBindInfoCmd-invoke-1");

        // Re-posts itself to the main thread and returns, so the rest of invoke, including the
        // DEALING check, only runs on the main thread.
        if (!ThreadUtil.isOnMainThread()) {
            LogUtil.e("nexo, initSDK required run on mainThread");
           ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("CheckFbBindInfoCmd-invoke-2");
                    invoke(param);
                }
            });
            return;
        }

        // Check-and-set of the busy flag; because it runs only on the main thread, two calls
        // cannot both pass it. A call made while busy is dropped with no callback, and its
        // listener is not stored.
        if(DEALING==false)
        {
            DEALING=true;
        }else
        {
            return;
        }

        LogUtil.d("CheckFbBindInfoCmd-invoke-3");

        // Slot 0 must hold a BindFaceBookCallbackListener; it replaces the stored listener, and
        // every later bind callback goes to it.
        SdkCallbackManager.setBindFbListener((BindFaceBookCallbackListener) param.getParams()[0]);
        LogUtil.d("CheckFbBindInfoCmd-invoke-4");
            LogUtil.d("CheckFbBindInfoCmd-invoke-5");

            Context context = param.getContext();


        // Any current Facebook session is logged out before the new login starts.
        FacebookLoginHelper.logOut2();

        // param.getContext() must be an Activity, both for this cast and for the BindFB call
        // below.
        FacebookLoginHelper.logIn((Activity)param.getContext(),

                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The token is read from the SDK's current AccessToken, not from the login
                        // result object.
                        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

                        // Without a token, the profile is cleared and the bind fails with 998.
                        if (accessToken == null) {
                            Profile.setCurrentProfile(null);
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkCallbackManager.getBindFbListener().bindFail(998, "Facebook AccessToken is null");
                                    DEALING = false;
                                }
                            });
                            return;
                        }
                        // Fetches the me record for the token asynchronously, possibly from cache;
                        // the callbacks below receive it.
                        Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {

                            @Override
                            public void onSuccess(final JSONObject userInfo) {

                                final String fbid = userInfo.optString("id");
                                String fbName = userInfo.optString("name");
                                String fbfirstName = userInfo.optString("first_name");
                                String fbmiddlename = userInfo.optString("middle_name");
                                String fbepicUrl = userInfo.optString("link");
                                String lastname = userInfo.optString("last_name");

                                Date expires = accessToken.getExpires();
                                long expireTime = expires.getTime();
                                // If the token or the id is empty, a Profile is built from the
                                // returned fields and set as current, and the bind then fails with
                                // 998.
                                if (StringChecker.isEmpty(accessToken.getToken()) || StringChecker.isEmpty(fbid)) {

                                    Uri fbEpicUri = fbepicUrl != null ? Uri.parse(fbepicUrl) : null;
                                    Profile.setCurrentProfile(new Profile(fbid, fbfirstName, fbmiddlename, lastname, fbName, fbEpicUri));
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.d("BindFB.run bindFail-4:" +"fbid or token is null");
                                            SdkCallbackManager.getBindFbListener().bindFail(998, "fbid or token is null");
                                            DEALING = false;
                                        }
                                    });
                                } else {

                                    // Both the id and the token are non-empty here; the server
                                    // request itself runs on BindFB's background thread.
                                    BindFB((Activity)param.getContext(),fbid,accessToken.getToken());

                                }
                            }

                            @Override
                            public void onFailure(final FacebookException error) {
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.d("BindFB.run bindFail-3:get FB info fail:" +error.toString());
                                        SdkCallbackManager.getBindFbListener().bindFail(998, "get FB info fail:" + error.toString());
                                        DEALING = false;
                                    }
                                });
                            }
                        });


                    }

                    @Override
                    public void onCancel() {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("bindtest", "bbbbb");
                                SdkCallbackManager.getBindFbListener().bindCancel();
                                DEALING = false;
                            }
                        });
                    }

                    @Override
                    public void onError(final FacebookException error) {

                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkCallbackManager.getBindFbListener().bindFail(999, error.toString());
                                DEALING = false;
                            }
                        });
                    }
                }
        );

        }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
