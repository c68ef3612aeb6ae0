/*
 * Turns a JSON reply body into a state (code and message) plus an optional data object, the form
 * every auth task reads. Parse problems are folded into state code -5 rather than thrown, so
 * callers branch only on codes.
 */
package com.lanvevex.paysdk.auth;

import com.lanvevex.common.device.JsonUtil;

import org.json.JSONObject;

public final class ApiResponse {

    private ResponseState state;
    private JSONObject data;

    /**
     * Returns null only when content is null.
     */
    public static ApiResponse parse(String content) {
        ApiResponse response = null;
        if (content != null) {
            try {
                JSONObject json = new JSONObject(content);
                // getJSONObject throws when "state" is missing or not an object, which lands in
                // the catch and yields code -5.
                JSONObject result = json.getJSONObject("state");
                ResponseState state = new ResponseState();
                if (result == null) {
                    state.setCode(-5);
                } else {
                    // A state object lacking "code" also gets -5; one lacking "msg" gets an empty
                    // message.
                    state.setCode(JsonUtil.getInt(result, "code", -5));
                    state.setMessage(JsonUtil.getString(result, "msg", ""));
                }

                // optJSONObject yields null when "data" is absent or not an object, so readers of
                // data must cope with null.
                JSONObject data = json.optJSONObject("data");
                response = new ApiResponse();
                response.state = state;
                response.data = data;
            } catch (Exception e) {
                // On malformed JSON the response carries code -5, an empty message and null data.
                response = new ApiResponse();
                response.state = new ResponseState();
                response.state.setCode(-5);
            }
        }
        return response;
    }

    public final ResponseState getState() {
        return state;
    }

    public final JSONObject getData() {
        return data;
    }

    public static final class ResponseState {

        private int code;
        /**
         * Starts empty, so a response built in the catch path still has a message.
         */
        private String message = "";

        public final int getCode() {
            return code;
        }

        public final void setCode(int code) {
            this.code = code;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }

    }

}
