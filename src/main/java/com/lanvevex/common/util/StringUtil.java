package com.lanvevex.common.util;

public class StringUtil {

	/** null, empty or only whitespace. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** null or empty. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
