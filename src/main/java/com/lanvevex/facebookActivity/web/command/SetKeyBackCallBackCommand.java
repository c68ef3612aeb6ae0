package com.lanvevex.facebookActivity.web.command;

import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;

public class SetKeyBackCallBackCommand extends WebCommand {
    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    @Override
    public void invoke(CommandContext context) {
        if (context.getArgs() == null) {
            FacebookActivityViewController.getInstance(context.getContext()).setCallbackName(null);
        } else {
            FacebookActivityViewController.getInstance(context.getContext()).setCallbackName((String) context.getPayload());
        }
    }
}
