// Stand-in (not the real library) for com.appsflyer.AppsFlyerLib of the AppsFlyer Android SDK 4.x.
// Nothing is sent: the ids, the start and every event are recorded in the public fields for tests to
// read, and the conversion listener hears only what a test feeds with feedConversionDataForTest.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String customerUserId;
    public String imeiData;
    public String androidIdData;
    public boolean useHttpFallback;
    public String devKey;
    private AppsFlyerConversionListener conversionListener;
    public final List<Map.Entry<String, Map<String, Object>>> trackedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        return "4.x stand-in";
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setImeiData(String imei) {
        imeiData = imei;
    }

    public void setAndroidIdData(String androidId) {
        androidIdData = androidId;
    }

    public void setUseHTTPFalback(boolean useHttpFallback) {
        this.useHttpFallback = useHttpFallback;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(eventName, eventValues));
    }

    /** Used only by tests: hands install conversion data to the registered listener. */
    public void feedConversionDataForTest(Map<String, String> conversionData) {
        conversionListener.onInstallConversionDataLoaded(conversionData);
    }
}
