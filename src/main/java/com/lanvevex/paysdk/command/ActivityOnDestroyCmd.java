/*
 * After the resource check on the first parameter, the command stops Facebook tracking, releases
 * the live-chat instance and hands the Activity to LifecycleDispatcher.dispatchDestroy, logging
 * rather than rethrowing any exception.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.livechat.LiveChatManager;

public class ActivityOnDestroyCmd extends ICommand {

    @Override
    public void invoke(InvokeParam param) {
        try {
            Context c = (Context) param.getParams()[0];
            if (!GamiConfig.checkResourceOk(c)) {
                return;
            }

            Activity activity = (Activity) param.getParams()[0];
            FacebookTracker.logStop();
            // Each step runs only if the ones before it did not throw, so an exception here skips
            // dispatchDestroy below.
            LiveChatManager.requireInstance().release();
            LifecycleDispatcher.dispatchDestroy(activity);
        } catch (Exception ex) {
            LogUtil.e("ActivityOnDestroy-e:"+ex.toString());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
