/*
 * Keeps a flag file in the app's data directory that marks AppsFlyer as disabled, and passes
 * custom events to the AppsFlyer library. checkDisableFlag first probes for the promo splash class
 * by reflection. Only when that class is absent does it delete any existing flag file and start a
 * background thread that queries the server, recreating the flag when the reply's open field is
 * false. Nothing here reads the flag; it is shared only through its path under the data directory.
 * AppInitCmd.AppContext must be set before checkDisableFlag runs, since that path is built from
 * it.
 */
package com.lanvevex.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.AppInitCmd;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AppsFlyerHelper
{
  // Without the promo module, asks the server whether AppsFlyer stays open and writes a disable flag file if not.
  public static void checkDisableFlag(final Context context)
  {
    // Records whether the promo splash class loads; any exception from Class.forName, such as
    // ClassNotFoundException, leaves it false.
    boolean innv = false;
    try
    {
      Class.forName("com.geta.promo.SplashActivity");
      innv = true;
    }
    catch (Exception e1)
    {
      innv = false;
    }
    try
    {
      Log.i("djtest", "innv:" + innv);
      if (!innv)
      {
        // Deleting first clears a flag left by an earlier run, so the flag exists again only if
        // this run's server reply says closed.
        File file = new File(AppInitCmd.AppContext.getApplicationInfo().dataDir + "/diactiveAppsF");
        if (file.exists())
        {
          try
          {
            file.delete();
          }
          catch (Exception e)
          {
            Log.e("djtest", "DeleteDisableAppsflyerFlagFile-e:" + e.toString());
          }
        }
        // The request runs on its own thread, so checkDisableFlag returns at once and the flag may
        // appear some time later.
        new Thread(new Runnable()
        {
          @Override
          public final void run()
          {
            List getdata = RequestHeaders.INSTANCE.getHeaders();
            String url = "https://pay.example/gamestat/asfinit";
            // Sent unencrypted and uncached with the shared header list; a null or empty reply
            // skips parsing entirely.
            String re = HttpRequestBuilder.create(context, url, null, getdata).setEncrypt(false).setCache(false).execute();
            if (!TextUtils.isEmpty(re))
            {
              try
              {
                JSONObject jsr = new JSONObject(re);
                Log.e("djtest", "check app:response:" + re);
                // getBoolean throws if open is missing or not a boolean; the empty catch below
                // swallows that, and no flag is written.
                boolean b1 = jsr.getBoolean("open");
                if (!b1)
                {
                  File file1 = new File(AppInitCmd.AppContext.getApplicationInfo().dataDir + "/diactiveAppsF");
                  if (!file1.exists()) {
                    try
                    {
                      file1.createNewFile();
                    }
                    catch (IOException e1)
                    {
                      Log.e("djtest", "CreatedisableAppsflyerFlagFile-e:" + e1.toString());
                    }
                  }
                }
              }
              catch (Exception e) {}
            }
          }
        }).start();
      }
    }
    catch (Exception e2)
    {
      // Reached only if something outside the background thread fails, such as AppContext being
      // unset when the path is built.
      LogUtil.e("sdkInit---E2:" + e2);
      Log.e("djtest", "appsfly-init--e2-e:" + e2.toString());
    }
  }
  
  /**
   * Hands the map straight to AppsFlyerLib.trackEvent; FacebookTracker uses it to mirror several
   * Facebook events under af_ names.
   */
  public static void trackAppsFlyerEvent(Context context, String eventName, Map eventData)
  {
    AppsFlyerLib.getInstance().trackEvent(context, eventName, eventData);
  }
}
