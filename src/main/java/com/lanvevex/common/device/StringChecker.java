package com.lanvevex.common.device;

import com.lanvevex.common.util.StringUtil;

/** StringUtil under the name some callers use, with its negation. */
public class StringChecker extends StringUtil {

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
