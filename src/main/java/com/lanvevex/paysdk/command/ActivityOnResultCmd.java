/*
 * Forwards an activity result, unpacked from params as Activity, request code, result code and
 * Intent in slots 0 to 3, first to FacebookLoginHelper and then to WebCommandManager.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Intent;

import com.lanvevex.paysdk.support.FacebookLoginHelper;
import com.lanvevex.webbridge.WebCommandManager;

public class ActivityOnResultCmd extends ICommand {

    @Override
    public void invoke(InvokeParam param) {
        final Activity activity = (Activity) param.getParams()[0];
        // There is no try block or resource check here: a missing slot, a null boxed code or a
        // wrong type throws straight to the caller.
        int requestCode = (int)param.getParams()[1];
        int resultCode= (int)param.getParams()[2];;
        final Intent data = (Intent)param.getParams()[3];;

        FacebookLoginHelper.handleActivityResult(activity,requestCode,resultCode,data);
        WebCommandManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
