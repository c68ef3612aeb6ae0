package com.lanvevex.facebookActivity.web.command;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.facebookActivity.web.WebInternalCommand;
import com.lanvevex.facebookActivity.web.command2.CommandContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGameRequstComand extends WebInternalCommand {

    Integer deleteNum = 0;

    private void deleteRequst(final CommandContext ctx, JSONArray array) {
        final int sum = array.length();
        if (sum == 0) {
            ctx.success();
        }else {
            try {
                for (int i = 0; i < sum; ++i) {
                    String id = array.getJSONObject(i).getString("id");
                    sendDelete(ctx, sum, id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ctx.error(e.getMessage());
            }
        }
    }

    private void sendDelete(final CommandContext ctx, final int size, final String requstId) {

        final GraphRequest gameRequestGraphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + requstId ,
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            ctx.error(response.getError().toString());
                        } else {
                            int count;
                            synchronized (deleteNum) {
                                count = ++deleteNum;
                            }
                            if (count == size) {
                                try {
                                    JSONObject jsonObject = new JSONObject().put("size", size);
                                    ctx.success(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ctx.error(e.getMessage());
                                }

                            }
                        }
                    }
                }
        );
        gameRequestGraphRequest.executeAsync();
    }

    @Override
    public void doInternal(final CommandContext ctx) {

        GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/apprequests",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        LogUtil.d("response: " + response);

                        JSONObject json = response.getJSONObject();
                        if (json == null) {
                            ctx.error(String.valueOf(response.getError()));
                            return;
                        }
                        try {
                            JSONArray array = json.getJSONArray("data");
                            deleteRequst(ctx, array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ctx.error(e.getMessage());
                        }

                    }
                }
        );
        graphRequest.executeAsync();
    }
}
