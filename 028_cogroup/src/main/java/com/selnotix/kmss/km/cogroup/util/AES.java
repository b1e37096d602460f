package com.selnotix.kmss.km.cogroup.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signature of the requests to the KK server: the text encrypted with AES (ECB, PKCS5 padding)
 * under the shared key (its UTF-8 bytes, cut or filled with zeros to 16 bytes), as upper-case hex.
 */
public class AES {

	public static String encrypt2str(String content, String key) {
		try {
			byte[] raw = Arrays.copyOf((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
