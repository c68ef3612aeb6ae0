/*
 * After the resource check, the command logs a stop to FacebookTracker and passes the Activity to
 * LifecycleDispatcher.dispatchStop; any exception is logged instead of reaching the caller.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.download.LifecycleDispatcher;

public class ActivityOnStopCmd extends ICommand {

    @Override
    public void invoke(InvokeParam param) {
        try {
            Context c = (Context) param.getParams()[0];
            if (!GamiConfig.checkResourceOk(c)) {
                return;
            }

            Activity activity = (Activity) param.getParams()[0];
            // The destroy command calls the same logStop, so a stop followed by a destroy calls it
            // twice.
            FacebookTracker.logStop();
            LifecycleDispatcher.dispatchStop(activity);
        }catch (Exception ex){
            LogUtil.e("ActivityOnStop-e:"+ex.toString());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
