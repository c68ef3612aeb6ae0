/*
 * Reports a loaded game role to the stat server on a background worker and tells SDK callbacks
 * whether the report went through. start packs the role details into intent extras. onHandleIntent
 * joins them with the request headers, device fingerprint, game package, version code and manifest
 * IDs into name-value parameters. It sends them once with caching and retrying off. A successful
 * call notifies role-load success and runs the rebate check; any exception reports failure
 * instead.
 */
package com.lanvevex.paysdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.limit.rebate.RebateDialog;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RoleLoadedService extends IntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d("RoleLoadedService.onHandleIntent 1");
        List<Header> headers = RequestHeaders.INSTANCE.getHeaders();


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        FingerInfo finger = FingerInfo.getFinger(this);
        String game_pkg = this.getPackageName();
        // The package queried is this app's own, so the version code is that of the running game.
        int game_version_code = PackageUtil.getInstalledPackageInfo(this, game_pkg).versionCode;

        params.add(new BasicNameValuePair("push_uid", finger.getUid(this)));
        params.add(new BasicNameValuePair("gamePkg", game_pkg));
        params.add(new BasicNameValuePair("gameVc", game_version_code + ""));
        params.add(new BasicNameValuePair("cpid", ManifestMetaConfig.getInstance(this).getCpIdRaw()));
        params.add(new BasicNameValuePair("gameid", ManifestMetaConfig.getInstance(this).getGameIdRaw()));
        params.add(new BasicNameValuePair("channel", ManifestMetaConfig.getInstance(this).refreshChannelId(this)));
        // These keys match those written by start; a missing string extra is sent as null and a
        // missing role_level as 0.
        params.add(new BasicNameValuePair("uid", intent.getStringExtra("uid")));
        params.add(new BasicNameValuePair("serverid", intent.getStringExtra("server_id")));
        params.add(new BasicNameValuePair("servername", intent.getStringExtra("server_name")));
        params.add(new BasicNameValuePair("rolename", intent.getStringExtra("role_name")));
        params.add(new BasicNameValuePair("rolelevel", Integer.toString(intent.getIntExtra("role_level", 0))));

        LogUtil.d("RoleLoadedService.onHandleIntent 2");
        try {
            LogUtil.d("RoleLoadedService.onHandleIntent 21");
            // Only a thrown exception counts as failure; the returned body is just logged, so any
            // response that returns normally leads to the success callbacks.
            String result = HttpRequestBuilder.create(this, "http://stat.example/gamestat/logonstat",
                            params, headers)
                    .setCacheEnabled(false).setRetryEnabled(false)
                    .execute();
            LogUtil.i("onGameBeginResult, " + result);
            SdkCallbackManager.notifyRoleLoadSucceeded();
            RebateDialog.getInstance().checkRebate(this);
        } catch (Exception e) {
            e.printStackTrace();
            // The rebate check is skipped on this path.
            SdkCallbackManager.onRoleLoaded("http call error");
        }


        LogUtil.d("RoleLoadedService.onHandleIntent 3");
    }

    public RoleLoadedService() {
        super("RoleLoadedService");
    }

    /**
     * Values are passed as a Bundle merged into the intent's extras, which onHandleIntent reads
     * back one key at a time.
     */
    public static void start(Context context, String uid, String serverId, String serverName, String roleName, int roleLevel) {
        Intent intent = new Intent(context, RoleLoadedService.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("server_id", serverId);
        bundle.putString("server_name", serverName);
        bundle.putString("role_name", roleName);
        bundle.putInt("role_level", roleLevel);
        intent.putExtras(bundle);
        context.startService(intent);
    }
}
