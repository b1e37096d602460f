package com.selnotix.kmss.sys.organization.util;

import com.selnotix.kmss.util.DESEncrypt;

/**
 * Password helpers of the person module.
 */
public class PasswordUtil {

	private static final String DES_KEY = "SYS_ORG_PASSWORD_DES_KEY_PLACEHOLDER";

	/**
	 * The strength of a password: how many of the four kinds of characters it holds (digits,
	 * lower-case letters, upper-case letters, others), 0 for null or "".
	 */
	public static int pwdStrength(String password) {
		if (password == null) {
			return 0;
		}
		boolean digit = false, lower = false, upper = false, other = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else {
				other = true;
			}
		}
		return (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0)
				+ (other ? 1 : 0);
	}

	/**
	 * The password DES-encrypted, kept as a person's initial password; null stays null.
	 */
	public static String desEncrypt(String password) throws Exception {
		if (password == null) {
			return null;
		}
		return new DESEncrypt(DES_KEY).encryptString(password);
	}
}
