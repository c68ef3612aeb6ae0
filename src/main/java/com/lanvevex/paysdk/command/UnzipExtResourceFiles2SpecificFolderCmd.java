/*
 * Picks an unzip route from the number of parameters and reports results to the caller's Handler.
 * With two parameters (UnzipInfo, Handler) or four (info string, progress flag, resource-path
 * flag, Handler), the command checks the "hasUnizp_<versionCode>" preference. It then either
 * starts UnzipManager through a wrapping handler or posts an immediate success (201, 0). With
 * three parameters it goes straight to PayFlow.unzipResources with no preference check. Any other
 * count does nothing.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.appstate.UnzipManager;
import com.lanvevex.paysdk.model.UnzipInfo;

public class UnzipExtResourceFiles2SpecificFolderCmd extends ICommand {

	@Override
	public void invoke(InvokeParam param) {
		LogUtil.d("UnzipExtResourceFiles2SpecificFolderCmd.invoke 1");
		Object[] params = param.getParams();
		final Context context = param.getContext();

		LogUtil.d("UnzipExtResourceFiles2SpecificFolderCmd.invoke 2");
		switch (params.length) {
		case 2: {
			UnzipInfo info = (UnzipInfo) params[0];
			Handler handler = (Handler) params[1];
			LogUtil.d("gami unzip, isMainThread=" + ThreadUtil.isOnMainThread());

			// A null handler is logged and the command returns, because there would be nowhere to
			// deliver results.
			if (handler == null) {
				LogUtil.e("gami unzip, handler is null");
				return;
			}
			final int versionCode = PackageUtil.getVersionCode(context);
			boolean hasUnzipped = PrefsUtil.getDefaultBoolean(context, "hasUnizp_" + versionCode);

			if (!hasUnzipped) {
				UnzipManager.startUnzip(context, info, markUnzippedOnSuccess(context, versionCode, handler));
			} else {
				handler.sendMessage(handler.obtainMessage(201, 0, 0));
			}
			break;
		}
		case 3: {
			String unzipinfo = (String) params[0];
			// Unboxing throws if the caller passes null for this flag; the same holds for the
			// Boolean parameters of the four-parameter route.
			boolean show_progress = (Boolean) params[1];
			Handler unzipHandler = (Handler) params[2];
			PayFlow.unzipResources(context, unzipinfo, show_progress, unzipHandler);
			break;
		}
		case 4: {
			String unzipinfo = (String) params[0];
			boolean ishowProgress = (Boolean) params[1];
			boolean isresourcepath = (Boolean) params[2];
			Handler handler = (Handler) params[3];
			LogUtil.d("gami unzip, isMainThread=" + ThreadUtil.isOnMainThread());

			if (handler == null) {
				LogUtil.e("gami unzip, handler is null");
				return;
			}
			final int versionCode = PackageUtil.getVersionCode(context);
			boolean hasUnzipped = PrefsUtil.getDefaultBoolean(context, "hasUnizp_" + versionCode);

			if (!hasUnzipped) {
				UnzipManager.startUnzipDirect(context, unzipinfo, ishowProgress, isresourcepath,
						markUnzippedOnSuccess(context, versionCode, handler));
			} else {
				handler.sendMessage(handler.obtainMessage(201, 0, 0));
			}
			break;
		}
		}

		LogUtil.d("UnzipExtResourceFiles2SpecificFolderCmd.invoke 3");
	}

	/**
	 * Hands each message on to the game's handler; the version counts as unzipped only once an
	 * unzip (201) or download (101) reports 0, as in UnzipExtFile2SpecificFolderCmd.
	 */
	private static Handler markUnzippedOnSuccess(final Context context, final int versionCode, final Handler handler) {
		// The wrapper uses the game handler's Looper, so the preference write and the forwarding
		// run on that handler's thread.
		return new Handler(handler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if ((msg.what == 201 || msg.what == 101) && msg.arg1 == 0) {
					PrefsUtil.setBooleanDefault(context, "hasUnizp_" + versionCode, true);
				}
				// A copy is sent because the Looper recycles msg after this method returns, and a
				// message that is still being delivered cannot be queued again.
				handler.sendMessage(Message.obtain(msg));
			}
		};
	}

	@Override
	public Object returnValue(String name, Object... args) {
		return null;
	}

}
