package com.selnotix.kmss.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * DES 加解密 (DES/ECB/PKCS5Padding). The 8 key bytes are the start of the MD5 digest of the key
 * text, or with the plain flag the first 8 bytes of the key text itself (padded with zeros).
 * Strings are encrypted to lowercase hex.
 */
public class DESEncrypt {

	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	private final SecretKeySpec key;

	/**
	 * With the key of this class.
	 */
	public DESEncrypt() {
		this(DESEncrypt.class.getName());
	}

	public DESEncrypt(String key) {
		this(key, false);
	}

	public DESEncrypt(String key, boolean plain) {
		byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
		if (!plain) {
			try {
				bytes = MessageDigest.getInstance("MD5").digest(bytes);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		byte[] k = new byte[8];
		System.arraycopy(bytes, 0, k, 0, Math.min(8, bytes.length));
		this.key = new SecretKeySpec(k, "DES");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key);
		return cipher;
	}

	public byte[] encrypt(byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	/**
	 * The stream decrypted; it is read to the end.
	 */
	public InputStream decrypt(InputStream in) throws Exception {
		return new ByteArrayInputStream(decrypt(IOUtils.toByteArray(in)));
	}

	public String encryptString(String text) throws Exception {
		return StringUtil.toHexString(encrypt(text.getBytes(StandardCharsets.UTF_8)));
	}

	public String decryptString(String hex) throws Exception {
		return new String(decrypt(StringUtil.toBytes(hex)), StandardCharsets.UTF_8);
	}
}
