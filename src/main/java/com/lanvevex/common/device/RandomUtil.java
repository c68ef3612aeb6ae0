/*
 * Makes random numeric codes from a fresh java.util.Random on each call: a three-digit integer and
 * a six-character string of digits.
 */
package com.lanvevex.common.device;

import com.lanvevex.common.util.StringUtil;

import java.util.Random;

public final class RandomUtil {

	public static int generateThreeDigitCode() {
		// nextInt(900) yields 0 to 899, so results run from 100 to 999.
		return new Random().nextInt(900) + 100;
	}

	/**
	 * Each of the six characters is drawn independently from the ten digits, so leading zeros
	 * stay, as in "042917". chars is non-empty, so the result is never null.
	 */
	public static String generateSixDigitCode() {
		String chars = "0123456789";
		String output = null;
		if (!StringUtil.isEmpty(chars)) {
			char[] A = chars.toCharArray();
			if (A != null && A.length != 0) {
				StringBuilder retStr = new StringBuilder(6);
				Random random = new Random();
				for (int i = 0; i < 6; i++) {
					retStr.append(A[random.nextInt(A.length)]);
				}
				output = retStr.toString();
			}
		}
		return output;
	}

}
