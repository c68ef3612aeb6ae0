/*
 * Delivers a reply back into the page by calling a named JavaScript function. onResult stores the
 * reply text with FacebookActivityViewController and gets back a code for it. It then loads a
 * javascript: URL on LoginDialogController's view that passes window.myAndroid.getReslut(code) to
 * the function, plus an optional quoted extra argument. The function name must pass isFunctionName
 * first.
 */
package com.lanvevex.facebookActivity.web.command2;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.facebookActivity.LoginDialogController;

import org.json.JSONObject;

public final class ScriptCallback implements ResultCallback {

    String functionName;
    String extraArg;

    public ScriptCallback(String functionName) {
        this.functionName = functionName;
    }

    public ScriptCallback(String functionName, String extraArg) {
        this.functionName = functionName;
        this.extraArg = extraArg;
    }


    @Override
    public void onResult(BridgeResult result) {
        LogUtil.d("JavacriptCallback");
        // Null results, blank names and names that are not dotted identifiers are dropped without
        // a reply. Example: name cb with no extra builds
        // javascript:cb(window.myAndroid.getReslut('CODE'));, and extra x builds
        // javascript:cb(window.myAndroid.getReslut('CODE'),"x");.
        if ((null != result) && !StringUtil.isBlank(functionName) && isFunctionName(functionName)) {
            String code = FacebookActivityViewController.getInstance((Context) null).storeResult(result.values[0].toString());
            StringBuilder cmd = new StringBuilder();
            cmd.append("javascript:");
            cmd.append(functionName + "(");
            cmd.append("window.myAndroid.getReslut(");
            cmd.append("'");
            cmd.append(code);
            if (StringUtil.isBlank(extraArg)) {
                cmd.append("'));");
            } else {
                cmd.append("'),");
                cmd.append(JSONObject.quote(extraArg) + ");");
            }

            LogUtil.d("JavascriptCallback cmd: " + cmd);
            LoginDialogController.getInstance().loadUrl(cmd.toString());
        }
    }

    /**
     * Accepts dot-separated identifier segments. For example, a.b_c passes, while .a, a..b, a. and
     * a(1) fail. An empty name returns false because segmentStart stays true.
     */
    private static boolean isFunctionName(String name) {
        boolean segmentStart = true;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '.') {
                if (segmentStart) {
                    return false;
                }
                segmentStart = true;
            } else if (segmentStart ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c)) {
                segmentStart = false;
            } else {
                return false;
            }
        }
        return !segmentStart;
    }
}
