/*
 * Opens customer live chat in one of two ways, chosen by a config flag read from the context.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;

import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.LiveChatLauncher;

public class CmdShowCustomerView extends ICommand{
    @Override
    public void invoke(InvokeParam param) {
        Context context = param.getContext();
        // When the flag is true, LiveChatLauncher shows chat in a dialog; otherwise it opens in
        // GamiWebviewActivity.
        if(GamiConfig.isLivechat_show_in_dialog(context)){
            LiveChatLauncher.show(context);
        }
        else{
            GamiWebviewActivity.beginLiveChat(context);
        }
    }

    @Override
    public Object returnValue(String functionName, Object... params) {
        return null;
    }
}
