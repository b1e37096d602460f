package com.selnotix.kmss.sys.modeling.common.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * RSA signature checks of the modeling licence keys (cd keys). Only verification is offered:
 * anything that cannot be verified counts as not signed.
 */
public class RSASignUtil {

	private static final String ALGORITHM = "SHA1withRSA";

	/**
	 * The public key from its Base64 X.509 encoding.
	 */
	public static PublicKey getPublicKey(String base64Key) throws Exception {
		byte[] encoded = Base64.decodeBase64(base64Key);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * Whether sign (Base64) is a signature of the UTF-8 data made with the key's private half.
	 * A missing or malformed signature gives false.
	 */
	public static boolean verify(String data, PublicKey publicKey, String sign) {
		if (data == null || publicKey == null || sign == null || sign.isEmpty()) {
			return false;
		}
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(publicKey);
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decodeBase64(sign));
		} catch (Exception e) {
			return false;
		}
	}
}
