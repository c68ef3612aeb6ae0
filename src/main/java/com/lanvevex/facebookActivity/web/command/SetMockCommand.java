package com.lanvevex.facebookActivity.web.command;

import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;

public class SetMockCommand extends WebCommand {
    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    @Override
    public void invoke(CommandContext context) {
        String mock = (String) context.getPayload();
        Boolean bMock = Boolean.parseBoolean(mock);
        FacebookActivityViewController.getInstance(context.getContext()).setPendingFlag(bMock);
    }
}
