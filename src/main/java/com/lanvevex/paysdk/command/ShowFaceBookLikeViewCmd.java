/*
 * Handles a Facebook like request. It stores the caller's like listener, then either sends the
 * listener a numeric code or opens the customer service screen on the like page. Params are
 * positional: [0] the caller's like URL, [1] the listener. A non-empty URL from config overrides
 * the caller's, and a boolean preference keyed by that URL decides whether the like was already
 * recorded.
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
import com.lanvevex.paysdk.interfaces.FaceBookLikeCallbaskListener;

public class ShowFaceBookLikeViewCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
        return null;
    }

    @Override
    public void invoke(final InvokeParam param) {
        Context context = param.getContext();

        // The listener is stored before it is read back, so a null params[1] replaces any earlier
        // listener with null and the call ends in a toast.
        SdkCallbackManager.setLikeListener((FaceBookLikeCallbaskListener) param.getParams()[1]);
        FaceBookLikeCallbaskListener callbackListener = SdkCallbackManager.getLikeListener();
        if (null == callbackListener) {
            Toast.makeText(context, "FaceBook LikeCallBack is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // With likes disabled in config, code 16 is sent and params[0] is never read.
        if (!GamiConfig.getIsFacebookLikeEnable(context)) {
            callbackListener.onFaceBookLikeCallBack(16);
            return;
        }
        String arg0 = (String) param.getParams()[0];

        String likeUrl = GamiConfig.getFacebookLikeUrl(context);
        if (!TextUtils.isEmpty(likeUrl)) {
            arg0 = likeUrl;
        }

        if (TextUtils.isEmpty(arg0)) {
            Toast.makeText(context, "FaceBook LikeUrl is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // The preference key is the URL itself, so each distinct URL is tracked on its own; a true
        // value sends code 14 without checking for the app.
        if (PrefsUtil.getDefaultBoolean(context, arg0)) {
            callbackListener.onFaceBookLikeCallBack(14);
        } else {
            // Code 13 is sent when the Facebook app package is not installed; otherwise the
            // customer service screen opens with problem type 3 and the URL.
            PackageInfo packageInfo = PackageUtil.getInstalledPackageInfo(context, "com.facebook.katana");
            if (null == packageInfo) {
                callbackListener.onFaceBookLikeCallBack(13);
            } else {
                CustomerServiceActivity.startWithProblem(context, 3, "", arg0);
            }
        }

    }

}
