package com.selnotix.kmss.third.ywork.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) of the data ywork sends: the key is the text key's UTF-8 bytes
 * (the 32-character keys of YWorkSecretUtil or an MD5 string), the cipher text is Base64.
 */
public class YWorkAESUtil {

	public static String decrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8);
	}
}
