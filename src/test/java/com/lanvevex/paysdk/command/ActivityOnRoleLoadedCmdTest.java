package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvevex.TestHost;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.GamiLoginDialog;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.RoleLoadedCallbackListener;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInBackend;

/** on_roleloaded as a game calls it: after SDK init, first with no account, then after a visitor login. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOnRoleLoadedCmdTest {

	private final int[] answer = { -1 };

	private void loadRole(Activity game, String serverId, String roleName, int level) {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_ON_ROLELOADED, InvokeParam.Create().setContext(game)
				.setParams(serverId, "Server " + serverId, roleName, level, new RoleLoadedCallbackListener() {
					public void onRoleLoadedFinished(int code, String roleInfo) {
						answer[0] = code;
					}
				}));
	}

	@Test
	public void roleIsStoredReportedAndAnsweredOnlyWithALoggedInAccount() throws Exception {
		StandInBackend backend = StandInBackend.start();
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Activity game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(game.getPackageManager()).installPackage(gms);
		assertTrue(TestHost.runUntil(() -> ShadowLog.getLogsForTag("CoreDemo").stream().anyMatch(l -> l.msg.startsWith("onSdkInitFinished code=0")), 20000));

		// no current account (the game switched account): only an error is logged
		CommandManager.getInstance().invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, InvokeParam.Create().setContext(game).setParams((Object) null));
		int reports = backend.requestsTo("/gamestat/logonstat").size();
		loadRole(game, "s3", "Early", 2);
		TestHost.runUntil(() -> false, 300);
		assertEquals(reports, backend.requestsTo("/gamestat/logonstat").size());
		assertEquals(-1, answer[0]);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("please login first")));

		GamiLoginDialog.singleGameLogin(game);
		assertTrue(TestHost.runUntil(() -> GamiAccountManager.getInstance(game).getCurrentAccount() != null, 10000));
		String gameUid = GamiAccountManager.getInstance(game).getCurrentAccount().getGameUid();

		GamiConfig.refreshDynamicConfigs(game, "{\"buoyAutoexpand\":true}");
		ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		int shown = windows.getViews().size();
		loadRole(game, "s7", "Mira", 23);
		assertEquals(shown + 1, windows.getViews().size()); // the buoy's detail opened
		assertTrue(TestHost.runUntil(() -> answer[0] != -1, 10000));
		assertEquals(0, answer[0]);
		List<Map<String, String>> sent = backend.requestsTo("/gamestat/logonstat");
		Map<String, String> report = sent.get(sent.size() - 1);
		assertEquals(gameUid + "/s7/Server s7/Mira/23", report.get("uid") + "/" + report.get("serverid") + "/"
				+ report.get("servername") + "/" + report.get("rolename") + "/" + report.get("rolelevel"));
		GamiAccountManager accounts = GamiAccountManager.getInstance(game);
		assertEquals("Mira/23/s7/Server s7", accounts.getCurrentRoleName(game) + "/" + accounts.getCurrentRoleLevel(game) + "/"
				+ accounts.getCurrentServerID(game) + "/" + accounts.getCurrentServerName(game));
		assertEquals(gameUid, PrefsUtil.getStringPref(game, "fcm_config", "gami_game_uid", null));
		assertEquals("Mira", PrefsUtil.getStringPref(game, "fcm_config", "gami_role_name", null));
		assertEquals(3, SdkCallbackManager.getGlobalCode(game));
		assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("gamiNews"));
	}
}
