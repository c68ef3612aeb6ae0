package com.lanvevex.paysdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.lanvevex.paysdk.account.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyValueStoreTest {

	@Test
	public void storedAccountsReloadFromTheEncryptedFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		KeyValueStore store = new KeyValueStore(context, "kv.dat", true);
		AccountInfo account = new AccountInfo("player1", "secret");
		account.setGameUid("g1");
		assertTrue(store.put(account));
		assertTrue(store.put(new AccountInfo("player2", "other")));
		account.setGameUid("g2");
		assertTrue(store.put(account));

		KeyValueStore reloaded = new KeyValueStore(context, "kv.dat", true);
		AccountInfo read = new AccountInfo(account.getKey());
		assertTrue(reloaded.fillItem(read));
		assertEquals("player1", read.getLoginName());
		assertEquals("secret", read.getLoginPassword());
		assertEquals("g2", read.getGameUid());
		assertTrue(reloaded.fillItem(new AccountInfo(new AccountInfo("player2", "").getKey())));
		assertFalse(reloaded.fillItem(new AccountInfo("no such key")));

		File file = new File(Environment.getExternalStorageDirectory(), "kv.dat");
		if (!file.exists()) {
			file = new File(context.getFilesDir(), "kv.dat");
		}
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("player1"));
	}

	@Test
	public void aPrivateStoreKeepsWhatIsPut() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(new KeyValueStore(context, "old.dat", false).put(new AccountInfo("player1", "secret")));
		AccountInfo read = new AccountInfo(new AccountInfo("player1", "").getKey());
		assertTrue(new KeyValueStore(context, "old.dat", false).fillItem(read));
		assertEquals("secret", read.getLoginPassword());
	}

	@Test
	public void aFullStoreRefusesANewKey() {
		KeyValueStore store = new KeyValueStore(RuntimeEnvironment.getApplication(), "full.dat", true);
		for (int i = 0; i < 100; i++) {
			assertTrue(store.put(new AccountInfo("player" + i, "")));
		}
		assertFalse(store.put(new AccountInfo("one more", "")));
	}
}
