package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;

import android.os.Environment;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lanvevex.TestHost;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.shares.net.shares.service.PS_service;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInBackend;

/** app_init, sdk_init and what hangs on them: GET_DIS/GET_PIS, on_sdk_init_finished, special_init. */
@RunWith(RobolectricTestRunner.class)
public class InitCommandsTest {

	private final List<Integer> initCodes = new ArrayList<Integer>();
	private final InitCallbackListener listener = new InitCallbackListener() {
		public void onSdkInitFinished(int code, String msg) {
			initCodes.add(code);
		}
	};
	private Context app;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		PayFlow.resetPaying();
		PayFlow.initialized = false;
		// This device has no Google Play services to give an advertising id.
		shadowOf((Application) app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	@Test
	public void appInitBuildsTheHeadersFromTheManifestAndStartsLiveChat() {
		// CoreDemoApp has run app_init.
		assertEquals("democp", header("cpid"));
		assertEquals("demogame", header("gameid"));
		assertEquals(0, SdkCallbackManager.getGlobalCode(app));
		// Live chat's first poll is scheduled.
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(PS_service.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sdkInitOffTheMainThreadIsRepostedReportsOnceAndSetsTheOnlineValues() throws Exception {
		StandInBackend.start();
		final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new ActivityOnCreateCmd().invoke(InvokeParam.Create().setContext(game).setParams(game));
		Thread caller = new Thread(new Runnable() {
			public void run() {
				CommandManager.getInstance().invoke(CommandManager.COMMAND_SDK_INIT,
						InvokeParam.Create().setContext(game).setParams(game, null, listener));
			}
		});
		caller.start();
		caller.join();
		assertTrue(logged("gami, initSDK required run on mainThread"));
		assertTrue(TestHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());

		assertTrue(TestHost.runUntil(() -> !initCodes.isEmpty(), 20000));
		assertEquals(Collections.singletonList(0), initCodes);
		assertFalse(prompt.isShowing()); // on_sdk_init_finished closed the init prompt
		assertEquals(1, SdkCallbackManager.getGlobalCode(game));
		// stubs/standin-config.json serves "cis": 80 and "pis": 60.
		assertEquals(80, value(game, CommandManager.COMMAND_GET_CIS));
		assertEquals(60, value(game, CommandManager.COMMAND_GET_PIS));

		// A second init only logs.
		new SDKInitCmd().invoke(InvokeParam.Create().setContext(game).setParams(game, null, listener));
		TestHost.runUntil(() -> false, 300);
		assertTrue(logged("gami, SDK has init return"));
		assertNull(shadowOf((Application) app).getNextStartedService());
		assertEquals(1, initCodes.size());
	}

	@Test
	public void initWithMutiParamsKeepsTheGamesFacebookAppIdUntilTheOnlineConfigGivesOne() throws Exception {
		StandInBackend.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new ActivityOnCreateCmd().invoke(InvokeParam.Create().setContext(game).setParams(game));
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SDK_INIT_WITH_MUTI_PARAMS,
				InvokeParam.Create().setContext(game).setParams(game, listener, new Object[] { "fb-app-9" }));
		assertTrue(TestHost.runUntil(() -> !initCodes.isEmpty(), 20000));
		assertEquals(Collections.singletonList(0), initCodes);
		assertEquals("fb-app-9", GamiConfig.getFacebookAccountAppid(game));
	}

	@Test
	public void serverUnreachableInitRetriesThenUsesTheCachedConfig() throws Exception {
		StandInBackend.start();
		// The copy an earlier run stored names one line account.
		PrefsUtil.setStringPref(app, "online_cfg", "cfg", "{\"lns\":[\"cp_passport\"]}");
		final List<String> attempts = new ArrayList<String>();
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				attempts.add(uri.getPath());
				SocketAddress closed = new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 9);
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, closed));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			Robolectric.buildActivity(CoreDemoActivity.class).setup();
			assertTrue(TestHost.runUntil(() -> logged("onSdkInitFinished code=0"), 20000));
		} finally {
			ProxySelector.setDefault(direct);
		}
		// Four loads, each sent twice by HttpRequestBuilder.
		assertEquals(8, Collections.frequency(attempts, "/sdkconfig/online.do"));
		assertNotNull(GamiAccountManager.getInstance(app).getAccountByLoginName("cp_passport"));
	}

	@Test
	@Config(application = Application.class, instrumentedPackages = "com.lanvevex.paysdk.command") // a fresh class loader
	public void sdkInitBeforeAppInitFindsNoCommand() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SDK_INIT,
				InvokeParam.Create().setContext(game).setParams(game, null, listener));
		TestHost.runUntil(() -> false, 300);
		assertTrue(logged("no command:sdk_init"));
		assertNull(shadowOf((Application) app).getNextStartedService());
		assertTrue(initCodes.isEmpty());
	}

	@Test
	public void specialInitRunsOnlyWithTheDebugIds() throws Exception {
		int events = AppEventsLogger.loggedEvents.size();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SPECIAL_INIT, InvokeParam.Create().setContext(app));
		assertEquals(events, AppEventsLogger.loggedEvents.size());

		File cfg = new File(Environment.getExternalStorageDirectory(), "gamelab/cfg/" + app.getPackageName() + ".cfg");
		cfg.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(cfg);
		writer.write("{\"facebookid\":\"fb-1\",\"appsflyid\":\"af-1\",\"facebookpromoid\":\"fbp-1\"}");
		writer.close();
		GamiDebugConfig.readConfig(app);
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SPECIAL_INIT, InvokeParam.Create().setContext(app));
		assertTrue(FacebookSdk.isInitialized());
		assertEquals("fb_mobile_activate_app", AppEventsLogger.loggedEvents.get(events).getString("_eventName"));
	}

	private static Object value(Context context, String command) {
		CommandManager.getInstance().invoke(command, InvokeParam.Create().setContext(context));
		return CommandManager.getInstance().returnValue(command, "");
	}

	private static String header(String name) {
		for (Object item : com.lanvevex.paysdk.support.RequestHeaders.INSTANCE.getHeaders()) {
			if (((Header) item).getName().equals(name)) {
				return ((Header) item).getValue();
			}
		}
		return null;
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}
}
