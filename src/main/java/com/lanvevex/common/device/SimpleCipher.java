package com.lanvevex.common.device;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption keyed by a text key (its first 8 bytes), for small files kept on shared storage.
 */
public final class SimpleCipher {

	private final DESKeySpec keySpec;

	public SimpleCipher(String key) throws GeneralSecurityException {
		keySpec = new DESKeySpec(key.getBytes(Charset.forName("UTF-8")));
	}

	public byte[] encrypt(String text) throws GeneralSecurityException {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(Charset.forName("UTF-8")));
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}
}
