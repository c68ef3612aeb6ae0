package com.lanvevex;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.lanvevex.paysdk.GamiSysNoticeActivity;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.auth.QuickRegisterTask;
import com.lanvevex.paysdk.auth.RegisterListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

	/** A new account through quick registration, then the login report as the login dialog sends it. */
	public static String register(final Activity game) throws Exception {
		final boolean[] done = { false };
		new QuickRegisterTask(game, "secret1", new RegisterListener() {
			public void onRegisterSuccess(AccountInfo account) {
				GamiSysNoticeActivity.OnLoginSuccess(game, false);
				done[0] = true;
			}

			public void onRegisterFailed(int code, String error) {
			}
		}).register();
		if (!runUntil(() -> done[0], 10000)) {
			throw new AssertionError("quick registration did not finish");
		}
		return GamiAccountManager.getInstance(game).getCurrentAccount().getGameUid();
	}

	/** The system's image picker's provider: one image, at the given file path. */
	public static class Gallery extends ContentProvider {
		public static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The package manager gives the app's own icon from its manifest, as the system's does;
	 * Robolectric's knows only the icons a test sets (robolectric.properties installs this).
	 */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class ManifestIconPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		protected Drawable getApplicationIcon(String packageName) throws PackageManager.NameNotFoundException {
			Context app = RuntimeEnvironment.getApplication();
			if (packageName.equals(app.getPackageName()) && app.getApplicationInfo().icon != 0) {
				return app.getDrawable(app.getApplicationInfo().icon);
			}
			return super.getApplicationIcon(packageName);
		}
	}

	/** A zip archive of the given entry names and contents, in pairs. */
	public static byte[] zip(String... namesAndContents) throws Exception {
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
