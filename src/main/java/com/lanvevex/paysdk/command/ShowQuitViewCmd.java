/*
 * Handles the quit request on the main thread. It builds a quit callback that drains the message
 * queue and resets PayFlow's paying state. That callback then either calls the caller's
 * QuitGameCallback from params[1] or, when that is null, finishes the Activity from params[0] and
 * calls FinishActivity on a splash class found by reflection. Config decides whether the quit page
 * is shown first or the callback runs at once.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.util.Log;

import com.lanvevex.FCM.MessageQueue;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiQuitActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.QuitGameCallback;

import java.lang.reflect.Method;

public class ShowQuitViewCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
        return null;
    }

    @Override
    public void invoke(final InvokeParam param) {
        if (!ThreadUtil.isOnMainThread()) {
            LogUtil.e("gami, showQuitGameView required run on mainThread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invoke(param);
                }
            });
            return;
        }

        final Activity activity = (Activity) param.getParams()[0];

        final QuitGameCallback callback = (QuitGameCallback) param.getParams()[1];
        GamiQuitActivity.QuitCallback callback2 = new GamiQuitActivity.QuitCallback() {
            @Override
            public void onQuit() {

                // Draining and resetting come first, so both branches below run after them.
                MessageQueue.getInstance().drain();

                PayFlow.resetPaying();

                if (callback != null) {
                    callback.OnQuit();
                } else {
                    activity.finish();
                    try {
                        // The class is looked up by name; if it or its method is missing, the
                        // exception is only logged, and the Activity has already been finished.
                        Class classType = Class.forName("com.geta.promo.SplashActivity");
                        Method method = classType.getMethod("FinishActivity");
                        // Method.invoke ignores the target object for a static method; for an
                        // instance method, passing the Class object throws, and that is caught
                        // below.
                        method.invoke(classType, null);
                    } catch (Exception e) {
                        Log.e("djtest", "ee:" + e.toString());
                    }
                }
            }
        };
        // With the quit page disabled in config, the quit callback runs at once, with no
        // confirmation screen.
        if (GamiConfig.getEnablequitpage(activity)) {

            GamiQuitActivity.show(activity, callback2);
        } else {
            callback2.onQuit();
        }
    }

}
