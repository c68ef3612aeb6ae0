package com.lanvevex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvevex.TestHost;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.FaceBookShareCallbaskListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class InitSDKServiceTest {

	private int shareCode;

	@Test
	public void commandsReadTheDefaultsUntilTheOnlineConfigSetsItsValues() throws Exception {
		StandInBackend.start();
		final Context context = RuntimeEnvironment.getApplication();

		assertEquals(100, cis(context));
		assertEquals(17, share(context)); // sharing is off

		// stubs/standin-config.json serves "cis": 80 and "isFacebookShareEnable": true.
		InitSDKService.start(context);
		assertTrue(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !PrefsUtil.getStringPref(context, "online_cfg", "cfg", "").isEmpty();
			}
		}, 20000));

		assertEquals(80, cis(context));
		assertEquals(13, share(context)); // sharing is on; no Facebook app is installed
	}

	private static int cis(Context context) {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_GET_CIS, InvokeParam.Create().setContext(context));
		return (Integer) CommandManager.getInstance().returnValue(CommandManager.COMMAND_GET_CIS, "");
	}

	private int share(Context context) {
		shareCode = 0;
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_SHARE_VIEW, InvokeParam.Create().setContext(context)
				.setParams("https://game.example/", "https://game.example/a.png", "name", "text", new FaceBookShareCallbaskListener() {
					public void onFaceBookShareCallBack(int code) {
						shareCode = code;
					}
				}));
		return shareCode;
	}
}
