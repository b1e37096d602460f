/*
 * Encrypts and decrypts strings with AES through CryptoUtil. It resolves one secret string lazily
 * and passes its first 16 and next 16 characters as the two key arguments.
 */
package com.selnotix.kmss.sys.profile.password.interfaces;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.filter.security.CryptoUtil;

/**
 * 具备明文生成密文的接口 AES 加密算法
 */
public class PasswordConfusionAES implements IPasswordConfusionEncrypt,
		IPasswordConfusionDecrypt {
	
	private String secretKey;
	
	/**
	 * With no key set, this falls back to CryptoUtil.key and pads it with a 36-character suffix
	 * when it is under 32 characters, so a 10-character key becomes 46 characters.
	 */
	public String getSecretKey() {
		if (StringUtil.isNull(secretKey)) {
			secretKey = CryptoUtil.key;
			if (StringUtil.isNull(secretKey) || secretKey.length() < 32) {
				secretKey = secretKey + "abcdefghijklmnopqrstuvwxyz1234567890";
			}
		}
		return secretKey;
	}

	/**
	 * A key set here is not padded, so it needs at least 32 characters or the substring calls
	 * throw StringIndexOutOfBoundsException.
	 */
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	@Override
	public String encrypt(String value) throws Exception {
		String secretKey = getSecretKey();
		return CryptoUtil.aesEncrypt(secretKey.substring(0, 16), secretKey.substring(16, 32), value);
	}

	@Override
	public String decrypt(String value) throws Exception {
		String secretKey = getSecretKey();
		return CryptoUtil.aesDecrypt(secretKey.substring(0, 16), secretKey.substring(16, 32), value);
	}
}
