/*
 * Base type for the commands that WebCommandManager looks up by name and runs with an InvokeParam.
 */
package com.lanvevex.webbridge;

import com.lanvevex.paysdk.command.InvokeParam;

public abstract class WebCommand {

	public abstract void execute(InvokeParam ctx);

}
