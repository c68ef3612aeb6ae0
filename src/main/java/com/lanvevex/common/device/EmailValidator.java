package com.lanvevex.common.device;

import android.util.Patterns;

public final class EmailValidator {

	public static boolean isValid(String text) {
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
