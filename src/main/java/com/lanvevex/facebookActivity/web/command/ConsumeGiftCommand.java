package com.lanvevex.facebookActivity.web.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import org.json.JSONObject;

public class ConsumeGiftCommand extends WebCommand {
    final String CP_GIFT_KEY = "cpGiftId";
    final String MSG_KEY = "message";

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    @Override
    public void invoke(CommandContext context) {

        try {
            JSONObject jsonObject = new JSONObject((String) context.getPayload());
            String giftId = "";
            if (jsonObject.has(CP_GIFT_KEY)) {
                giftId = jsonObject.getString(CP_GIFT_KEY);
            }
            String msg = "";
            if (jsonObject.has(MSG_KEY)) {
                msg = jsonObject.getString(MSG_KEY);
            }
            LogUtil.d("GiftID:" + giftId + " msg:" + msg);
            SdkCallbackManager.notifyGift(giftId, msg);
            context.success();
        } catch (Exception e) {
            e.printStackTrace();
            context.error(e.getMessage());
        }

    }
}
