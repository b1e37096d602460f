package com.selnotix.kmss.third.alimeeting.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the signatures sent to the meeting server: the text encrypted with the configured key
 * (its UTF-8 bytes, 16, 24 or 32 of them; AES/ECB/PKCS5Padding), as Base64.
 */
public class AES {

	public static String encrypt2str(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
	}
}
