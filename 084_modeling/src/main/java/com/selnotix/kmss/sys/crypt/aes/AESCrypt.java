package com.selnotix.kmss.sys.crypt.aes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over whole byte arrays. The secret key and the IV are derived from a text key: the key is
 * the leading bytes of its SHA-256 digest, the IV its MD5 digest. The same text key, size and
 * transformation decrypt what encrypt wrote.
 */
public class AESCrypt {

	private final SecretKeySpec keySpec;

	private final IvParameterSpec ivSpec;

	private final String transformation;

	public AESCrypt(String key, AESKeySizeEnum keySize, String transformation) {
		try {
			byte[] raw = key.getBytes(StandardCharsets.UTF_8);
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(raw);
			this.keySpec = new SecretKeySpec(Arrays.copyOf(digest, keySize.getBytes()), "AES");
			this.ivSpec = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(raw));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		this.transformation = transformation;
	}

	public byte[] encrypt(byte[] data) {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	private byte[] doFinal(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			if (transformation.contains("/ECB/")) {
				cipher.init(mode, keySpec);
			} else {
				cipher.init(mode, keySpec, ivSpec);
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException("AES " + transformation + " failed", e);
		}
	}
}
