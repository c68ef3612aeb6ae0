package com.lanvevex.facebookActivity.web.command;

import com.lanvevex.facebookActivity.web.GraphRequestHelper;
import com.lanvevex.facebookActivity.web.WebInternalCommand;
import com.lanvevex.facebookActivity.web.command2.CommandContext;

public class GetAppFriends extends WebInternalCommand {

    public static final String GRAP_PATH = "/me/friends";


    @Override
    public void doInternal(CommandContext ctx) {
        GraphRequestHelper.sendRequest(ctx, null, GRAP_PATH, null);
    }
}
