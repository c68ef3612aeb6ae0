package com.lanvevex.common.device;

import java.security.GeneralSecurityException;

/**
 * Symmetric encryption of text rendered as text: SimpleCipher's bytes in Base64.
 */
public final class CryptoUtil {

	public static String encrypt(String text, String key) throws GeneralSecurityException {
		return StringCodec.encodeToString(new SimpleCipher(key).encrypt(text));
	}
}
