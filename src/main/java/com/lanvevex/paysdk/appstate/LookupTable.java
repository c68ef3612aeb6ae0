/*
 * Holds one key and value pair with an empty HashMap for extra parameters.
 */
package com.lanvevex.paysdk.appstate;

import java.util.HashMap;
import java.util.Map;

public final class LookupTable {
	Map params;
	String key;
	String value;

	public LookupTable(String key, String value) {
		this.params = new HashMap();
		this.key = key;
		this.value = value;
	}
}
