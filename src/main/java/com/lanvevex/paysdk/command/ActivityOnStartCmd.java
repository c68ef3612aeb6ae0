/*
 * After the resource check on the first parameter, the command only logs a start to
 * FacebookTracker; exceptions, including a first parameter that is not a Context, are caught and
 * logged.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;

import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.GamiConfig;

public class ActivityOnStartCmd extends ICommand {

    @Override
    public void invoke(InvokeParam param) {
        try {
            // Only the Context cast is made here; unlike the other lifecycle commands, no Activity
            // is required.
            Context c = (Context) param.getParams()[0];
            if (!GamiConfig.checkResourceOk(c)) {
                return;
            }

            param.getParams();
            FacebookTracker.logStart();
        }catch (Exception ex){
            LogUtil.e("ActivityOnStart-e:"+ex.toString());
        }
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
