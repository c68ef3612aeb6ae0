package com.lanvevex.facebookActivity.web.command;

import com.facebook.AccessToken;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;

import org.json.JSONObject;

/**
 * will automatic use facebook idtoken , facebook uid, and game_uid string
 */
public class SetAccountCommand extends WebCommand {
    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    final String GAMEUID_KE = "game_uid";
    final String FACEBOOK_UID_KEY = "facebook_uid";

    @Override
    public void invoke(CommandContext context) {
        try {
            AccountInfo account = GamiAccountManager.getInstance(context.getContext()).getCurrentAccount();
            if (context.getArgs() != null && context.getArgs().length > 0) {
                String sb = (String) context.getPayload();
                JSONObject jsonObject = new JSONObject(sb);
                if (jsonObject.has(GAMEUID_KE)) {
                    account.setGameUid(jsonObject.getString(GAMEUID_KE));
                }

                if (jsonObject.has(FACEBOOK_UID_KEY)) {
                    account.setOauthId(jsonObject.getString(FACEBOOK_UID_KEY));
                }

            } else {
                AccessToken facebookAccount = AccessToken.getCurrentAccessToken();
                account.setOauthId(facebookAccount.getUserId());
                account.setOauthToken(facebookAccount.getToken());
                int expire = (int) (facebookAccount.getExpires().getTime() / 1000);
                account.setOauthExpire(expire);
            }
            boolean b = GamiAccountManager.getInstance(context.getContext()).saveAccount(context.getContext(), account);
            if (b) {
                context.success();
            } else {
                context.error("can't setAccount");
            }

        } catch (Exception e) {
            e.printStackTrace();
            context.error(e.getMessage());
        }
    }
}
