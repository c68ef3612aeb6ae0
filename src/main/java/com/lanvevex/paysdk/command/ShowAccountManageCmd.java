/*
 * Opens the account user-center page in the SDK web view from the caller's context, with a ready
 * listener whose onReady is empty, so nothing runs once the page loads.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;

import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.webviews.ReadyListener;

public class ShowAccountManageCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
        return null;
    }

    @Override
    public void invoke(InvokeParam param) {
        Context context = param.getContext();
        // A fixed address; no account id or token is added to it here.
        String url = "https://account.vendor.example/usercenter/mainpage";
        GamiWebviewActivity.startWithParams(param.getContext(), url,
                null, new ReadyListener() {
                    @Override
                    public void onReady() {

                    }
                });
    }

}
