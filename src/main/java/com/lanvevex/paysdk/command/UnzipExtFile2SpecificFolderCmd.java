/*
 * Runs the one-time unzip of resources for the current app version and reports to an
 * UnzipCallbackListener. A "hasUnizp_<versionCode>" preference decides the route. If it is unset,
 * UnzipManager does the work and posts messages to a local Handler. Otherwise a success result
 * (what 201, arg1 0) is posted at once. The Handler turns message codes into listener calls, and
 * on result 0 it sets the preference so that later calls for the same version skip the unzip.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.apkupdate.ApkUpdateManager;
import com.lanvevex.paysdk.appstate.UnzipManager;
import com.lanvevex.paysdk.interfaces.UnzipCallbackListener;
import com.lanvevex.paysdk.model.UnzipInfo;

public class UnzipExtFile2SpecificFolderCmd extends ICommand {

	@Override
	public void invoke(InvokeParam param) {
		// 获取实例
		ApkUpdateManager.create().start(param.getContext());
		LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 1");
		UnzipInfo info = (UnzipInfo) param.getParam(0);
		// Parameter 1 must be the listener; if it is null, the command throws before any handler
		// or unzip is set up.
		final UnzipCallbackListener listener = (UnzipCallbackListener) param.getParam(1);

		final Context context = param.getContext();

		LogUtil.d("gami unzip, listener:" + listener);

		if (listener == null) {
			throw new RuntimeException("UnzipCallbackListener listener cannot be null");
		}

		LogUtil.d("gami unzip, isMainThread=" + ThreadUtil.isOnMainThread());

		final int versionCode = PackageUtil.getVersionCode(context);
		// The key contains the version code, so after an update from 11 to 12 the key
		// "hasUnizp_12" is still false and the unzip runs again.
		boolean hasUnzipped = PrefsUtil.getDefaultBoolean(context, "hasUnizp_" + versionCode);
		LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 2");
		// The no-argument Handler binds to the calling thread's Looper, so invoke must run on a
		// thread that has one, and every listener call arrives on that thread.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 21");

				// 接收msg信息，并处理 解压进度
				if (msg.what == 200) {
					LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 211");
					// Progress messages carry the amount done in arg1 and the total in arg2, for
					// example 30 of 120, passed on unchanged.
					int progressing = msg.arg1;
					int total = msg.arg2;
					listener.onProgressCallback(progressing, total);
				}
				LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 22");
				// 接收msg信息，并处理
				// 解压结果
				if (msg.what == 201) {
					LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 221");
					// Results 0, 1, 2 and 99 are forwarded. Only 0 marks the version as unzipped,
					// and 2 also shows a toast saying the target folder does not exist. Other
					// codes are dropped.
					switch (msg.arg1) {
					case 0:// 成功
						PrefsUtil.setBooleanDefault(context, "hasUnizp_" + versionCode, true);
						listener.onResultCallback(0);
						break;

					case 1:
						listener.onResultCallback(1);
						break;
					case 2:
						Toast.makeText(context, "指定目录不存在", Toast.LENGTH_SHORT).show();
						listener.onResultCallback(2);
						break;
					case 99:
						listener.onResultCallback(99);
						break;
					}
				}
				LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 23");
				// 接收msg信息，并处理 下載结果
				if (msg.what == 101) {
					LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 221");
					// Download results follow the same rule: 0 marks the version, 5 and 6 show a
					// toast first, 99 is forwarded, and anything else is dropped.
					switch (msg.arg1) {
					case 0:// 成功
						PrefsUtil.setBooleanDefault(context, "hasUnizp_" + versionCode, true);
						listener.onResultCallback(0);
						break;
					case 5:
						Toast.makeText(context, "Check错误", Toast.LENGTH_SHORT).show();
						listener.onResultCallback(5);
						break;
					case 6:
						Toast.makeText(context, "URL错误", Toast.LENGTH_SHORT).show();
						listener.onResultCallback(6);
						break;
					case 99:
						listener.onResultCallback(99);
						break;

					}
				}
				LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 24");
			}
		};
		LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 3");

		if (!hasUnzipped) {
			LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 31");
			UnzipManager.startUnzip(context, info, handler);
		} else {
			LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 31");
			// Even when the version is already unzipped, the listener gets onResultCallback(0),
			// delivered later through the handler rather than inside this call.
			handler.sendMessage(handler.obtainMessage(201, 0, 0));
		}
		LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 4");

	}

	@Override
	public Object returnValue(String name, Object... args) {
		return null;
	}

}
