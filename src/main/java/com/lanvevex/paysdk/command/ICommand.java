/*
 * Base for the reflectively created commands: invoke performs an action, and returnValue answers a
 * named query.
 */
package com.lanvevex.paysdk.command;

import com.lanvevex.common.IPublic;

public abstract class ICommand implements IPublic {

	public ICommand() {
	}
	
	public abstract void invoke(InvokeParam param);
	public abstract Object returnValue(String methodName, Object... params);
	
}
