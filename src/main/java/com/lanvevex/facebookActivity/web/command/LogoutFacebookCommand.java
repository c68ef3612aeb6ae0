package com.lanvevex.facebookActivity.web.command;

import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;

public class LogoutFacebookCommand extends WebCommand {

    final String FB_PKN = "com.facebook.katana";

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    @Override
    public void invoke(final CommandContext context) {
        FacebookActivityViewController.logout(context);
    }

}
