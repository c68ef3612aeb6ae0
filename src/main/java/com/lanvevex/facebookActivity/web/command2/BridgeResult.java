/*
 * Holds one reply, with its JSON text as the first value.
 */
package com.lanvevex.facebookActivity.web.command2;

public final class BridgeResult extends Arguments {

}
