// Stand-in (not the real library) for com.facebook.GraphRequest of the Facebook Android SDK 4.x.
// No network: a request answers with the JSON a test set for its path (and parameters), else with
// the stand-in's error. The answer comes at once, on the calling thread.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class GraphRequest {

    private static final Map<String, JSONObject> responsesForTest = new HashMap<>();

    private final String key;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        String key = httpMethod + " " + graphPath;
        if (parameters != null) {
            for (String name : new TreeSet<>(parameters.keySet())) {
                key += (key.contains("?") ? "&" : "?") + name + "=" + parameters.get(name);
            }
        }
        this.key = key;
        this.callback = callback;
    }

    /**
     * Used only by tests: the answer to a request such as "GET /me/apprequests" or
     * "GET /me/invitable_friends?after=c1"; null takes it away.
     */
    public static void setResponseForTest(String request, JSONObject response) {
        responsesForTest.put(request, response);
    }

    public void executeAsync() {
        JSONObject response = responsesForTest.get(key);
        if (response == null) {
            callback.onCompleted(new GraphResponse(null, new FacebookRequestError("Graph stand-in has no answer for " + key)));
        } else {
            callback.onCompleted(new GraphResponse(response, null));
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
