package com.lanvevex.paysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalJpStoreTest {

	@Test
	public void eachSaveReadsTheFileBackAndReplacesOnlyItsUsersEntry() throws Exception {
		LocalJpStore store = LocalJpStore.getInstance(RuntimeEnvironment.getApplication());
		store.saveValue("u1", "100");
		store.saveValue("u2", "200");
		JSONObject before = read();
		store.saveValue("u1", "300");
		JSONObject after = read();

		assertEquals(2, after.length());
		int kept = 0;
		for (java.util.Iterator<String> keys = after.keys(); keys.hasNext();) {
			String key = keys.next();
			String value = after.getString(key);
			assertFalse(value.contains("100") || value.contains("300"));
			kept += value.equals(before.getString(key)) ? 1 : 0;
		}
		assertEquals(1, kept);
	}

	private static JSONObject read() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LocalJpStore.FILE_PATH);
		assertTrue(file.exists());
		return new JSONObject(new String(Base64.decode(Files.readAllBytes(file.toPath()), Base64.DEFAULT), "UTF-8"));
	}
}
