/*
 * Receives a command's reply, or null when the reply text was blank.
 */
package com.lanvevex.facebookActivity.web.command2;

public interface ResultCallback {
    void onResult(BridgeResult result);
}
