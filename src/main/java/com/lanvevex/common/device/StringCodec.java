package com.lanvevex.common.device;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text codec: Base64 (one line, no wrapping) for header values, web parameters and record files,
 * and bytes to text in a charset. EncodingUtil and Codec are the same class under other names.
 */
public class StringCodec {

	public static String encodeToString(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static String encode(String text, String charset) {
		return encodeToString(text.getBytes(Charset.forName(charset)));
	}

	public static String decode(String text, String charset) {
		return new String(decode(text), Charset.forName(charset));
	}

	public static String toText(byte[] data, String charset) {
		return new String(data, Charset.forName(charset));
	}

	/** The text as it reads back from its bytes in the charset (the step before encryption). */
	public static String fromText(String text, String charset) {
		return toText(text.getBytes(Charset.forName(charset)), charset);
	}
}
