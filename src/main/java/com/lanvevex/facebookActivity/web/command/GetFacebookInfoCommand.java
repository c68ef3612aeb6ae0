package com.lanvevex.facebookActivity.web.command;

import com.facebook.AccessToken;
import com.lanvevex.facebookActivity.web.WebInternalCommand;
import com.lanvevex.facebookActivity.web.command2.CommandContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFacebookInfoCommand extends WebInternalCommand {
    @Override
    public void doInternal(CommandContext ctx) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("facebook_uid", AccessToken.getCurrentAccessToken().getUserId());
            jsonObject.put("facebook_tokoen", AccessToken.getCurrentAccessToken().getToken());
            jsonObject.put("facebook_expires", AccessToken.getCurrentAccessToken().getExpires());
            ctx.success(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            ctx.error(e.getMessage());
        }

    }
}
