/*
 * Computes the HMAC-SHA256 signature for an SSO request from the company flag and key it is given.
 * getEncryptedStr concatenates the request fields, and getSignature hashes them with a new Mac
 * built by getMac.
 */
package com.selnotix.kmss.third.aiguanhuai.sso.actions;

import com.selnotix.kmss.third.aiguanhuai.util.AiguanhuaiUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

public class AiguanhuaiSsoEncriper {
	public String uniqueFlag;
	public String hmacKey;
	/**
	 * The value is HmacSHA256, and that is the algorithm getMac uses.
	 */
	private static final String HMAC_SHA1 = "HmacSHA256";

	public String getHmacKey() {
		return hmacKey;
	}

	public void setHmacKey(String hmacKey) {
		this.hmacKey = hmacKey;
	}

	public String getUniqueFlag() {
		return uniqueFlag;
	}

	public void setUniqueFlag(String uniqueFlag) {
		this.uniqueFlag = uniqueFlag;
	}

	public AiguanhuaiSsoEncriper(String uniqueFlag, String hmacKey) {
		this.uniqueFlag = uniqueFlag;
		this.hmacKey = hmacKey;
	}

	public String getEncryptedStr(String userName, long expires, String nonce, String redirect) throws InvalidKeyException, IllegalStateException,
			NoSuchAlgorithmException, UnsupportedEncodingException {
		// Fields are joined without separators, in this order. For example, user "a", flag "f",
		// expires 5, nonce "n", redirect "r" and source s give "af5nr" followed by s.
		String content = userName+uniqueFlag+expires+nonce+redirect+AiguanhuaiUtil.source;
		return getSignature(content);
	}

	private String getSignature(String data) throws InvalidKeyException, IllegalStateException,
			NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] rawHmac = getMac().doFinal(data.getBytes("UTF-8"));
		// A 32-byte HMAC-SHA256 result becomes 64 lowercase hex characters.
		return Hex.toHexString(rawHmac);
	}

	public Mac getMac() throws InvalidKeyException, NoSuchAlgorithmException {
		// The key uses the platform default charset, while the data is encoded as UTF-8. A null
		// hmacKey throws NullPointerException here.
		SecretKeySpec signingKey = new SecretKeySpec(this.hmacKey.getBytes(), HMAC_SHA1);
		Mac mac = Mac.getInstance(signingKey.getAlgorithm());
		mac.init(signingKey);
		return mac;
	}

}
