/*
 * Opens the SDK login view inside this activity by invoking COMMAND_SHOW_LOGIN_VIEW on
 * CommandManager, and passes activity results back through COMMAND_ACTIVITY_ON_ACTIVITYRESULT.
 * Login outcomes go to the listener held in SdkCallbackManager, which has to be registered before
 * this activity starts.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;

/**
 * 在单独的Activity中显示登录界面
 *
 */
public class GamiLoginActivity extends Activity {
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards this activity and all three result values unchanged to the command layer.
        CommandManager.getInstance().invoke(CommandManager.COMMAND_ACTIVITY_ON_ACTIVITYRESULT, InvokeParam.Create().setContext(this).setParams(this, requestCode, resultCode, data));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginWithActivityCallbackListener listener = SdkCallbackManager.getLoginWithActivityListener();
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, InvokeParam.Create().setContext(this).setParams(new LoginCallbackListener() {
            @Override
            public void onLoginCallback(final int callback_type, final String callback_code, final String callback_token) {
            	// Type 0 passes the result on and closes this screen; type 1 passes it on and
            	// keeps the screen open; any other type is dropped.
            	switch (callback_type) {
				case 0:
					listener.onLoginCallback(callback_type, callback_code, callback_token);
					GamiLoginActivity.this.finish();
					break;
				case 1:
					listener.onLoginCallback(callback_type, callback_code, callback_token);
					break;
				default:
					break;
				}
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
