/*
 * Starts GamiHttpService clock ticks and appends a time query parameter to URLs. scheduleClock
 * sends an action 0 intent with an incremented sequence number and an empty parameter set, and the
 * service uses these ticks to expire pending requests.
 */
package com.lanvevex.paysdk.http.gamihttp;

import android.content.Context;
import android.content.Intent;

public final class ClockScheduler {
    private volatile long sequence;

    private static ClockScheduler instance;

    private ClockScheduler() {
        this.sequence = 0L;
    }

    public static ClockScheduler getInstance() {
        if (instance == null) {
            instance = new ClockScheduler();
        }
        return instance;
    }

    public final void scheduleClock(Context paramContext) {
        RequestParams2 params = new RequestParams2();
        Intent intent = new Intent(paramContext, GamiHttpService.class);
        intent.putExtra("action", 0);
        intent.putExtra("param", params.toBundle());
        this.sequence = (1L + this.sequence);
        intent.putExtra("seq", this.sequence);
        paramContext.startService(intent);

    }

    /**
     * Appends the current time in milliseconds, using & when the url already has a query. For
     * example, "a?x=1" becomes "a?x=1&time=<ms>" and "a" becomes "a?time=<ms>".
     */
    public static String appendTimestamp(String url) {
        String query;
        if (url.indexOf("?") != -1) {
            query = url + "&time=" + System.currentTimeMillis();
        } else {
            query = url + "?time=" + System.currentTimeMillis();
        }
        return query;
    }

    public interface Listener {

    }
}
