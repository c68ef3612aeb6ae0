/*
 * Base for bridge commands: invoke runs the command, returnValue answers a named query, and
 * register, finish and unregister are optional hooks.
 */
package com.lanvevex.facebookActivity.web.command2;

/**
 * 封装web调用的命令
 */
public abstract class WebCommand {
    /**
     * 执行命令调用
     * @param commandContext
     */
    public abstract void invoke(CommandContext commandContext);

    public void register() {};

    public abstract Object returnValue(String methodName, Object... args);

    public void finish() {}

    public void unregister() {}
}
