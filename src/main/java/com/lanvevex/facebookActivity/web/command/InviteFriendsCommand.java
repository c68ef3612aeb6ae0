package com.lanvevex.facebookActivity.web.command;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.facebookActivity.web.WebInternalCommand;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.paysdk.support.FacebookLoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsCommand extends WebInternalCommand {

    String TITLE_KEY = "title";
    String MESSAGE_KEY = "message";

    @Override
    public void doInternal(final CommandContext ctx) {
        try {
            JSONObject jsonObjectInvite = new JSONObject((String) ctx.getPayload());
            final List<String> friendList = new ArrayList<>();
            JSONArray jsonArray = jsonObjectInvite.getJSONArray("friends");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                friendList.add(jsonArray.getString(i));
            }
            String title = "";
            if (jsonObjectInvite.has(TITLE_KEY)) {
                title = jsonObjectInvite.getString(TITLE_KEY);
            }
            String msg = "";
            if (jsonObjectInvite.has(MESSAGE_KEY)) {
                msg = jsonObjectInvite.getString(MESSAGE_KEY);
            }
            Context context = ctx.getContext();
            if (!(context instanceof Activity)) {
                ctx.error("context error");
                return;
            }
            final GameRequestDialog gameRequestDialog = new GameRequestDialog((Activity) context);
            gameRequestDialog.registerCallback(
                    FacebookLoginHelper.getCallbackManager(),
                    new FacebookCallback() {
                        public void onSuccess(GameRequestDialog.Result result) {
                            LogUtil.d("Success!");
                            LogUtil.d("Request id: " + result.getRequestId());
                            try {
                                JSONArray array = new JSONArray(result.getRequestRecipients());
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("list", array);
                                ctx.success(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ctx.error(e.getMessage());
                            }
                        }

                        @Override
                        public void onSuccess(Object o) {
                            onSuccess((GameRequestDialog.Result) o);
                        }

                        @Override
                        public void onCancel() {
                            LogUtil.d("Canceled");
                            ctx.cancel();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            LogUtil.d(String.format(
                                    "Error: %s",
                                    error.toString()));
                            ctx.error(error.toString());
                        }
                    }
            );

            GameRequestContent content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(msg)
                    .setRecipients(friendList)
                    .build();
            if (GameRequestDialog.canShow()) {
                GameRequestDialog.show((Activity) context, content);
            } else {
                LogUtil.e("can not Show");
                ctx.error("can not Show");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ctx.error(e.getMessage());
        }
    }
}
