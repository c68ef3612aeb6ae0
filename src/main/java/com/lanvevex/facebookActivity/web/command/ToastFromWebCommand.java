package com.lanvevex.facebookActivity.web.command;

import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;

public class ToastFromWebCommand extends WebCommand {
    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    @Override
    public void invoke(CommandContext context) {
        final String args[] = context.getArgs();
        if (args.length <= 0) {
            return;
        }
        final String message = (String) context.getPayload();
        ToastUtil.showCenterLongToast(message, context.getContext());
    }
}
