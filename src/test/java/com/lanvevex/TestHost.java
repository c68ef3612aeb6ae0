package com.lanvevex;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the system does for the app under Robolectric: starts the services the app asked for and
 * runs the main looper and the download manager's downloads, until a condition holds or the time
 * is up.
 */
public final class TestHost {

	public static boolean runUntil(Callable<Boolean> done, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			runStartedServices();
			completeDownloads();
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return true;
	}

	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				System.out.println("TestHost: no component for " + intent);
				continue;
			}
			Class<? extends Service> clazz = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(clazz, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * Shared storage laid out as on a phone: the public directories and the app's obb folder lie
	 * under the external storage directory (Robolectric puts them in separate temporary folders).
	 */
	public static void phoneStorage() {
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * What the system's download manager does: fetches each download not yet done from its address
	 * (the stand-in backend), writes the file where the request asked and announces the outcome.
	 * Progress changes are not announced: Robolectric's download cursor gives sizes only as longs,
	 * and the code reads them as ints (0).
	 */
	public static void completeDownloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query());
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
			ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
			if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
				continue;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
			request.setStatus(DownloadManager.STATUS_FAILED);
			if (connection.getResponseCode() == 200) {
				File file = new File(request.getDestination().getPath());
				file.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				in.close();
				request.setTotalSize(file.length());
				request.setBytesSoFar(file.length());
				request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		cursor.close();
	}
}
