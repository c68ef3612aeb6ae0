/*
 * After the resource check, the command logs the resume to FacebookTracker, dispatches it through
 * LifecycleDispatcher and opens the live chat, in that order, mirroring the pause command;
 * exceptions are caught and logged.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.livechat.LiveChatManager;

public class ActivityOnResumeCmd extends ICommand {

    @Override
    public void invoke(InvokeParam param) {
        try {
            Context c = (Context) param.getParams()[0];
            if (!GamiConfig.checkResourceOk(c)) {
                return;
            }

            Activity activity = (Activity) param.getParams()[0];
            FacebookTracker.logResume(activity);
            LifecycleDispatcher.dispatchResume(activity);
            // Reached only when both calls above returned normally.
            LiveChatManager.requireInstance().openChat();
        }catch (Exception ex){
            LogUtil.e("ActivityOnResume-e:"+ex.toString());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
