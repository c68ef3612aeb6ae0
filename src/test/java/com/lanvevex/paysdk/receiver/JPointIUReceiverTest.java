package com.lanvevex.paysdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lanvevex.TestHost;
import com.lanvevex.paysdk.GamiLoginDialog;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.dao.CareListDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBackend;

/** A cared-for pay channel app installed or removed is reported for the logged-in account; others are not. */
@RunWith(RobolectricTestRunner.class)
public class JPointIUReceiverTest {

	@Test
	public void caredPayChannelChangesAreReported() throws Exception {
		StandInBackend backend = StandInBackend.start();
		final Application app = RuntimeEnvironment.getApplication();
		GamiLoginDialog.singleGameLogin(app);
		assertTrue(TestHost.runUntil(() -> GamiAccountManager.getInstance(app).getCurrentAccount() != null, 10000));
		AccountInfo account = GamiAccountManager.getInstance(app).getCurrentAccount();
		new CareListDao(app).addCare("com.example.paychannel");
		final int before = backend.requestsTo("/usercenter/tasklist").size();

		// as the system delivers them (Robolectric drops the manifest filter's data scheme, so no sendBroadcast)
		JPointIUReceiver receiver = new JPointIUReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.paychannel")));
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.paychannel")));
		assertTrue(TestHost.runUntil(() -> backend.requestsTo("/usercenter/tasklist").size() >= before + 2, 10000));
		TestHost.runUntil(() -> false, 300);

		List<String> reports = new ArrayList<String>();
		for (Map<String, String> r : backend.requestsTo("/usercenter/tasklist").subList(before, before + 2)) {
			reports.add(r.get("action") + "/" + r.get("type") + "/" + r.get("param") + "/" + r.get("gameuid") + "/" + r.get("sessiontoken"));
		}
		Collections.sort(reports);
		String who = "/com.example.paychannel/" + account.getGameUid() + "/" + account.getSessionToken();
		assertEquals(Arrays.asList("doaction/2" + who, "doaction/3" + who), reports);
		assertEquals(before + 2, backend.requestsTo("/usercenter/tasklist").size());
	}
}
