package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.lanvevex.TestHost;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.interfaces.CMCallbackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInBackend;

/** command_check_cm: the signed account-list request and the game's CMCallback. */
@RunWith(RobolectricTestRunner.class)
public class CheckCMCmdTest {

	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Boolean> answers = new ArrayList<Boolean>();

	private void checkCm() {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_CHECK_CM, InvokeParam.Create().setContext(game)
				.setParams(new CMCallbackListener() {
					public void CMCallback(boolean confirmRequired) {
						answers.add(confirmRequired);
					}
				}));
	}

	@Test
	public void theServerAnswersFromTheChannelWhetherConfirmationIsRequired() throws Exception {
		StandInBackend backend = StandInBackend.start();
		checkCm();
		assertTrue(TestHost.runUntil(() -> !answers.isEmpty(), 10000));
		TestHost.runUntil(() -> false, 200);
		assertEquals(Collections.singletonList(false), answers);
		assertEquals("demochannel", backend.requestsTo("/uc/loadaccountlist").get(0).get("channel"));
		assertEquals(32, backend.requestsTo("/uc/loadaccountlist").get(0).get("sign").length());

		// stubs/standin-config.json lists "cm-confirm" in cm_confirm_channels.
		File cfg = new File(Environment.getExternalStorageDirectory(), "gamelab/cfg/" + game.getPackageName() + ".cfg");
		cfg.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(cfg);
		writer.write("{\"channelid\":\"cm-confirm\"}");
		writer.close();
		GamiDebugConfig.readConfig(game);
		answers.clear();
		checkCm();
		assertTrue(TestHost.runUntil(() -> !answers.isEmpty(), 10000));
		TestHost.runUntil(() -> false, 200);
		assertEquals(Collections.singletonList(true), answers);
	}

	@Test
	public void aNetworkErrorAsksToRetry() throws Exception {
		StandInBackend.start();
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				SocketAddress closed = new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 9);
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, closed));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			checkCm();
			assertTrue(TestHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		} finally {
			ProxySelector.setDefault(direct);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ResourceUtil.getString2(game, "gamiplay_check_resource_no_network", ""),
				String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()));
		assertTrue(answers.isEmpty());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestHost.runUntil(() -> !answers.isEmpty(), 10000));
		assertEquals(Arrays.asList(false), answers);
	}
}
