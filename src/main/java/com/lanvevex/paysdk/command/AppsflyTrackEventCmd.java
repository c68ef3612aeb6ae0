/*
 * Sends an af_level_achieved event to AppsFlyer with the Map in parameter slot 2, for the calling
 * context; any exception, such as a short array or a wrong type, is silently dropped.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanvevex.common.util.LogUtil;

import java.util.Map;

public class AppsflyTrackEventCmd extends ICommand{

    @Override
    public void invoke(InvokeParam param) {
        try {
            LogUtil.d("SpecialInitCmd.invoke 2");
            Context context = param.getContext();
            Object[] params =param.getParams();
            // The cast is unchecked, so a Map with other value types passes here; a non-Map value
            // throws and is swallowed below.
            Map<String, Object> map = (Map<String, Object>) param.getParams()[2];
            AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", map);
        }
        catch (Exception e)
        {}
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
