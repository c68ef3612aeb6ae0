/*
 * Finishes the current base activity when one exists; with no base activity the command does
 * nothing.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.paysdk.acitivity.BaseActivity;

public class SdkInitFinishedCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
        return null;
    }

    @Override
    public void invoke(InvokeParam param) {
        BaseActivity mActivity = BaseActivity.getBaseActivity();
        if (mActivity != null) {
            mActivity.Finish();
        }
        param.getParams();
    }

}
