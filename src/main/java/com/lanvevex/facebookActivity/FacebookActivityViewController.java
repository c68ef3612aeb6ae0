/*
 * Runs a task web page inside a full-screen dialog and relays Facebook login, logout and
 * app-request work for the game. One shared instance keeps the first context it was given, a map
 * of one-time results that the JavaScript bridge reads back by key, and the name of a page
 * function used for the back key. show() builds the dialog and its WebView once, checks that the
 * game is started and the player logged in, then loads the page with account and role values in
 * the query string; close() tears the dialog down through LoginDialogController. sendAppRequests()
 * forwards pending Facebook app requests to the server and stops once a per-account flag records
 * that none remain or the server accepted them.
 */
package com.lanvevex.facebookActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lanvevex.common.device.Codec;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.facebookActivity.web.GraphRequestHelper;
import com.lanvevex.facebookActivity.web.command2.BridgeResult;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.ResultCallback;
import com.lanvevex.facebookActivity.web.command.DeleteGameRequstComand;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.FacebookLoginHelper;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.view.PullToRefreshLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookActivityViewController {


    /**
     * First non-null context passed to getInstance; later calls never replace it. It is used as
     * the command context by the JavaScript bridge and cast to Activity for login.
     */
    Context context;
    /**
     * Passed with the current account's oauth id to PrefsUtil to store and read the flag that
     * stops sendAppRequests from repeating.
     */
    final String requestTag = "facebook_request";
    /**
     * Maps random UUID strings to result strings; FacebookJavaInterface.getReslut removes each
     * entry on read, so a stored result can be fetched only once.
     */
    Map results;
    private boolean pendingFlag = false;
    /**
     * Name of a page JavaScript function run on the back key; null or blank means the back key
     * closes the dialog instead.
     */
    private String callbackName = null;


    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    /**
     * Holder class so the single instance is created on first access to the holder, through the
     * JVM's class initialization.
     */
    static final class FacebookActivityHolder {
        static FacebookActivityViewController instance = new FacebookActivityViewController();
    }

    private FacebookActivityViewController() {
        results = new HashMap();
    }


    /**
     * Only the first non-null context is stored; later arguments, including null, are ignored, so
     * getInstance(null) just returns the shared instance once some caller has supplied a context.
     */
    public static FacebookActivityViewController getInstance(Context context) {
        if (FacebookActivityHolder.instance.context == null) {
            FacebookActivityHolder.instance.context = context;
        }
        return FacebookActivityHolder.instance;
    }

    /**
     * Stores result under a new random UUID and returns that key, which the page can later pass to
     * getReslut to take the value.
     */
    public String storeResult(String result) {
        String resultUUID = UUID.randomUUID().toString();
        results.put(resultUUID, result);
        return resultUUID;
    }

    /**
     * Runs on the main thread: clears the callback name so a later back press no longer calls into
     * the closed page, has LoginDialogController post destruction of its WebView and dialog, and
     * hides the buoy.
     */
    public void close() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setCallbackName(null);
                LoginDialogController.LoginDialogHolder.instance.onExit();
                BuoyViewManager.getInstance().hide();
            }
        });
    }

    /**
     * All view work is posted to the main thread. The dialog and WebView are built only when
     * LoginDialogController has no WebView, that is on the first show or after onExit has cleared
     * it; otherwise only Facebook initialization and the buoy run.
     */
    public void show(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FacebookLoginHelper.ensureInitialized(activity);
                BuoyViewManager.getInstance().show();
                LoginDialogController webActivity = LoginDialogController.getInstance();
                FacebookJavaInterface siteInter = new FacebookJavaInterface(context);
                final LoginDialogController loginDialogController = webActivity;
                if (webActivity.webView == null) {

                    float minWidth = TypedValue.applyDimension(1, 300, activity.getResources().getDisplayMetrics());
                    float minHeight = TypedValue.applyDimension(1, 250, activity.getResources().getDisplayMetrics());

                    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so these convert dp to pixels; at
                    // density 3.0 the 50 dp row height h becomes 150 px.
                    int h = (int) TypedValue.applyDimension(1, 50, activity.getResources().getDisplayMetrics());
                    int padding = (int) TypedValue.applyDimension(1, 80, activity.getResources().getDisplayMetrics());

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Not cancelable, so the back key is left entirely to the key listener set
                    // below.
                    builder.setCancelable(false);
                    loginDialogController.dialog = builder.create();
                    loginDialogController.dialog.show();
                    // The container is a RelativeLayout stacking the vertical page column with the
                    // loading overlay, which is added after it and so sits on top.
                    loginDialogController.container = new RelativeLayout(activity);
                    loginDialogController.layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                    LinearLayout layoutvew = new LinearLayout(activity);
                    layoutvew.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams covLayout = new RelativeLayout.LayoutParams(-1, -1);
                    covLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((RelativeLayout) loginDialogController.container).addView(layoutvew, covLayout);


                    LinearLayout.LayoutParams headLayout = new LinearLayout.LayoutParams(-1, -2);
                    LinearLayout ll = new LinearLayout(activity);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    // An editable address field with a JUMP button that loads whatever url was
                    // typed into the WebView; onPageFinished writes each loaded url back into this
                    // field.
                    EditText url = new EditText(activity);
                    ScrollView sw = new ScrollView(activity);
                    sw.addView(url, new PullToRefreshLayout.LayoutParams(-2));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, h);
                    lp.weight = 1;
                    loginDialogController.urlInput = url;
                    ll.addView(sw, lp);
                    Button btn = new Button(activity);
                    btn.setText("JUMP");
                    ll.addView(btn, new LinearLayout.LayoutParams(-2, -2));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginDialogController.webView.loadUrl(loginDialogController.urlInput.getText().toString());
                        }
                    });


                    // The WebView gets the controller as its page callback and the JavaScript
                    // bridge object created above.
                    loginDialogController.webView = new FacebookWebView(activity, loginDialogController, siteInter);
                    // Remote WebView debugging is switched on only on API 19 or later and only
                    // when the host app is built debuggable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }

                    LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(-1, -1);
                    layoutvew.addView(loginDialogController.webView, webViewParams);
                    // Loading overlay is inflated from a layout looked up by name at runtime, made
                    // transparent and kept hidden until onPageStarted shows it.
                    loginDialogController.loadingView = ViewHelper.inflateView(activity, ResourceUtil.getResId(activity, "layout", "gamiplay_livechat_load"), null);

                    loginDialogController.loadingView.setBackgroundColor(0);
                    RelativeLayout.LayoutParams covParams = new RelativeLayout.LayoutParams(-1, -1);

                    ((RelativeLayout) loginDialogController.container).addView(loginDialogController.loadingView, covParams);
                    loginDialogController.loadingView.setVisibility(View.GONE);

                    // Dims the activity behind to 40% and stretches the dialog window to fill the
                    // screen.
                    WindowManager.LayoutParams lps = loginDialogController.dialog.getWindow().getAttributes();
                    lps.dimAmount = 0.4f;
                    loginDialogController.dialog.getWindow().setAttributes(lps);
                    loginDialogController.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    loginDialogController.dialog.getWindow().setContentView(loginDialogController.container, loginDialogController.layoutParams);
                    loginDialogController.dialog.getWindow().setLayout(-1, -1);
                    // Clearing FLAG_ALT_FOCUSABLE_IM and FLAG_NOT_FOCUSABLE lets inputs inside the
                    // web page take focus and bring up the soft keyboard, which an AlertDialog
                    // window can otherwise block.
                    loginDialogController.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    loginDialogController.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    // Back on key-up first asks the page to handle it through invokeCallback; only
                    // when no callback name is set does the dialog close. Every key, back or not,
                    // is reported handled, so the dialog itself never reacts to keys.
                    loginDialogController.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            // 如果是返回键
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    boolean isOk = FacebookActivityViewController.getInstance(activity).invokeCallback();
                                    if (!isOk) {
                                        close();
                                    }
                                }
                                return true;
                            }
                            return true;
                        }
                    });
                    // Double-press guard: a key event more than backIntervalMs (1000 ms) after the
                    // last recorded one only shows a toast and records the time, while one inside
                    // that window closes. E.g. events at 0 and 600 ms close; events at 0 and 1500
                    // ms toast twice.
                    loginDialogController.loadingView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            long currentTime = new Date().getTime();
                            if (currentTime - loginDialogController.lastBackTime > loginDialogController.backIntervalMs) {
                                ToastUtil.showBottomLongToast("Click again to close", activity);
                                loginDialogController.lastBackTime = currentTime;
                            } else {
                                FacebookActivityViewController.getInstance(activity).close();
                            }
                            return true;
                        }
                    });

                    // The page is loaded only for a started game with a logged-in player; in
                    // either other case the just-built dialog is closed and a toast explains why.
                    if (!SdkCallbackManager.isStarted()) {
                        FacebookActivityViewController.getInstance(activity).close();
                        ToastUtil.showCenterLongToast(ResourceUtil.getString2(activity, "gamiplay_buoy_start_game_first", ""), activity);
                    } else if (!SdkCallbackManager.isLoggedIn()) {
                        ToastUtil.showCenterLongToast(ResourceUtil.getString2(activity, "gamiplay_buoy_should_login_first", ""), activity);
                        FacebookActivityViewController.getInstance(activity).close();
                        return;
                    } else {
                        GamiAccountManager gamiAccountManager = GamiAccountManager.getInstance(activity);
                        AccountInfo accountInfo = gamiAccountManager.getCurrentAccount();
                        String uid = accountInfo.getGameUid();
                        String oauth = accountInfo.getSessionToken();
                        try {
                            // Server and role values are trimmed and URL-encoded as UTF-8 before
                            // going into the query string; a null value from the account manager
                            // throws at trim() and lands in the catch below.
                            String serverId = URLEncoder.encode(gamiAccountManager.getCurrentServerID(activity).trim(), "UTF-8");
                            String serverName = URLEncoder.encode(gamiAccountManager.getCurrentServerName(activity).trim(), "UTF-8");
                            String rolelevel = URLEncoder.encode(gamiAccountManager.getCurrentRoleLevel(activity).trim(), "UTF-8");
                            String roleName = URLEncoder.encode(gamiAccountManager.getCurrentRoleName(activity).trim(), "UTF-8");
                            String url1 = "https://tasks.example/ext/usertask/index"
                                    + "?gameuid=" + uid
                                    + "&serverid=" + serverId
                                    + "&servername=" + serverName
                                    + "&rolelevel=" + rolelevel
                                    + "&rolename=" + roleName
                                    + "&sessiontoken=" + oauth;
                            // lang=en is added only when the device's default language is English;
                            // any other language adds no lang parameter.
                            String lang = Locale.getDefault().getLanguage();
                            if (lang.equals("en")) {
                                url1 += "&lang=en";
                            }
                            // fbuid is appended only when a Facebook access token is present; the
                            // page is loaded in both cases.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                url1 += "&fbuid=" + AccessToken.getCurrentAccessToken().getUserId();
                                loginDialogController.loadUrl(url1);
                            } else {
                                loginDialogController.loadUrl(url1);
                            }


                        } catch (Exception e) {
                            // Any failure while building the url is logged and shown as a toast,
                            // and the dialog stays open with nothing loaded.
                            LogUtil.e("FacebookActivityViewController-show-e:" + e.toString());
                            ToastUtil.showCenterLongToast("FacebookActivityViewController-show-e:" + e.toString(), activity);
                        }
                    }
                }
            }

        });
    }


    /**
     * Forwards the player's pending Facebook app requests to the server. A boolean preference
     * keyed by requestTag and the current account's oauth id stops repeat work: it is set when the
     * Graph response lists no requests or when the server accepts the forwarded list, and left
     * unset after any other outcome, so a later call tries again.
     */
    public void sendAppRequests() {
        if (PrefsUtil.getBooleanPref(context, requestTag, GamiAccountManager.getInstance(context).getCurrentAccount().getOauthId(), false)) {
            return;
        }

        // Graph API call for /me/apprequests; the result payload is JSON whose data.list holds the
        // pending requests.
        GraphRequestHelper.sendRequest(CommandContext.getInstance().setCallback(new ResultCallback() {
            @Override
            public void onResult(BridgeResult result) {
                String message = (String) result.getPayload();

                try {
                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    JSONArray requestList = dataJson.getJSONArray("list");
                    if (requestList.length() == 0) {
                        PrefsUtil.setBooleanPref(context, requestTag, GamiAccountManager.getInstance(context).getCurrentAccount().getOauthId(), true);
                    } else {
                        // The list is posted as Codec-encoded JSON together with Facebook,
                        // channel, account, package and device identifiers, all read here before
                        // the upload moves to a background thread.
                        final String listJson = requestList.toString();
                        final List params = new ArrayList();
                        params.add(new BasicNameValuePair("fbuid", AccessToken.getCurrentAccessToken().getUserId()));
                        params.add(new BasicNameValuePair("fbtoken", AccessToken.getCurrentAccessToken().getToken()));
                        params.add(new BasicNameValuePair("channelid", ManifestMetaConfig.getInstance(context).refreshChannelId(context)));
                        params.add(new BasicNameValuePair("gameuid", GamiAccountManager.getInstance(context).getCurrentAccount().getGameUid()));
                        params.add(new BasicNameValuePair("sessiontoken", GamiAccountManager.getInstance(context).getCurrentAccount().getSessionToken()));
                        params.add(new BasicNameValuePair("cpid", ManifestMetaConfig.getInstance(context).getCpIdRaw()));
                        params.add(new BasicNameValuePair("pn", context.getPackageName()));
                        params.add(new BasicNameValuePair("vc", String.valueOf(PackageUtil.getInstalledPackageInfo(context, context.getPackageName()).versionCode)));
                        params.add(new BasicNameValuePair("puid", FingerInfo.getFinger(context).getUid(context)));
                        params.add(new BasicNameValuePair("data", Codec.encode(listJson, "UTF-8")));
                        params.add(new BasicNameValuePair("name", GamiAccountManager.getInstance(context).getCurrentAccount().getNickName()));
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                List headers = RequestHeaders.INSTANCE.getHeaders();
                                // Posted without cache or retry, so one failed attempt just leaves
                                // the flag unset until the next call.
                                String result = HttpRequestBuilder.create(context, "https://tasks.example/ext/usertask/submitInviteData", params, headers).withCache(false).withRetry(false).execute();
                                if (!StringUtil.isBlank(result)) {
                                    JSONObject callerObj = null;
                                    try {
                                        callerObj = new JSONObject(result);
                                        // Success means state.code equals 0; then the requests are
                                        // deleted through DeleteGameRequstComand and the account's
                                        // flag is set.
                                        if (callerObj.has("state") && callerObj.getJSONObject("state").has("code")) {
                                            boolean flag = callerObj.getJSONObject("state").getInt("code") == 0 ? true : false;
                                            if (flag) {
                                                new DeleteGameRequstComand().invoke(CommandContext.getInstance());
                                                PrefsUtil.setBooleanPref(context, requestTag, GamiAccountManager.getInstance(context).getCurrentAccount().getOauthId(), true);
                                                return;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }), null, "/me/apprequests", null);
    }

    /**
     * On the main thread, logs out of the Facebook SDK and then clears the callbacks held by the
     * given command context.
     */
    public static void logout(final CommandContext commandContext) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("facebook logout");
                LoginManager.getInstance().logOut();
                commandContext.clearCallbacks();
            }
        });

    }

    /**
     * Starts Facebook login for public_profile, user_friends and email, using the context stored
     * in the shared instance as the Activity, so getInstance must first have been given an
     * Activity or the cast fails.
     */
    public static void login() {
        if (!StringUtil.isBlank("")) {
            LoginManager.getInstance().logInWithReadPermissions((Activity) FacebookActivityViewController.getInstance(null).context, Arrays.asList("public_profile", "user_friends", "email", ""));
        } else {
            LoginManager.getInstance().logInWithReadPermissions((Activity) FacebookActivityViewController.getInstance(null).context, Arrays.asList("public_profile", "user_friends", "email"));
        }
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    /**
     * With callback name onBack, loads javascript:onBack(); into the WebView so the page handles
     * the back key, and returns true; a blank name returns false so the caller closes the dialog.
     */
    public boolean invokeCallback() {
        if (!StringUtil.isBlank(callbackName)) {
            StringBuilder stringBuilder = new StringBuilder("javascript:"+callbackName + "();");
            LoginDialogController.getInstance().loadUrl(stringBuilder.toString());
            return true;
        }
        else return false;
    }


}
