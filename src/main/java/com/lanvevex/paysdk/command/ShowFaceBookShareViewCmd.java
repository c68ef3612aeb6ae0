/*
 * Handles a Facebook share request. It stores the caller's share listener, then applies an enable
 * flag and a minimum interval between shares. Next it merges the share fields with config
 * overrides and either sends code 13 or opens the share screen. Params are positional: [0] link,
 * [1] picture URL, [2] name, [3] description, [4] the listener. Each failed check ends the call,
 * with a code sent to the listener or, when the listener or a field is missing, a toast.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.FaceBookShareCallbaskListener;

public class ShowFaceBookShareViewCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
        return null;
    }

    @Override
    public void invoke(final InvokeParam param) {
        Context context = param.getContext();

        // The listener is stored before the null check, so a null params[4] clears any earlier
        // share listener.
        SdkCallbackManager.setShareListener((FaceBookShareCallbaskListener) param.getParams()[4]);
        FaceBookShareCallbaskListener callbackListener = SdkCallbackManager.getShareListener();
        if (null == callbackListener) {
            Toast.makeText(context, "FaceBook ShareCallBack is null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!GamiConfig.getIsFacebookShareEnable(context)) {
            callbackListener.onFaceBookShareCallBack(17);
            return;
        }

        // A stored time of 0, the default when nothing was saved, skips the interval check
        // entirely.
        long lastTimeFBShare = PrefsUtil.getDefaultLong(context, "LastTimeFBShare", 0L);
        long fbShareInterval = GamiConfig.getFbShareInterval(context);

        if (lastTimeFBShare > 0) {
            // Example: last share at 1,000,000 ms with a 600,000 ms interval; at 1,300,000 ms the
            // gap of 300,000 is too short and code 18 is sent, while at 1,700,000 ms the gap of
            // 700,000 lets the share go on.
            if ((System.currentTimeMillis() - lastTimeFBShare) < fbShareInterval) {
                callbackListener.onFaceBookShareCallBack(18);
                return;
            }
        }

        // Each field is a cast of its params entry; a non-String entry throws a
        // ClassCastException, which is not caught here.
        String link = (String) param.getParams()[0];
        String picurl = (String) param.getParams()[1];
        String name = (String) param.getParams()[2];
        String description = (String) param.getParams()[3];

        String link0 = GamiConfig.getFbShareLink(param.getContext());
        String picurl0 = GamiConfig.getFbSharePicUrl(param.getContext());
        String name0 = GamiConfig.getFbShareName(param.getContext());
        String description0 = GamiConfig.getFbShareDesc(param.getContext());

        // Each config field, when non-empty, replaces its caller value on its own, so one share
        // can mix config and caller fields.
        if (!TextUtils.isEmpty(link0)) {
            link = link0;
        }
        if (!TextUtils.isEmpty(picurl0)) {
            picurl = picurl0;
        }
        if (!TextUtils.isEmpty(name0)) {
            name = name0;
        }
        if (!TextUtils.isEmpty(description0)) {
            description = description0;
        }

        // All four fields must be non-empty after merging; the first empty one shows a toast, and
        // the listener gets no code.
        if (TextUtils.isEmpty(link)) {
            Toast.makeText(context, "FaceBook link is null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(picurl)) {
            Toast.makeText(context, "FaceBook picurl is null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "FaceBook name is null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(context, "FaceBook description is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // This method only reads LastTimeFBShare and does not update it.
        PackageInfo packageInfo = PackageUtil.getInstalledPackageInfo(context, "com.facebook.katana");
        if (null == packageInfo) {
            callbackListener.onFaceBookShareCallBack(13);
        } else {
            CustomerServiceActivity.startFbShare(context, link, picurl, name, description);
        }
    }
}
