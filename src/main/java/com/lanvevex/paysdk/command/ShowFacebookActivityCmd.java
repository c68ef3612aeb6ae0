/*
 * Shows the Facebook activity view on the main thread once PayFlow.paying is true. It stops with a
 * localized toast when paying is false or when the context is not an Activity. Otherwise it stores
 * the gift listener from params[0] and shows the view controller's singleton on that Activity.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.FacebookGiftListener;

public class ShowFacebookActivityCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
    	return null;
    }

    @Override
    public void invoke(final InvokeParam param) {

        // Runs the same param again on the main thread and returns, so all the checks below run
        // only there.
        if (!ThreadUtil.isOnMainThread()) {
            LogUtil.e("gami, ShowFacebookActivityCmd required run on mainThread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invoke(param);
                }
            });
            return;
        }
        if(!PayFlow.paying) {
            Toast.makeText(param.getContext(), ResourceUtil.getString2(param.getContext(), "gamiplay_init_fail_with_facebook_activity", ""), Toast.LENGTH_SHORT).show();
            return ;
        }
        // The view is shown on an Activity; any other Context only gets a toast.
        if (! (param.getContext() instanceof  Activity))
        {
        	Toast.makeText(param.getContext(), ResourceUtil.getString2(param.getContext(), "gamiplay_facebook_activity", ""), Toast.LENGTH_SHORT).show();
        	return ;

        }

        LogUtil.d("ShowPayViewCmd.invoke 1");
        
        // The gift listener is replaced only after both checks pass, so a refused call leaves any
        // earlier listener in place.
        SdkCallbackManager.setGiftListener((FacebookGiftListener) param.getParams()[0]);
        FacebookActivityViewController facebookActivityViewController = FacebookActivityViewController.getInstance((Context) param.getContext());
        facebookActivityViewController.show((Activity) param.getContext());
    }

}
