package com.lanvevex.facebookActivity.web.command;

import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountInfoCommand extends WebCommand {
    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    @Override
    public void invoke(CommandContext context) {
        try {
            context.success(new JSONObject(accountInfoToJsonString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String accountInfoToJsonString() {
        AccountInfo accountInfo = GamiAccountManager.getInstance(null).getCurrentAccount();
        return accountInfo.toJsonString();
    }


}
