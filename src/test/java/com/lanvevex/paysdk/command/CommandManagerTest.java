package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {

	@Test
	public void registersCommandsByNameAndIgnoresUnknownNames() {
		// The demo app's start (AppInitCmd) has filled the command table.
		CommandManager manager = CommandManager.getInstance();

		assertEquals(Boolean.FALSE, manager.returnValue(CommandManager.COMMAND_ACTIVITY_ON_BACKPRESSED, "backpressed"));
		assertNull(manager.returnValue(CommandManager.COMMAND_ACTIVITY_ON_BACKPRESSED, "other"));
		assertNull(manager.returnValue("no_such_command", "backpressed"));
		manager.invoke("no_such_command", InvokeParam.Create());
		manager.invoke(CommandManager.COMMAND_ACTIVITY_ON_BACKPRESSED, InvokeParam.Create().setParams(1));
	}
}
