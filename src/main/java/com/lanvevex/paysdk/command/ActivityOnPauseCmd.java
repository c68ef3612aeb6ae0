/*
 * Once the first parameter passes the resource check, the command reports the pause to
 * FacebookTracker and LifecycleDispatcher with that Activity and then closes the live chat; an
 * exception is logged and ends the sequence.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.livechat.LiveChatManager;

public class ActivityOnPauseCmd extends ICommand{

    @Override
    public void invoke(InvokeParam param) {
        try {
            Context c = (Context) param.getParams()[0];
            if (!GamiConfig.checkResourceOk(c)) {
                return;
            }

            Activity activity = (Activity) param.getParams()[0];
            FacebookTracker.logPause(activity);
            LifecycleDispatcher.dispatchPause(activity);
            // The chat is closed last, so an exception in either call above skips closing it.
            LiveChatManager.requireInstance().closeChat();

        }catch (Exception ex){
            LogUtil.e("ActivityOnPause-e:"+ex.toString());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
