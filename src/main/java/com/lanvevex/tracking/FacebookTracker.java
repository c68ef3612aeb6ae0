/*
 * Reports app lifecycle, purchase and game progress events to the Facebook app events logger,
 * sends several of them to AppsFlyer as well, and relays attribution results to an optional promo
 * module. Most logging goes through getLogger, which initialises the Facebook SDK on demand and
 * caches one AppEventsLogger in fbLogger. initAppsFlyer starts AppsFlyer tracking once, guarded by
 * appsFlyerInited. registerConversionListener2 and fetchDeepLinkData pass their callback outcomes
 * to sendPromoRef as condition and state strings. Integer prices go through convertPrice and
 * getCurrency, which treat the UCNT money type as US cents.
 */
package com.lanvevex.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.GamiConfig;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public final class FacebookTracker
{
  /**
   * Created lazily by getLogger and never replaced, so it keeps whichever promo app id was
   * configured on first use.
   */
  static AppEventsLogger fbLogger;
  /**
   * Set only at the end of initAppsFlyer.
   */
  static boolean appsFlyerInited = false;
  
  /**
   * Activation is skipped when no promo app id is configured. If the SDK is not yet initialised it
   * is only logged, because this method never initialises the SDK itself, unlike getLogger.
   */
  public static void logResume(Activity context)
  {
    LogUtil.i("samplekit: onResume call");
    try
    {
      String facebookPromoAppid = GamiConfig.getFacebookPromoAppid(context);
      if (!TextUtils.isEmpty(facebookPromoAppid)) 
      {
        if (FacebookSdk.isInitialized()) {
          AppEventsLogger.activateApp(context, facebookPromoAppid);
        } else {
          LogUtil.e("onResume---Facebook activity app---FBSDK not init");
        }
      }
	
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Pairs deactivateApp with the same promo app id that logResume activates with; the same skip
   * rules apply.
   */
  public static void logPause(Activity context)
  {
    LogUtil.i("samplekit: onPause call");
    try
    {
      String facebookPromoAppid = GamiConfig.getFacebookPromoAppid(context);
      if (!TextUtils.isEmpty(facebookPromoAppid)) 
      {
        if (FacebookSdk.isInitialized()) {
          AppEventsLogger.deactivateApp(context, facebookPromoAppid);
        } else {
          LogUtil.e("onPause--sdkNotInit");
        }
      }
    }
    catch (Throwable e)
    { 
      e.printStackTrace();
    }
  }
  
  /**
   * Only writes a log line; no SDK call is made on start or stop.
   */
  public static void logStart()
  {
	  LogUtil.i("samplekit: onStart call");
  }

	public static void logStop()
	{
	  LogUtil.i("samplekit: onStop call");
	}
  
  // Forwards a referral event to the promo module through reflection, if that module is present.
  public static void sendPromoRef(Context context, String condition, String state)
  {
    try
    {
      Log.i("djtest", "core-ulref:" + condition + "-v:" + state);
      // A missing class or ulref method throws here and is only logged, so callers behave the same
      // without the promo module.
      Class cls=Class.forName("com.geta.promo.SplashActivity");
      Method     method=  cls.getMethod( "ulref" , Context.class , String.class ,  String.class);
      // An exception thrown inside ulref arrives wrapped in InvocationTargetException and is
      // caught and logged below.
      method.invoke( cls , context , condition , state);
    }
    catch (Exception e)
    {
      Log.i("djtest", "core-ulref-e:" + e.toString());
    }
  }
  
  /**
   * The context must be an Activity; any other type throws ClassCastException, which the catch
   * reports as appsflyer-e. The appsflyer-start report goes out before registration, so the promo
   * side sees when listening began.
   */
  public static void registerConversionListener2(Context context)
  {
    try
    {
      final Activity activity = (Activity)context;
      Log.i("djtest", "registerConversionListener");
      sendPromoRef(activity, "appsflyer-start", "" + System.currentTimeMillis());
      
      AppsFlyerLib.getInstance().registerConversionListener(activity, new AppsFlyerConversionListener()
      {
        public final void onInstallConversionDataLoaded(Map map)
        {
          Log.i("djtest", "onInstallConversionDataLoaded");
          if (map != null)
          {
            String result = "";
            // Builds a query-like string in map iteration order, e.g. {media_source=x, campaign=y}
            // gives media_source=x&campaign=y&, and the millis are appended right after the last
            // &. Each key and value is cast to String, so a non-string value throws
            // ClassCastException out of this callback.
            for (Map.Entry next : (Set<Map.Entry>)map.entrySet())
            {
              Log.i("djtest", "key:" + (String)next.getKey() + "--v:" + (String)next.getValue());
              result = result + ((String)next.getKey() + "=" + (String)next.getValue() + "&");
            }
            sendPromoRef(activity, "appsflyer-result", result + System.currentTimeMillis());
            Log.i("djtest", "onInstallConversionDataLoaded:" + result);
          }
          else
          {
            // A null map is reported as appsflyer-null, carrying only the current millis.
            sendPromoRef(activity, "appsflyer-null", "" + System.currentTimeMillis());
            Log.i("djtest", "onInstallConversionDataLoaded-null");
          }
        }
        
        public final void onInstallConversionFailure(String errorMessage)
        {
          // The state takes the form &message&millis, e.g. &timeout&<millis> for an error text of
          // timeout.
          sendPromoRef(activity, "appsflyer-fail", "&" + errorMessage + "&" + System.currentTimeMillis());
          Log.i("djtest", "onInstallConversionFailure");
        }
        
        // App-open attribution results are only logged, not relayed to the promo module.
        public final void onAppOpenAttribution(Map conversionData)
        {
          Log.i("djtest", "onAppOpenAttribution");
        }
        
        public final void onAttributionFailure(String errorMessage)
        {
          Log.i("djtest", "onAttributionFailure");
        }
      });
    }
    catch (Exception e)
    {
      LogUtil.e("getAppsflyerReturn---E:" + e);
      sendPromoRef(context, "appsflyer-e", "&" + e.toString() + "&" + System.currentTimeMillis());
    }
  }
  
  
  /**
   * Reports fb-start with the millis and the promo app id, then fetches deferred app link data for
   * that id. The callback reports fb-result with the argument bundle's text, fb-null when no data
   * exists, or fb-e1 if handling fails. fb-e2 covers failures while starting the fetch.
   */
  public static void fetchDeepLinkData(final Context context)
  {
    try
    {
      Log.e("djtest", "getFaceBookDeepLinkData");
      final String value = GamiConfig.getFacebookPromoAppid(context);
      sendPromoRef(context, "fb-start", System.currentTimeMillis() + "-" + value);
      
      AppLinkData.fetchDeferredAppLinkData(context, value, new AppLinkData.CompletionHandler()
      {
        @Override
        public void onDeferredAppLinkDataFetched(AppLinkData alData)
        {
          try
          {
            if (alData != null)
            {
              Log.d("djtest", "getFaceBookDeepLinkData-getArgumentBundle");
              // The bundle is used without a null check; a NullPointerException here lands in the
              // fb-e1 branch.
              Bundle argsBundle = alData.getArgumentBundle();
              String vStr = argsBundle.toString();
              LogUtil.d(vStr);
              sendPromoRef(context, "fb-result", vStr);
            }
            else
            {
              sendPromoRef(context, "fb-null", "" + System.currentTimeMillis());
            }
          }
          catch (Exception e1)
          {
            String log = "" + System.currentTimeMillis() + "-" + e1.toString();
            sendPromoRef(context, "fb-e1", log);
            LogUtil.e("getFaceBookDeepLinkData-e1:" + e1.toString());
          }
        }
      });
    }
    catch (Exception e2)
    {
      String log2 = "" + System.currentTimeMillis() + "-" + e2.toString();
      sendPromoRef(context, "fb-e2", log2);
      LogUtil.e("getFaceBookDeepLinkData-e2:" + e2.toString());
    }
  }
  
  /**
   * Example: price 499 with money type UCNT gives 4.99, while any other money type leaves it at
   * 499.0. A null money type throws NullPointerException at equals.
   */
  private static double convertPrice(Context activity, int price)
  {
    String cur = GamiConfig.getMoneyType(activity);
    double newPrice = Double.parseDouble(String.valueOf(price));
    if (cur.equals("UCNT")) {
      newPrice /= 100.0D;
    }
    return newPrice;
  }
  
  /**
   * Maps UCNT to USD; every other money type is returned unchanged and used as the currency code
   * as is.
   */
  private static String getCurrency(Context activity)
  {
    String cur = GamiConfig.getMoneyType(activity);
    if (cur.equals("UCNT")) {
      cur = "USD";
    }
    return cur;
  }
  
  /**
   * Unlike the other loggers, it takes a price and currency that are already converted, and it
   * builds a fresh logger on each call instead of using fbLogger. With no promo app id, it logs a
   * marker event named after the package in place of the purchase. Currency.getInstance throws for
   * an unknown code, and the catch only logs that.
   */
  public static void logPurchase2(Context activity, double newPrice, String currency)
  {
    try
    {
      Log.e("djtest", "lo pu p:" + newPrice + "-c:" + currency);
      initFacebookSdk(activity);
      final String value = GamiConfig.getFacebookPromoAppid(activity);
      if (!TextUtils.isEmpty(value))
      {
        AppEventsLogger.newLogger(activity, value).logPurchase(BigDecimal.valueOf(newPrice), Currency.getInstance(currency));
        Log.e("djtest", "lo pu p:" + newPrice + "-c:" + currency + "-s");
      }
      else
      {
        Log.e("djtest", "Facebook P id null");
        AppEventsLogger.newLogger(activity).logEvent(activity.getPackageName() + "FaceBookPromoIdNull");
      }
    }
    catch (Exception localException) {
      Log.e("djtest", "lo pu p:" + newPrice + "-c:" + currency + "-fail:exception:" + localException.toString());
    }
  }
  
  /**
   * Sends the level to Facebook as fb_level and to AppsFlyer as af_level. There is no try/catch,
   * so SDK exceptions reach the caller.
   */
  public static void logAchievedLevel(Context activity, String level)
  {
    Log.e("djtest", "logAchievedLevelEvent:" + level);
    Bundle params = new Bundle();
    params.putString("fb_level", level);
    getLogger(activity).logEvent("fb_mobile_level_achieved", params);
    Map afLevel = new HashMap();
    afLevel.put("af_level", level);
    AppsFlyerHelper.trackAppsFlyerEvent(activity, "af_level_achieved", afLevel);
  }
  
  public static void logAddToCart(Context activity, int price, String itemType, String itemId)
  {
    try
    {
      double newPrice = convertPrice(activity, price);
      String cur = getCurrency(activity);
      
      String value = GamiConfig.getFacebookPromoAppid(activity);
      AppEventsLogger logger = getLogger(activity);
      Bundle params = new Bundle();
      params.putString("fb_content_id", itemId);
      params.putString("fb_content_type", itemType);
      params.putString("fb_currency", cur);
      
      Log.e("djtest", "logEventAddToCart:finalPrice:" + newPrice + "-currency:" + cur);
      // The converted price becomes the event's value to sum, e.g. 250 UCNT is logged as 2.5 with
      // fb_currency USD; failures are only logged.
      logger.logEvent("fb_mobile_add_to_cart", newPrice, params);
    }
    catch (Exception e)
    {
      Log.e("djtest", "logEventAddToCart-e:" + e.toString());
    }
  }
  
  /**
   * Posts the logging to the main thread through ThreadUtil.runOnMainThread. The surrounding catch
   * covers only the posting, so an exception thrown inside run is not caught here.
   */
  public static void logEventInBackground(final Context context, final String eventName, final Bundle bundle)
  {
    try
    {
      ThreadUtil.runOnMainThread(new Runnable()
      {
        public void run()
        {
          AppEventsLogger logger = FacebookTracker.getLogger(context);
          // A null bundle selects the logEvent overload without parameters.
          if (bundle != null)
          {
            logger.logEvent(eventName, bundle);
          }
          else
          {
            logger.logEvent(eventName);
          }
        }
      });
    }
    catch (Throwable localThrowable)
    {
      Log.e("djtest", "lo ev-e:" + localThrowable.toString());
    }
  }
  
  /**
   * Always reports one item with payment info available. The item id goes in fb_content_id, and
   * the price is converted as in convertPrice before being used as the value to sum.
   */
  public static void logInitiatedCheckout(Context activity, String value, String itemType, int price)
  {
    Log.e("djtest", "logInitiatedCheckoutEvent:");
    Bundle params = new Bundle();
    params.putString("fb_content_id", value);
    params.putString("fb_content_type", itemType);
    params.putInt("fb_num_items", 1);
    params.putInt("fb_payment_info_available", 1);
    String cur = getCurrency(activity);
    double finalPrice = convertPrice(activity, price);
    params.putString("fb_currency", cur);
    
    getLogger(activity).logEvent("fb_mobile_initiated_checkout", finalPrice, params);
  }
  
  /**
   * Sends the same registration method to Facebook as fb_registration_method and to AppsFlyer as
   * af_registration_method.
   */
  public static void logCompletedRegistration(Context activity, String value)
  {
    Log.e("djtest", "logCompletedRegistrationEvent");
    AppEventsLogger logger = getLogger(activity);
    Bundle params = new Bundle();
    params.putString("fb_registration_method", value);
    logger.logEvent("fb_mobile_complete_registration", params);
    Map afRegistrationParam = new HashMap();
    afRegistrationParam.put("af_registration_method", value);
    AppsFlyerHelper.trackAppsFlyerEvent(activity, "af_complete_registration", afRegistrationParam);
  }
  
  public static void logCompletedTutorial(Context context, boolean completed)
  {
    Log.e("djtest", "logCompletedTutorialEvent:" + completed);
    Bundle params = new Bundle();
    // Facebook receives the flag as 1 or 0, while AppsFlyer receives it as a Boolean.
    params.putInt("fb_success", completed ? 1 : 0);
    getLogger(context).logEvent("fb_mobile_tutorial_completion", params);
    Map afSuccessParam = new HashMap();
    afSuccessParam.put("af_success", Boolean.valueOf(completed));
    AppsFlyerHelper.trackAppsFlyerEvent(context, "af_tutorial_completion", afSuccessParam);
  }
  
  public static void logUnlockedAchievement(Context activity, String description)
  {
    Log.e("djtest", "logUnlockedAchievementEvent:" + description);
    Bundle params = new Bundle();
    params.putString("fb_description", description);
    // The same description goes to both SDKs, as fb_description and af_description.
    getLogger(activity).logEvent("fb_mobile_achievement_unlocked", params);
    Map afDescriptionParam = new HashMap();
    afDescriptionParam.put("af_description", description);
    AppsFlyerHelper.trackAppsFlyerEvent(activity, "af_achievement_unlocked", afDescriptionParam);
  }
  
  public static void logViewedContent(Context activity)
  {
    Log.e("djtest", "logViewedContentEvent");
    // Logged to Facebook only, with no parameters and no AppsFlyer counterpart.
    getLogger(activity).logEvent("fb_mobile_content_view");
  }
  
  /**
   * The context must be an Activity, and its Application is what startTracking receives. The key
   * from GamiConfig is stored in AppsFlyerProperties and also passed to startTracking.
   */
  public static void initAppsFlyer(Context context_)
  {
    if (appsFlyerInited)
    {
      Log.i("djtest", "appsflyer inited- return");
      return;
    }
    Activity context = (Activity)context_;
    FingerInfo finger = FingerInfo.getFinger(context);
    String apiKEY = GamiConfig.getAppsflykey(context);
    AppsFlyerProperties.getInstance().set("AppsFlyerKey", apiKEY);
    if (finger != null)
    {
      String customerUserId = finger.getUid(context);
      AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }
    AppsFlyerLib.getInstance().setUseHTTPFalback(true);
    String imei = finger.getImei(context);
    String android = finger.getAndroid_id(context);
    // IMEI and Android id are passed on only when non-empty and not the literal string NULL.
    if ((!TextUtils.isEmpty(imei)) && (!imei.equals("NULL")))
    {
      Log.e("djtest", "imei:" + imei);
      AppsFlyerLib.getInstance().setImeiData(imei);
    }
    else
    {
      Log.e("djtest", "imei:is null");
    }
    if ((!TextUtils.isEmpty(android)) && (!android.equals("NULL")))
    {
      Log.e("djtest", "android:" + android);
      AppsFlyerLib.getInstance().setAndroidIdData(android);
    }
    else
    {
      Log.e("djtest", "android:is null");
    }
    Log.e("djtest", "appsflyer:startTracking-start");
    Log.e("djtest", "appsflyer-Context:" + context.toString());
    AppsFlyerLib.getInstance().startTracking(context.getApplication(), apiKEY);
    Log.e("djtest", "appsflyer:startTracking-end");
    // Set last, so a repeat call after an exception above runs the whole setup again.
    appsFlyerInited = true;
  }
  
  /**
   * Initialises only when the SDK is not yet up, setting the account app id first. This account id
   * is separate from the promo app id that the loggers use.
   */
  public static void initFacebookSdk(Context activity)
  {
    boolean sdkInited = FacebookSdk.isInitialized();
    if (!sdkInited)
    {
      FacebookSdk.setApplicationId(GamiConfig.getFacebookAccountAppid(activity));
      FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }
  }
  
  protected static AppEventsLogger getLogger(Context activity)
  {
    initFacebookSdk(activity);
    if (fbLogger == null)
    {
      String id = GamiConfig.getFacebookPromoAppid(activity);
      // With no promo app id, it falls back to the default logger and records a marker event
      // naming the package. Because that logger is then cached, the marker is sent only once.
      if (!TextUtils.isEmpty(id)) {
        fbLogger = AppEventsLogger.newLogger(activity, id);
      } else {
        (fbLogger = AppEventsLogger.newLogger(activity)).logEvent("FaceBookPromoIdNull-:" + activity.getPackageName());
      }
    }
    return fbLogger;
  }
}
