package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandManagerTest {

	@Test
	public void registersCommandsByNameAndIgnoresUnknownNames() {
		CommandManager manager = CommandManager.getInstance();
		manager.init(RuntimeEnvironment.getApplication());

		assertEquals(Boolean.FALSE, manager.returnValue(CommandManager.COMMAND_ACTIVITY_ON_BACKPRESSED, "backpressed"));
		assertNull(manager.returnValue(CommandManager.COMMAND_ACTIVITY_ON_BACKPRESSED, "other"));
		assertNull(manager.returnValue("no_such_command", "backpressed"));
		manager.invoke("no_such_command", InvokeParam.Create());
		manager.invoke(CommandManager.COMMAND_ACTIVITY_ON_BACKPRESSED, InvokeParam.Create().setParams(1));
	}
}
