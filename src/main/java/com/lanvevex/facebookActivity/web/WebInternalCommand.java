/*
 * Base for bridge commands that need a valid Facebook token. invoke checks that the current token
 * exists, has not expired and holds permissionInNeed when one is set. If the check passes,
 * doInternal runs on the main thread. If it fails, an auto-finish context starts a login whose
 * success runs doInternal later, and any other context gets a not_log_in reply.
 */
package com.lanvevex.facebookActivity.web;

import com.facebook.AccessToken;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;

public abstract class WebInternalCommand extends WebCommand {

    /**
     * Empty means no extra permission is checked; a subclass sets a permission name to require it
     * in the token.
     */
    protected String permissionInNeed = "";

    private void doCheckPermission(CommandContext commandContext) {

    }

    public abstract void doInternal(CommandContext commandContext);

    private void doLogin(CommandContext commandContext) {
        LoginRunnable runnable = new LoginRunnable(WebInternalCommand.this, commandContext);
        ThreadUtil.runOnMainThread(runnable);
    }

    @Override
    public void invoke(CommandContext commandContext) {
        // 检查是否登录，或是否过期
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if ((null == accessToken) || accessToken.isExpired() || (!StringUtil.isBlank(permissionInNeed) && !accessToken.getPermissions().contains(permissionInNeed))) {
            if (commandContext.isAutoFinish()) {
                // 尝试登录
                doLogin(commandContext);
            }
            else {
                // 直接返回失败，并告知未登录，或权限不足
                commandContext.notLoggedIn();
            }
        }
        else {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    doInternal(commandContext);
                }
            });
        }

    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

}
