/*
 * When the first parameter passes GamiConfig.checkResourceOk, the command casts it to an Activity,
 * initialises BuoyViewManager with it and then flushes LifecycleDispatcher; any exception,
 * including a failed cast, is only logged.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.download.LifecycleDispatcher;

public class ActivityOnCreateCmd extends ICommand{

    @Override
    public void invoke(InvokeParam param) {
        try{
            Context c=(Context)param.getParams()[0];
            if(!GamiConfig.checkResourceOk(c)){
                return;
            }

            // The same first parameter is cast again, so it must be an Activity and not just a
            // Context; otherwise the ClassCastException is caught below and both steps are
            // skipped.
            Activity activity = (Activity) param.getParams()[0];

            BuoyViewManager.init(activity);
            // The flush happens only if the buoy init above returned without throwing.
            LifecycleDispatcher.flush();
        }catch (Exception ex){
            LogUtil.e("ActivityOnCreate-e:"+ex.toString());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
