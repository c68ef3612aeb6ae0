/*
 * Initializes the LINE SDK context only when the config switch and both manifest values are
 * present, then registers an access-token listener whose callback is empty.
 */
package com.lanvevex.paysdk.support;

import android.content.Context;

import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.login.OnAccessTokenChangedListener;
import jp.line.android.sdk.model.AccessToken;

/**
 * LineSDK 辅助类，提供 SDK 初始化及启用状态检查
 */
public final class LineSdkHelper {

    /**
     * Does nothing unless isLineEnabled is true, so getSdkContext is only reached after
     * LineSdkContextManager.initialize has run.
     */
    public static void initialize(Context context) {

        // 执行 LineSDK 初始化
        if (isLineEnabled(context)) {
            // 初始化 LineSDK 上下文信息，可正常调用 getSdkContext 方法
            LineSdkContextManager.initialize(context.getApplicationContext());

            // 监听 AccessToken 变更事件（当前不做处理）
            LineSdkContextManager
                    .getSdkContext()
                    .getAuthManager()
                    .addOnAccessTokenChangedListener(new OnAccessTokenChangedListener() {
                        @Override
                        public void onAccessTokenChanged(AccessToken token) {
                        }
                    });
        }

    }

    /**
     * True only if the config switch is on and the manifest supplies both the auth scheme and the
     * channel id; a null for either one disables LINE.
     */
    public static boolean isLineEnabled(Context context) {
        return GamiConfig.getLineSdkEnable(context)
                && ManifestMetaConfig.getInstance(context).getLineAuthScheme() != null
                && ManifestMetaConfig.getInstance(context).getLineChannelId() != null;
    }

}
