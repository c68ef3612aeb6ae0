package com.lanvevex.facebookActivity.web.command;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.lanvevex.facebookActivity.web.WebInternalCommand;
import com.lanvevex.facebookActivity.web.command2.CommandContext;

import org.json.JSONObject;

public class GetFacebookAccountInfo extends WebInternalCommand {

    @Override
    public void doInternal(final CommandContext ctx) {
        Utility.getGraphMeRequestWithCacheAsync(AccessToken.getCurrentAccessToken().getToken(), new Utility.GraphMeRequestWithCacheCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                String id = object.optString("id");
                String link = object.optString("link");
                Profile profile = new Profile(
                        id,
                        object.optString("first_name"),
                        object.optString("middle_name"),
                        object.optString("last_name"),
                        object.optString("name"),
                        link != null ? Uri.parse(link) : null);
                Profile.setCurrentProfile(profile);
                ctx.success(object);
            }

            @Override
            public void onFailure(FacebookException error) {
                ctx.error(1004, error.getMessage());
            }
        });
    }
}
