package com.lanvevex.paysdk.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lanvevex.TestHost;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.UnzipCallbackListener;
import com.lanvevex.paysdk.model.UnzipInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInBackend;

/** The game's resource zip, downloaded or found on the device, unpacked into the game's folder. */
@RunWith(RobolectricTestRunner.class)
public class ResourceZipTest {

	final List<String> messages = new ArrayList<String>();
	final Handler game = new Handler() {
		public void handleMessage(Message msg) {
			messages.add(msg.what + "/" + msg.arg1);
		}
	};
	final UnzipCallbackListener listener = new UnzipCallbackListener() {
		public void onProgressCallback(int progress, int total) {
		}

		public void onResultCallback(int code) {
			messages.add("result " + code);
		}
	};
	Activity activity;
	File folder;

	@Before
	public void gameStarted() throws Exception {
		StandInBackend.start();
		TestHost.phoneStorage();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		folder = new File(activity.getFilesDir(), "game");
	}

	@Test
	public void startDownloadZipUnpacksTheServedZip() throws Exception {
		StandInBackend.start().putFile("resource.zip", TestHost.zip("maps/level1.txt", "forest"));
		folder.mkdirs();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_START_DOWNLOAD_ZIP,
				InvokeParam.Create().setContext(activity).setParams(new UnzipInfo(folder.getPath(), false, false, true), game));
		assertTrue(waitFor("201/0"));
		assertTrue(messages.contains("200/1"));
		assertEquals("forest", read(new File(folder, "maps/level1.txt")));
	}

	@Test
	public void deviceZipNeedsTheFolderAndKeepsFilesUnlessOverwriteIsAsked() throws Exception {
		Files.write(new File(activity.getObbDir(), "main.1." + activity.getPackageName() + ".obb").toPath(),
				TestHost.zip("a.txt", "new", "b.txt", "new"));
		unzipExtFile();
		assertTrue(waitFor("result 2"));

		folder.mkdirs();
		Files.write(new File(folder, "a.txt").toPath(), "old".getBytes("UTF-8"));
		unzipExtFile();
		assertTrue(waitFor("result 0"));
		assertEquals("old", read(new File(folder, "a.txt")));
		assertEquals("new", read(new File(folder, "b.txt")));

		CommandManager.getInstance().invoke(CommandManager.COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER,
				InvokeParam.Create().setContext(activity).setParams(folder.getPath(), true, game));
		assertTrue(waitFor("201/0"));
		assertEquals("new", read(new File(folder, "a.txt")));
	}

	@Test
	public void aCorruptDeviceZipAndAnEarlierCancelStillEndWithAResult() throws Exception {
		folder.mkdirs();
		File obb = new File(activity.getObbDir(), "main.1." + activity.getPackageName() + ".obb");
		Files.write(obb.toPath(), "not a zip".getBytes("UTF-8"));
		unzipExtFile();
		assertTrue(waitFor("result 99"));

		UnzipManager.cancelUnzip();
		Files.write(obb.toPath(), TestHost.zip("a.txt", "one", "b.txt", "two"));
		unzipExtFile();
		assertTrue(waitFor("result 0"));
		assertEquals("two", read(new File(folder, "b.txt")));
	}

	@Test
	public void resourceFilesAreUnpackedOnceForTheVersionAndNotFromTheSharedTestFolder() throws Exception {
		folder.mkdirs();
		File testFolder = new File(Environment.getExternalStorageDirectory(), "GAMI_PAYSDK_TEST/" + activity.getPackageName());
		testFolder.mkdirs();
		Files.write(new File(testFolder, "any.zip").toPath(), TestHost.zip("a.txt", "planted"));
		unzipResourceFiles();
		assertTrue(waitFor("201/1"));
		assertFalse(new File(folder, "a.txt").exists());

		Files.write(new File(activity.getObbDir(), "main.1." + activity.getPackageName() + ".obb").toPath(),
				TestHost.zip("a.txt", "shipped"));
		unzipResourceFiles();
		assertTrue(waitFor("201/0"));
		assertEquals("shipped", read(new File(folder, "a.txt")));
	}

	private void unzipResourceFiles() {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_UNZIP_EXT_RESOURCEFILES2SPECIFIC_FOLDER,
				InvokeParam.Create().setContext(activity).setParams(new UnzipInfo(folder.getPath(), false, false, false), game));
	}

	private void unzipExtFile() {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER,
				InvokeParam.Create().setContext(activity).setParams(new UnzipInfo(folder.getPath(), false, false, false), listener));
	}

	private boolean waitFor(final String message) throws Exception {
		return TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return messages.contains(message);
			}
		}, 10000);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

}
