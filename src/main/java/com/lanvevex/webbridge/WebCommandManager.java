/*
 * Process-wide registry that maps command names from the chat page to WebCommand objects and
 * carries image results back to the page. init must run before invoke, which otherwise throws;
 * ChatWebView's constructor calls init, which registers UploadImgCmd as "upLoadImg".
 * onActivityResult handles the picker result on a new thread: it resamples and PNG-encodes the
 * image until the base64 data URL fits, stores it in images under its file path, and calls the
 * page function named by pendingCallback with that path. JsBridge.getImage then removes the data
 * by path.
 */
package com.lanvevex.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.livechat.LiveChatManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.d.util.UriPathResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class WebCommandManager {

	/**
	 * The instance is created when this holder class is first initialised, which happens on the
	 * first getInstance call.
	 */
	private static final class SingletonHolder {
		static WebCommandManager instance = new WebCommandManager();
	}

	/**
	 * Static, so registrations survive release and a later init; init only fills it while it is
	 * empty.
	 */
	private static Map commands = new HashMap();

	public static WebCommandManager getInstance() {
		return SingletonHolder.instance;
	}

	private boolean initialized;

	private WebCommandManager() {
		initialized = false;
	}

	/**
	 * Uses the no-argument constructor; any failure is printed and null is returned, and init then
	 * skips registration.
	 */
	private static WebCommand newCommand(Class cmdClass) {
		WebCommand command = null;
		try {
			command = (WebCommand) cmdClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return command;
	}

	private static void iterateCommands() {
		for (Object command : commands.values()) {
		}
	}

	Context context;

	/**
	 * context is replaced on every call, but the registry is set up only on the first call after
	 * construction or after release.
	 */
	public final void init(Context context1) {
		context = context1;
		WebCommand command;
		if (!initialized) {
			initialized = true;
			if (commands.isEmpty()) {
				command = newCommand(UploadImgCmd.class);
				if (command != null)
					commands.put("upLoadImg", command);
				iterateCommands();
			} else {
				iterateCommands();
			}
		}
	}

	/**
	 * Function name stored by ScriptTask; it is cleared after one use, so each picked image
	 * answers one request.
	 */
	String pendingCallback = "";
	/**
	 * Base64 data URLs keyed by file path, filled on the picker thread and drained by getImage.
	 */
	Map images = new HashMap();

	public final void invoke(String cmd, InvokeParam ctx) {
		if (!initialized) {
			throw new RuntimeException(
					"must register WebCommandManager first");
		}
		// A missing context is filled from the one given to init.
		if (ctx.getContext() == null)
			ctx.setContext(context);
		LogUtil.d((new StringBuilder("invoke1:")).append(cmd)
				.toString());
		// An unknown name is logged and the method returns without an error.
		if (!commands.containsKey(cmd)) {
			LogUtil.e((new StringBuilder("no command:")).append(
					cmd).toString());
			return;
		}
		LogUtil.d((new StringBuilder("invoke2:")).append(cmd)
				.toString());
		WebCommand c = (WebCommand) commands.get(cmd);
		// Exceptions from execute are logged, not rethrown, so a failing command does not break
		// the script task.
		try {
			LogUtil
					.d((new StringBuilder("invoke3:"))
							.append(cmd).toString());
			((WebCommand) c).execute(ctx);
		} catch (Exception e) {
			LogUtil.d((new StringBuilder("invoke4:"))
					.append(cmd).toString());
			LogUtil.e(e);
		}
		LogUtil.d((new StringBuilder("invoke5:")).append(cmd)
				.toString());
	}

	public final boolean onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only 101, the code UploadImgCmd uses, is consumed; false tells the caller that it must
		// handle other codes.
		if (requestCode == 101) {
			Uri dataUri = null;
			// -1 is Activity.RESULT_OK. A cancelled or empty result leaves dataUri null, and the
			// code is still reported as handled.
			if (data != null && resultCode == -1)
				dataUri = data.getData();

			// context is the one from init, so the page only gets an image when init received an
			// Activity.
			if (dataUri != null && context instanceof Activity) {
				final String path = UriPathResolver.resolvePath(context,
						dataUri);
				LogUtil.d((new StringBuilder("path=")).append(path)
						.toString());
				// A URI that resolves to no path is consumed, but nothing is sent to the page.
				if (StringUtil.isBlank(path))
					return true;
				// Decoding and encoding run off the calling thread.
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						// Example: for a 3,145,728-byte file, the first pass uses a budget of
						// 1,048,576 and a sample size of 3. If the data URL is longer than
						// 0x200000 (2,097,152) characters, the budget halves to 524,288, giving a
						// sample size of 6, and the image is decoded again.
						long maxSize = 1048576L;
						String param = null;
						// Halve the size budget until the encoded image fits
						do {
							BitmapFactory.Options options = new BitmapFactory.Options();
							File imgFile = new File(path);
							double size = (double) imgFile.length()
									/ (double) maxSize;
							// File length over budget, rounded up; any non-empty file at or under
							// budget gives 1.
							options.inSampleSize = (int) Math.ceil(size);
							LogUtil.d((new StringBuilder(
									"imgFile length: ")).append(
									imgFile.length()).append(" maxSize=")
									.append(maxSize).append(" size=")
									.append(size).append(" inSampleSize=")
									.append(options.inSampleSize).toString());
							options.inJustDecodeBounds = false;
							Bitmap bm = BitmapFactory.decodeFile(path,
									options);
							// An undecodable file ends the thread with no callback, and
							// pendingCallback stays set.
							if (bm == null)
								return;
							LogUtil.d((new StringBuilder(
									"bitmap width: ")).append(
									bm.getWidth()).append(" height: ")
									.append(bm.getHeight()).toString());
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.PNG, 100,
									byteArrayOutputStream);
							byte byteArray[] = byteArrayOutputStream
									.toByteArray();
							LogUtil.d((new StringBuilder(
									"img length")).append(
									byteArray.length).toString());
							byte data64[] = Base64.encode(byteArray, 0);
							param = (new StringBuilder(
									"data:image/png;base64,")).append(
									new String(data64)).toString();
							// Halving the budget roughly doubles the sample size on the next pass.
							maxSize /= 2;
						} while (param.length() > 0x200000L);
						(new StringBuilder("javascript:uploadImg('"))
								.append(param).append("','").append(path)
								.append("')");
						UploadImgCmd.createParam(param);
						LogUtil
								.d((new StringBuilder(
										"img encodeString length")).append(
										param.length()).toString());
						// The encoded image is kept only when a script asked for a callback;
						// otherwise it is dropped.
						if (!StringUtil.isBlank(pendingCallback)) {

							// Stored before the page is told, so a getImage(path) call made from
							// the callback finds it.
							images.put(path, param);
							String target = pendingCallback + "('";
							// The path goes into a single-quoted JavaScript string
							String escapedPath = path.replace("\\", "\\\\")
									.replace("'", "\\'");
							// The callback gets only the path and fetches the data with getImage.
							// Example: pendingCallback "done" and path /a/b'c.png load
							// javascript:done('/a/b\'c.png');
							LiveChatManager.requireInstance()
									.loadUrl(
											(new StringBuilder(
													"javascript:")).append(
													target).append(escapedPath)
													.append("');")
													.toString());
							// Cleared so a later pick without a new request does not call the old
							// function.
							pendingCallback = "";
						}
					}
				});
				thread.start();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Marks the manager uninitialised, so invoke throws until init runs again, and drops the
	 * context; registered commands stay in the static map.
	 */
	public final void release() {
		if (initialized) {
			for (Object command : commands.values()) {
			}
			initialized = false;
		}
		context = null;
	}

	/**
	 * Discards image data the page has not fetched yet.
	 */
	public final void clearImages() {
		images.clear();
	}
}
