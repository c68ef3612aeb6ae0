/*
 * Fetches every page of a Graph API list for the current access token and returns the combined
 * entries through a CommandContext. sendRequest makes an async GET on path, adding an after cursor
 * when one is given. Its callback appends the page's data to the accumulated array and calls
 * sendRequest again with the next cursor. When paging.cursors.after is missing, it replies
 * success({"list": [...]}). A Graph error or a JSON failure on any page ends the chain with
 * commandContext.error and drops the entries already gathered.
 */
package com.lanvevex.facebookActivity.web;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.facebookActivity.web.command2.CommandContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequestHelper {



    /**
     * list is null on the first call and holds the accumulated array on later calls; after is
     * blank for the first page. Example: pages of 25, 25 and 10 entries take three requests and
     * end with one reply holding a 60-entry list.
     */
    public static void sendRequest(CommandContext commandContext, JSONArray list, String path, String after) {
        Bundle params = new Bundle();
        if (!StringUtil.isBlank(after)) {
            params.putString("after", after);
        }
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse graphResponse) {
                LogUtil.d("user_friends: " + graphResponse);
                if (null != graphResponse.getError()) {
                    commandContext.error(graphResponse.getError().toString());
                }
                else {
                    try {
                        // An empty cursor marks the last page.
                        String nextCursor = "";
                        if (graphResponse.getJSONObject().has("paging")
                                && graphResponse.getJSONObject().getJSONObject("paging").has("cursors")
                                && graphResponse.getJSONObject().getJSONObject("paging").getJSONObject("cursors").has("after")
                                && graphResponse.getJSONObject().getJSONObject("paging").has("cursors")
                        ) {
                            nextCursor = graphResponse.getJSONObject().getJSONObject("paging").getJSONObject("cursors").getString("after");
                        }
                        // getJSONArray throws JSONException when the response has no data array,
                        // which sends the error reply below.
                        JSONArray dataArray = graphResponse.getJSONObject().getJSONArray("data");
                        if (null != list) {
                            // 连接friendsArray，into list
                            for (int i = 0, length = dataArray.length(); i < length; i++) {
                                list.put(dataArray.get(i));
                            }
                            if (StringUtil.isBlank(nextCursor)) {
                                JSONObject friendsObject = new JSONObject();
                                friendsObject.put("list", list);
                                commandContext.success(friendsObject);
                            }
                            else {
                                sendRequest(commandContext, list, path, nextCursor);
                            }
                        }
                        else {
                            // On the first page, the page's own data array becomes the accumulator
                            // for the following requests.
                            if (StringUtil.isBlank(nextCursor)) {
                                JSONObject friendsObject = new JSONObject();
                                friendsObject.put("list", dataArray);
                                commandContext.success(friendsObject);
                            }
                            else {
                                sendRequest(commandContext, dataArray, path, nextCursor);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        commandContext.error(e.getMessage());
                    }
                }
            }
        }
        ).executeAsync();
    }
}
