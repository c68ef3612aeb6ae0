package com.lanvevex.paysdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.GamiConfig;

import java.util.Arrays;

/**
 * Facebook SDK Login 封装类。
 */
public final class FacebookLoginHelper {

    private static CallbackManager callbackManager;

    private static volatile boolean initialized = false;

    public static CallbackManager getCallbackManager() {
        // 如果 CallbackManager 尚未创建，则立即创建
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * 处理登录之后的 onActivityResult 方法回调。
     * <p/>
     * 在登录的 Activity 的 onActivityResult 中调用该方法
     * <p/>
     * 如果尚未初始化，则初始化 Facebook SDK
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 如果未初始化，则立即初始化
        if (!initialized) {
            initialize(activity);
        }

        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用后会跳转到 Facebook 账号登录。在 onActivityResult 中处理登录之后的回调
     * <p/>
     * 在登录的 Activity 的 onActivityResult 中调用 handleActivityResult 方法
     * <p/>
     * 如果尚未初始化，则初始化 Facebook SDK
     */
    public static void logIn(Activity activity, FacebookCallback callback) {
        // 如果未初始化，则立即初始化
        if (!initialized) {
            initialize(activity);
        }

        LoginManager.getInstance().registerCallback(getCallbackManager(), callback);
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "user_friends", "email"));
    }

    /*
     * 确保已经执行 Facebook SDK 初始化
     */
    public static void ensureInitialized(Context context) {
        // 如果未初始化，则立即初始化
        if (!initialized) {
            initialize(context);
        }
    }

    /**
     * 退出登录
     * <p/>
     * 注销 Facebook 账号登录
     */
    public static void logOut2() {
        LoginManager.getInstance().logOut();
        LogUtil.d("facebook logout");
    }


    private static void initialize(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(GamiConfig.getFacebookAccountAppid(context));
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }

        // 初始化 CallbackManager
        getCallbackManager();

        // 标记已经初始化
        initialized = true;
    }
}
