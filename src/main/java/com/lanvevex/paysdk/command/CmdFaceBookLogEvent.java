/*
 * Forwards an event name (params[0]) and a Bundle (params[1]) to
 * FacebookTracker.logEventInBackground with the invoke context; a wrong type or missing parameter
 * is logged and swallowed.
 */
package com.lanvevex.paysdk.command;

import android.os.Bundle;
import android.util.Log;

import com.lanvevex.tracking.FacebookTracker;

public class CmdFaceBookLogEvent extends ICommand {

    public CmdFaceBookLogEvent() {

    }

    @Override
    public void invoke(InvokeParam param) {
        try {
            Log.i("djtest", "fb l ev");
            FacebookTracker.logEventInBackground(param.getContext(), (String)
                    param.getParams()[0], (Bundle) param.getParams()[1]);
        }catch (Exception e){
            Log.i("djtest", "fb l ev-e:"+e.toString());
        }
    }

    @Override
    public Object returnValue(String functionName, Object... params) {
        return null;
    }
}
