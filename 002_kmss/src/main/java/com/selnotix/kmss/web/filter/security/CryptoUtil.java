package com.selnotix.kmss.web.filter.security;

import com.selnotix.kmss.util.ResourceUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short texts (passwords, tokens) exchanged with other systems: AES
 * (16-byte key and IV) and DES (8-byte key and IV), both CBC with PKCS5 padding, the result as
 * Base64.
 */
public class CryptoUtil {

	/**
	 * The key of this installation (kmss.crypto.key), or null when none is configured.
	 */
	public static String key = readKey();

	private static String readKey() {
		try {
			return ResourceUtil.getKmssConfigString("kmss.crypto.key");
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String aesEncrypt(String key, String iv, String value)
			throws Exception {
		return encrypt("AES", key, iv, value);
	}

	public static String aesDecrypt(String key, String iv, String value)
			throws Exception {
		return decrypt("AES", key, iv, value);
	}

	public static String encrypt(String key, String iv, String value)
			throws Exception {
		return encrypt("DES", key, iv, value);
	}

	public static String decrypt(String key, String iv, String value)
			throws Exception {
		return decrypt("DES", key, iv, value);
	}

	private static Cipher cipher(String algorithm, int mode, String key,
			String iv) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8),
				algorithm), new IvParameterSpec(iv
				.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	private static String encrypt(String algorithm, String key, String iv,
			String value) throws Exception {
		if (value == null) {
			return null;
		}
		byte[] data = cipher(algorithm, Cipher.ENCRYPT_MODE, key, iv).doFinal(
				value.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(data);
	}

	private static String decrypt(String algorithm, String key, String iv,
			String value) throws Exception {
		if (value == null) {
			return null;
		}
		byte[] data = cipher(algorithm, Cipher.DECRYPT_MODE, key, iv).doFinal(
				Base64.getMimeDecoder().decode(value));
		return new String(data, StandardCharsets.UTF_8);
	}
}
