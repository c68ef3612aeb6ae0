package com.lanvevex.webbridge;

import com.lanvevex.d.builder.ContextArgsBuilder;

public abstract class WebCommand {

	public abstract void execute(ContextArgsBuilder ctx);

}
