/*
 * Carries one bridge call's arguments, Android context and reply callback, and turns each outcome
 * into JSON of the form {state:{code,msg}, data}. Every reply method builds that object and passes
 * its text to sendResult. sendResult wraps it in a BridgeResult for the callback, or does nothing
 * while the callback is null. The codes used are 0 ok, 1000 error, 102 cancel and 1003 not_log_in.
 */
package com.lanvevex.facebookActivity.web.command2;

import android.content.Context;

import com.lanvevex.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandContext extends Arguments {

    private Context context;

    private ResultCallback callback;

    /**
     * Read by WebInternalCommand to decide whether a missing or insufficient token starts a login
     * (true) or gets a not_log_in reply (false).
     */
    private boolean autoFinish = false;

    /**
     * Non-blank text becomes the first value of a BridgeResult; blank text reaches the callback as
     * null.
     */
    private void  sendResult(String text) {
        if (null != callback) {
            BridgeResult result = null;
            if (!StringUtil.isBlank(text)) {
                result = (BridgeResult) new BridgeResult().setValues(new String[]{text});
            }
            if (!StringUtil.isBlank(null)) {
                new CommandContext().values = new String[]{null};
            }
            // The callback runs on the calling thread and is not cleared afterwards, so each later
            // reply reaches it as well.
            callback.onResult(result);
        }
    }

    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static CommandContext getInstance() {
        return new CommandContext();
    }

    public final CommandContext setContext(Context context) {
        this.context = context;
        return this;
    }

    public final CommandContext setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * state.msg is always "error", and the given msg goes into data, left out when blank. Example:
     * error(1000, "timeout") sends state {code 1000, msg "error"} with data "timeout".
     */
    public final void error(int code, String msg) {
        try {
            JSONObject state = new JSONObject();
            state.put("code", code);
            state.put("msg", "error");
            JSONObject result = new JSONObject();
            result.put("state", state);

            if (!StringUtil.isBlank(msg)) {
                result.put("data", msg);
            }

            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final void error(String errorMessage) {
        error(1000, errorMessage);
    }

    /**
     * data is omitted when null, which success() relies on.
     */
    public final void success(JSONObject data) {

        // 成功直接返回[0, "ok", {data:{}}
        try {
            JSONObject state = new JSONObject();
            state.put("code", 0);
            state.put("msg", "ok");
            JSONObject result = new JSONObject();
            result.put("state", state);

            if (null != data) {
                result.put("data", data);
            }

            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public final void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * The page's arguments; FacebookJavaInterface sets them as a String[].
     */
    public final String[] getArgs() {
        return (String[]) values;
    }

    /**
     * Drops the callback, so later replies are not sent.
     */
    public final void clearCallbacks() {
        callback = null;
    }

    /**
     * The cancel reply carries only state and has no data field.
     */
    public final void cancel() {
        JSONObject result = new JSONObject();
        try {
            JSONObject state = new JSONObject();
            state.put("code", 102);
            state.put("msg", "cancel");
            result.put("state", state);
            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void success() {
        success(null);
    }

    /**
     * Sent instead of a login attempt when auto-finish is off; like cancel, it has no data field.
     */
    public final void notLoggedIn() {
        try {
            JSONObject state = new JSONObject();
            state.put("code", 1003);
            state.put("msg", "not_log_in");
            JSONObject result = new JSONObject();
            result.put("state", state);

            sendResult(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean isAutoFinish() {
        return autoFinish;
    }
}
