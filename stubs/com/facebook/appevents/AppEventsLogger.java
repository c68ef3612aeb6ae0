// Stand-in (not the real library) for com.facebook.appevents.AppEventsLogger of the Facebook Android
// SDK 4.x. Nothing is sent: every event is recorded in loggedEvents for tests to read, as a Bundle of
// its parameters plus "_eventName", and "_valueToSum" / "_appId" when given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    public static final List<Bundle> loggedEvents = new ArrayList<>();

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void activateApp(Context context, String applicationId) {
        new AppEventsLogger(applicationId).logEvent("fb_mobile_activate_app");
    }

    public static void deactivateApp(Context context, String applicationId) {
        new AppEventsLogger(applicationId).logEvent("fb_mobile_deactivate_app");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(null);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        if (applicationId != null) {
            event.putString("_appId", applicationId);
        }
        loggedEvents.add(event);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putDouble("_valueToSum", valueToSum);
        logEvent(eventName, event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }
}
