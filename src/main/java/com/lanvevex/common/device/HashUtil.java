package com.lanvevex.common.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex characters, of UTF-8 text or of a file's bytes.
 */
public final class HashUtil {

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String hash(String text) {
		try {
			return toHex(getMd5Digest().digest(text.getBytes("UTF-8")));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getFileMd5(File file) throws IOException {
		MessageDigest md5 = getMd5Digest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				md5.update(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return toHex(md5.digest());
	}

	private static String toHex(byte[] data) {
		StringBuilder r = new StringBuilder(data.length * 2);
		for (byte b : data) {
			r.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
			r.append(HEX_DIGITS[b & 0x0f]);
		}
		return r.toString();
	}

	private static MessageDigest getMd5Digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
