/*
 * Calls FacebookTracker.initAppsFlyer with the invoke context; returnValue always gives null.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.tracking.FacebookTracker;

public class CmdInitAppsflyer extends ICommand {

    public CmdInitAppsflyer() {

    }

    @Override
    public void invoke(InvokeParam param) {
        FacebookTracker.initAppsFlyer(param.getContext());
    }

    @Override
    public Object returnValue(String functionName, Object... params) {
        return null;
    }
}
