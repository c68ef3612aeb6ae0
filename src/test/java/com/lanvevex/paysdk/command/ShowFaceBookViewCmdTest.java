package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanvevex.TestHost;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.FaceBookLikeCallbaskListener;
import com.lanvevex.paysdk.interfaces.FaceBookShareCallbaskListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInBackend;

/** show_facebook_like_view and show_facebook_share_view: the codes the game's listeners get, and the page they open. */
@RunWith(RobolectricTestRunner.class)
public class ShowFaceBookViewCmdTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> codes = new ArrayList<>();

	@Test
	public void likeIsDisabledThenNeedsTheAppThenOpensItsPageOnceThenIsAlreadyLiked() {
		InvokeParam like = InvokeParam.Create().setContext(app)
				.setParams("https://fans.example/like", (FaceBookLikeCallbaskListener) codes::add);
		GamiConfig.refreshDynamicConfigs(app, "{}");
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_LIKE_VIEW, like);
		GamiConfig.refreshDynamicConfigs(app, "{\"isFacebookLikeEnable\":true}");
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_LIKE_VIEW, like);

		installFacebookApp();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_LIKE_VIEW, like);
		Intent page = runCustomerService();
		assertEquals(GamiWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://fans.example/like", page.getStringExtra("glc_kbu"));
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_LIKE_VIEW, like);

		assertEquals(Arrays.asList(16, 13, 14), codes);
	}

	@Test
	public void demoAppStartTurnsTheLikeOnWithItsConfiguredPage() throws Exception {
		StandInBackend.start();
		Activity game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		assertTrue(TestHost.runUntil(() -> PayFlow.paying, 20000));
		installFacebookApp();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_LIKE_VIEW, InvokeParam.Create().setContext(game)
				.setParams("https://fans.example/like", (FaceBookLikeCallbaskListener) codes::add));
		assertEquals("https://policy.vendor.example/like.html", runCustomerService().getStringExtra("glc_kbu"));
		assertTrue(codes.isEmpty());
	}

	@Test
	public void shareIsDisabledThenNeedsTheAppThenSharesOnceThenCoolsDown() {
		InvokeParam share = InvokeParam.Create().setContext(app).setParams("https://game.example/", "https://game.example/p.png",
				"Game", "Play with me", (FaceBookShareCallbaskListener) codes::add);
		GamiConfig.refreshDynamicConfigs(app, "{}");
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_SHARE_VIEW, share);
		GamiConfig.refreshDynamicConfigs(app, "{\"isFacebookShareEnable\":true,\"fbShareName\":\"Configured\"}");
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_SHARE_VIEW, share);

		installFacebookApp();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_SHARE_VIEW, share);
		Intent shareIntent = shadowOf(app).peekNextStartedActivity();
		assertEquals("https://game.example/", shareIntent.getStringExtra("url"));
		assertEquals("Configured", shareIntent.getStringExtra("name"));
		runCustomerService();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_SHARE_VIEW, share);

		assertEquals(Arrays.asList(17, 13, 18), codes);
	}

	private void installFacebookApp() {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		shadowOf(app.getPackageManager()).installPackage(facebook);
	}

	/** Runs the CustomerServiceActivity the command started; what it started in turn, or null. */
	private Intent runCustomerService() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomerServiceActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(CustomerServiceActivity.class, intent).create();
		return shadowOf(app).getNextStartedActivity();
	}
}
