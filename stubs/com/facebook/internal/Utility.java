// Stand-in (not the real library) for com.facebook.internal.Utility of the Facebook Android SDK 4.x:
// the "/me" lookup goes through the stand-in GraphRequest, so it answers what a test set for "GET /me".
package com.facebook.internal;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

public final class Utility {

    public static void getGraphMeRequestWithCacheAsync(String accessToken, final GraphMeRequestWithCacheCallback callback) {
        new GraphRequest(null, "/me", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onFailure(new FacebookException(response.getError().toString()));
                } else {
                    callback.onSuccess(response.getJSONObject());
                }
            }
        }).executeAsync();
    }

    public interface GraphMeRequestWithCacheCallback {
        void onSuccess(JSONObject userInfo);

        void onFailure(FacebookException error);
    }
}
