/*
 * Records the role a player has entered. The command always stores the listener from params, and
 * only when an account is current and SdkCallbackManager reports a login does it set global code
 * 3. It then saves role name, level, server id, server name and game uid on the account manager,
 * writes uid and role name to the FCM store and notifies PayFlow. Finally it runs the buoy
 * auto-expand check, marks the SDK started and refreshes the Firebase token.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;

import com.lanvevex.FCM.FcmConfigStore;
import com.lanvevex.FCM.FirebaseManager;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.RoleLoadedCallbackListener;

public class ActivityOnRoleLoadedCmd extends ICommand {
    @Override
    public void invoke(InvokeParam param) {
        LogUtil.d("ActivityOnRoleLoadedCmd.invoke 1");
        // Param layout: 0 server id, 1 server name, 2 role name, 3 role level as Integer, 4 the
        // RoleLoadedCallbackListener; a null in slot 3 throws on unboxing and nothing here catches
        // it.
        RoleLoadedCallbackListener listener = (RoleLoadedCallbackListener) param.getParams()[4];
        Context context = (Context) param.getContext();
        String rolename = (String) param.getParams()[2];
        String serverName = (String) param.getParams()[1];
        int rolelevel = (Integer) param.getParams()[3];
        String serverid = (String) param.getParams()[0];

        // The listener is stored before the login check, so it is kept even when the call is
        // rejected below.
        SdkCallbackManager.setRoleLoadedListener(listener);
        AccountInfo loginedAccountInfo = GamiAccountManager.getInstance(context).getCurrentAccount();
        LogUtil.d("ActivityOnRoleLoadedCmd.invoke 2");
        // Both the stored account and the callback manager's login flag must agree; otherwise only
        // an error is logged and nothing is saved or notified.
        if (loginedAccountInfo == null || !SdkCallbackManager.isLoggedIn()) {
            LogUtil.e("please login first before invoking onRoleLoaded");
        } else {
            LogUtil.d("ActivityOnRoleLoadedCmd.invoke 3");
            SdkCallbackManager.setGlobalCode(context, 3);

            // The game uid comes from the logged-in account, not from params, and feeds every
            // store and notification below.
            String gameUid = loginedAccountInfo.getGameUid();

            GamiAccountManager.getInstance(context).setCurrentRoleName(context, rolename);
            // The level is saved as its decimal string, for example 42 becomes "42".
            GamiAccountManager.getInstance(context).setCurrentRoleLevel(context, String.valueOf(rolelevel));
            GamiAccountManager.getInstance(context).setCurrentServerID(context, serverid);
            GamiAccountManager.getInstance(context).setCurrentServerName(context, serverName);
            GamiAccountManager.getInstance(context).setCurrentGameUid(context, gameUid);
            // The same uid and role name also go to the FCM config store under the keys
            // gami_game_uid and gami_role_name.
            FcmConfigStore.writeConfig(context, "gami_game_uid", gameUid);
            FcmConfigStore.writeConfig(context, "gami_role_name", rolename);

            PayFlow.notifyRoleLoaded(context, gameUid, serverid, serverName, rolename, rolelevel);

            LogUtil.d("ActivityOnRoleLoadedCmd.invoke 4");
            String packagename = context.getPackageName();


            LogUtil.d("ActivityOnRoleLoadedCmd.invoke 5");
            //这里处理 bouy
            BuoyViewManager.getInstance().autoExpandIfNeeded(context);
            // The SDK is marked started only after the role data is saved and the buoy step has
            // run; the token refresh comes last.
            SdkCallbackManager.markStarted();

            //刷新
            FirebaseManager.refreshToken(context);
        }

    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

}
