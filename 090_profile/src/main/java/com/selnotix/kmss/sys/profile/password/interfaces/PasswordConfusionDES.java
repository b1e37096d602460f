/*
 * Encrypts and decrypts strings with DES through CryptoUtil. It resolves one secret string lazily
 * and passes its first 8 and next 8 characters as the two key arguments.
 */
package com.selnotix.kmss.sys.profile.password.interfaces;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.filter.security.CryptoUtil;

/**
 * 具备明文生成密文的接口 DES 加密算法
 */
public class PasswordConfusionDES implements IPasswordConfusionEncrypt,
		IPasswordConfusionDecrypt {

	private String secretKey;

	/**
	 * With no key set, this falls back to CryptoUtil.key and pads it with a 26-character suffix
	 * when it is under 16 characters, so a 5-character key becomes 31 characters.
	 */
	public String getSecretKey() {
		if (StringUtil.isNull(secretKey)) {
			secretKey = CryptoUtil.key;
			if (StringUtil.isNull(secretKey) || secretKey.length() < 16) {
				secretKey = secretKey + "abcdefghijklmnopqrstuvwxyz";
			}
		}
		return secretKey;
	}

	/**
	 * A key set here is not padded, so it needs at least 16 characters or encrypt and decrypt
	 * throw.
	 */
	public void setSecretKey(String s) {
		secretKey = s;
	}

	@Override
	public String encrypt(String value) throws Exception {
		String secretKey = getSecretKey();
		return CryptoUtil.encrypt(secretKey.substring(0, 8),secretKey.substring(8, 16), value);
	}

	@Override
	public String decrypt(String value) throws Exception {
		String secretKey = getSecretKey();
		return CryptoUtil.decrypt(secretKey.substring(0, 8),secretKey.substring(8, 16), value);
	}
}
