package com.lanvevex.paysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lanvevex.TestHost;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.lanvevex.paysdk.acitivity")
public class PagesScratchTest {
	@Test
	public void scratch() throws Exception {
		StandInBackend.start();
		PayFlow.paying = false;
		PayFlow.initialized = false;
		final Activity game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		System.out.println("SCRATCH prompt=" + prompt + " showing=" + (prompt != null && prompt.isShowing()) + " base=" + BaseActivity.getBaseActivity());
		assertTrue(TestHost.runUntil(() -> SdkCallbackManager.getGlobalCode(game) == 1, 20000));
		System.out.println("SCRATCH prompt after init showing=" + prompt.isShowing());
		GamiSysNoticeActivity.show(game);
		System.out.println("SCRATCH notice before login toast=" + ShadowToast.getTextOfLatestToast());

		// web page
		GamiWebviewActivity.start(game, "https://account.vendor.example/usercenter/mainpage", 3993, true, null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<GamiWebviewActivity> c = Robolectric.buildActivity(GamiWebviewActivity.class, i).setup();
		WebView web = ((GamiWebviewPage) c.get().getWebPage()).getWebView();
		System.out.println("SCRATCH page url=" + shadowOf(web).getLastLoadedUrl() + " headers=" + shadowOf(web).getLastAdditionalHttpHeaders());
		Base_Webview_Js_Interface js = (Base_Webview_Js_Interface) shadowOf(web).getJavascriptInterface("sharesdk");
		js.setWebTitle("Account");
		TestHost.runUntil(() -> false, 100);
		System.out.println("SCRATCH title=" + c.get().getTitle() + " cancel=" + js.cancleAble());
		js.setCancelable(true);
		TestHost.runUntil(() -> false, 100);
		System.out.println("SCRATCH cancel=" + js.cancleAble());
		web.loadUrl("https://account.vendor.example/second");
		System.out.println("SCRATCH canGoBack=" + web.canGoBack());
		js.goBack();
		TestHost.runUntil(() -> false, 100);
		System.out.println("SCRATCH after back url=" + web.getUrl() + " " + shadowOf(web).getLastLoadedUrl());
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println("SCRATCH back key finishing=" + c.get().isFinishing());
		js.close();
		TestHost.runUntil(() -> false, 100);
		System.out.println("SCRATCH finishing=" + c.get().isFinishing());

		// customer service type 1
		CustomerServiceActivity.startWithProblem(game, 1, "", "");
		Intent cs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CustomerServiceActivity csa = Robolectric.buildActivity(CustomerServiceActivity.class, cs).setup().get();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("SCRATCH cs1 -> " + next + " " + next.getExtras() + " finishing=" + csa.isFinishing());

		// live chat dialog
		GamiConfig.refreshDynamicConfigs(game, "{\"livechat_show_in_dialog\":true,\"enableannouncepage\":true,\"annoucepageurl\":\"https://account.vendor.example/notice\"}");
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_CUSTOMER_SERVICE_VIEW, InvokeParam.Create().setContext(game));
		Dialog chat = ShadowDialog.getLatestDialog();
		System.out.println("SCRATCH chat dialog=" + chat + " showing=" + chat.isShowing());
		LiveChatLauncher.handleBackKey(KeyEvent.KEYCODE_BACK);
		System.out.println("SCRATCH chat dialog after back showing=" + chat.isShowing());

		// login with notice
		final String[] login = new String[1];
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, InvokeParam.Create().setContext(game).setParams((LoginCallbackListener) (code, uid, token) -> login[0] = code + ":" + uid));
		TestHost.runUntil(() -> false, 300);
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(game, "id", "gamiplay_pre_login_try_btn")).performClick();
		TestHost.runUntil(() -> BaseActivity.getBaseActivity() instanceof GamiSysNoticeActivity, 10000);
		System.out.println("SCRATCH base=" + BaseActivity.getBaseActivity() + " login=" + login[0]);
		GamiSysNoticeActivity n = (GamiSysNoticeActivity) BaseActivity.getBaseActivity();
		System.out.println("SCRATCH notice url=" + shadowOf(n.getWebPage().getWebView()).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(game, "id", "gamiplay_sys_notice_confirm")).performClick();
		System.out.println("SCRATCH login after confirm=" + login[0]);
	}
}
