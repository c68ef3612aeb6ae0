package com.lanvevex.facebookActivity.web.command;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanvevex.facebookActivity.web.GraphRequestHelper;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.paysdk.support.FacebookLoginHelper;

public class GetInviteableFriends extends WebCommand {

    public static final String GRAP_PATH = "/me/invitable_friends";

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    @Override
    public void invoke(final CommandContext ctx) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired() || !accessToken.getPermissions().contains("user_friends")) {
            //need relogin
            LoginManager.getInstance().registerCallback(FacebookLoginHelper.getCallbackManager(), new FacebookCallback() {
                @Override
                public void onSuccess(Object o) {
                    onSuccess((LoginResult) o);
                }

                public void onSuccess(LoginResult loginResult) {
                    GraphRequestHelper.sendRequest(ctx, null
                            , GRAP_PATH, null);
                }
                @Override
                public void onCancel() {
                    ctx.cancel();
                }
                @Override
                public void onError(FacebookException error) {
                    ctx.error(error.getMessage());
                }
            });
            FacebookActivityViewController.login();
        } else {
            //don't need relogin
            GraphRequestHelper.sendRequest(ctx, null
                    , GRAP_PATH, null);
        }

    }
}
