package com.lanvevex.paysdk.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.lanvevex.paysdk.session.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentRecordRepositoryTest {

	@Test
	public void sessionsSurviveTheEncodedRecordFile() throws Exception {
		PaymentRecordRepository.initPackageName(RuntimeEnvironment.getApplication());
		assertNull(PaymentRecordRepository.getRecords());
		LoginSession first = session(2, "player 1");
		first.setState(3);
		first.setVerified(true);
		LoginSession second = session(4, "player 2");
		second.setSessionToken("token");
		assertTrue(PaymentRecordRepository.addRecord(first));
		assertTrue(PaymentRecordRepository.addRecord(second));

		LoginSession read = PaymentRecordRepository.findRecord(2);
		assertEquals("player 1", read.getLoginName());
		assertEquals(3, read.getState());
		assertTrue(read.isVerified());
		assertEquals(first.getLoginTime(), read.getLoginTime());
		assertNull(read.getSessionToken());
		assertEquals("token", PaymentRecordRepository.findRecord(4).getSessionToken());
		// a stored record with a session token is kept
		assertFalse(PaymentRecordRepository.addRecord(session(4, "other")));

		read.setNickname("nick");
		assertTrue(PaymentRecordRepository.updateRecord(read));
		assertEquals("nick", PaymentRecordRepository.findRecord(2).getNickname());
		assertTrue(PaymentRecordRepository.removeRecord(4));
		assertNull(PaymentRecordRepository.findRecord(4));
		assertEquals(1, PaymentRecordRepository.getRecords().size());

		File file = new File(Environment.getExternalStorageDirectory(), "/.gamiplay/payment/"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/gwrecord.dat");
		assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("player 1"));
		assertNull(LoginSession.fromJson("not json"));
	}

	private static LoginSession session(int accountType, String loginName) {
		LoginSession session = new LoginSession();
		session.setAccountType(accountType);
		session.setLoginName(loginName);
		return session;
	}
}
