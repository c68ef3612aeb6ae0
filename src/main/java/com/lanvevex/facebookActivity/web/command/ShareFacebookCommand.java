package com.lanvevex.facebookActivity.web.command;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.facebookActivity.web.WebInternalCommand;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.paysdk.support.FacebookLoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFacebookCommand extends WebInternalCommand {


    String TITLE_KEY = "title";
    String MESSAGE_KEY = "message";
    String URL_KEY = "url";
    String permissionInNeed = " publish_actions";

    @Override
    public void doInternal(final CommandContext ctx) {
        try {
            JSONObject jsonObjectShare = new JSONObject((String) ctx.getPayload());

            String title = "testTitle";
            if (jsonObjectShare.has(TITLE_KEY)) {
                title = jsonObjectShare.getString(TITLE_KEY);
            }
            String msg = "testMsg";
            if (jsonObjectShare.has(MESSAGE_KEY)) {
                msg = jsonObjectShare.getString(MESSAGE_KEY);
            }
            String url = "https://www.facebook.com/FacebookDevelopers";
            if (jsonObjectShare.has(URL_KEY)) {
                url = jsonObjectShare.getString(URL_KEY);
            }
            final String finalTitle = title;
            final String finalMsg = msg;
            final String finalUrl = url;
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (GameRequestDialog.canShow()) {
                        Context context = ctx.getContext();
                        if (!(context instanceof Activity)) {
                            LogUtil.e("can not Show");
                            ctx.error("can not Show");
                            return;
                        }
                        final ShareDialog shareDialog = new ShareDialog((Activity) context);
                        shareDialog.registerCallback(
                                FacebookLoginHelper.getCallbackManager(),
                                new FacebookCallback() {
                                    public void onSuccess(Sharer.Result result) {
                                        LogUtil.d("Success!");
                                        LogUtil.d("Post id: " + result.getPostId());
                                        try {
                                            JSONObject jsonObject1 = new JSONObject();
                                            String postId = result.getPostId();
                                            if (postId != null) {
                                                jsonObject1.put("postid", postId);
                                            }
                                            ctx.success(jsonObject1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        onSuccess((Sharer.Result) o);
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
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentTitle(finalTitle)
                                .setContentDescription(finalMsg)
                                .setContentUrl(Uri.parse(finalUrl))
                                .build();

                        ShareDialog.show((Activity) ctx.getContext(), content);
                    } else {
                        LogUtil.e("can not Show");
                        ctx.error("can not Show");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ctx.error(e.getMessage());
        }
    }

}
