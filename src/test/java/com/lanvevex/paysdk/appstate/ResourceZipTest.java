package com.lanvevex.paysdk.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lanvevex.TestHost;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.model.UnzipInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInBackend;

/** The game's resource zip: downloaded (start_download_zip) and unpacked into the game's folder. */
@RunWith(RobolectricTestRunner.class)
public class ResourceZipTest {

	final List<String> messages = new ArrayList<String>();
	final Handler game = new Handler() {
		public void handleMessage(Message msg) {
			messages.add(msg.what + "/" + msg.arg1);
		}
	};

	@Test
	public void startDownloadZipUnpacksTheServedZipIntoTheGameFolder() throws Exception {
		ShadowLog.stream = System.out;
		StandInBackend.start().putFile("resource.zip", zip("maps/level1.txt", "forest"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File folder = new File(activity.getFilesDir(), "game");
		folder.mkdirs();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_START_DOWNLOAD_ZIP,
				InvokeParam.Create().setContext(activity).setParams(new UnzipInfo(folder.getPath(), false, false, true), game));
		assertTrue(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return messages.contains("201/0");
			}
		}, 10000));
		assertEquals("forest", new String(Files.readAllBytes(new File(folder, "maps/level1.txt").toPath()), "UTF-8"));
		assertTrue(messages.contains("200/1"));
	}

	static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndContents.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndContents[i]));
			out.write(namesAndContents[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return bytes.toByteArray();
	}
}
