/*
 * Opens the system image picker for the chat page and remembers which script callback asked for
 * it. execute keeps only the newest target on a static stack and picks ACTION_OPEN_DOCUMENT, or
 * ACTION_GET_CONTENT before KitKat, filtered to openable images. It starts a chooser with request
 * code 101 only when the context is an Activity. The chosen image comes back through
 * WebCommandManager.onActivityResult, which checks for that same code.
 */
package com.lanvevex.webbridge;

import android.app.Activity;
import android.content.Intent;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.livechat.LiveChatManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.d.builder.Target;
import com.lanvevex.d.util.RequestIdGenerator;

import java.util.Stack;

public class UploadImgCmd extends WebCommand {

	/**
	 * Cleared before each push, so it never holds more than one target.
	 */
	private static Stack pendingCallbacks = new Stack();

	public static UploadParam createParam(String imgDataAddr) {

		return new UploadParam(imgDataAddr);
	}

	public final static class UploadParam {
		String data;

		UploadParam(String arg1) {
			data = arg1;
		}
	}

	public final void execute(final InvokeParam ctx) {
		LogUtil.d("UpLoadImgCmd invoke");
		Target target = ctx.getTarget();
		if (target != null) {
			RequestIdGenerator.next();
			pendingCallbacks.clear();
			pendingCallbacks.push(target);
		}
		// The API level is parsed from its string form.
		int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		Intent getFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		if (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) {
			getFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		getFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		getFileIntent.setType("image/*");
		// With a non-Activity context, no picker opens and nothing is reported back to the page.
		if (ctx.getContext() != null && ctx.getContext() instanceof Activity) {
			LiveChatManager.requireInstance().requestReload();
			Intent activity_chooser = Intent.createChooser(getFileIntent,
					"File Chooser");
			((Activity) ctx.getContext()).startActivityForResult(
					activity_chooser, 101);
		}
	}

}
