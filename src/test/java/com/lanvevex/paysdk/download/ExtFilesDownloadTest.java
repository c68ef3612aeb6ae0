package com.lanvevex.paysdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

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
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInBackend;

/**
 * UnzipExtFile2SpecificFolder with auto download and no zip on the device: the extension files
 * named by the update check are downloaded, checked and unpacked (UpdateManager, ZipUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtFilesDownloadTest {

	final List<Integer> results = new ArrayList<Integer>();
	final UnzipCallbackListener listener = new UnzipCallbackListener() {
		public void onProgressCallback(int progress, int total) {
		}

		public void onResultCallback(int code) {
			results.add(code);
		}
	};
	StandInBackend backend;
	Activity activity;
	File folder;

	@Before
	public void freshProcess() throws Exception {
		// A new process: the update check is asked again and no earlier download has ended.
		Field ready = Class.forName("com.lanvevex.paysdk.apkupdate.AddtionConfig$CallbackQueue").getDeclaredField("initialized");
		ready.setAccessible(true);
		ready.setBoolean(null, false);
		UpdateManager.SingletonHolder.instance = new UpdateManager();
		backend = StandInBackend.start();
		TestHost.phoneStorage();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		folder = new File(activity.getFilesDir(), "game");
	}

	@Test
	public void servedZipIsCheckedAndUnpacked() throws Exception {
		backend.putFile("ext.zip", TestHost.zip("maps/level2.txt", "desert"));
		unzipExtFiles();
		assertTrue(waitForResult());
		assertEquals("[0]", results.toString());
		assertEquals("desert", new String(Files.readAllBytes(new File(folder, "maps/level2.txt").toPath()), "UTF-8"));
	}

	@Test
	public void servedZipIsUnpackedForAGameThatShowsItsOwnProgress() throws Exception {
		backend.putFile("ext.zip", TestHost.zip("maps/level2.txt", "desert"));
		unzipExtFiles(new UnzipInfo(folder.getPath(), true, true, true));
		assertTrue(waitForResult());
		assertEquals("[0]", results.toString());
	}

	@Test
	public void zipNotMatchingItsChecksumIsNotUnpacked() throws Exception {
		backend.putFile("ext.zip", TestHost.zip("maps/level2.txt", "desert"));
		unzipExtFiles();
		final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertTrue(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return downloads.getRequestCount() > 0;
			}
		}, 10000));
		// The file changes after the update check gave its checksum.
		backend.putFile("ext.zip", TestHost.zip("maps/level2.txt", "swamp"));
		assertTrue(waitForResult());
		assertEquals(5, (int) results.get(0));
		assertFalse(new File(folder, "maps/level2.txt").exists());
		// Each failed check downloads again, five times in all, and then stops.
		assertTrue(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() == 5;
			}
		}, 10000));
		assertFalse(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() > 5;
			}
		}, 2000));
	}

	@Test
	public void aZipThatCannotBeUnpackedIsAFailureNotASuccess() throws Exception {
		backend.putFile("ext.zip", "not a zip".getBytes("UTF-8"));
		unzipExtFiles();
		assertTrue(waitForResult());
		TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() > 1;
			}
		}, 1000);
		assertEquals("[99]", results.toString());
	}

	@Test
	public void noServedZipIsAnUrlError() throws Exception {
		backend.putFile("ext.zip", null);
		unzipExtFiles();
		assertTrue(waitForResult());
		assertEquals("[6]", results.toString());
	}

	private void unzipExtFiles() {
		unzipExtFiles(new UnzipInfo(folder.getPath(), true, false, true));
	}

	private void unzipExtFiles(UnzipInfo info) {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_UNZIP_EXT_FILE2SPECIFIC_FOLDER,
				InvokeParam.Create().setContext(activity).setParams(info, listener));
	}

	private boolean waitForResult() throws Exception {
		return TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		}, 10000);
	}

}
