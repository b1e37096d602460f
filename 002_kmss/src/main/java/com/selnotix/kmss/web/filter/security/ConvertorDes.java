package com.selnotix.kmss.web.filter.security;

import com.selnotix.kmss.util.DESEncrypt;

import javax.servlet.http.HttpServletRequest;

/**
 * Values the login page sent DES-encrypted (hex) behind the prefix "des:", such as the password:
 * the key is the request attribute ValidatorRule.PasswordEncryptKey, which the login filter sets to
 * the session id, else the session id itself.
 */
public class ConvertorDes implements IConvertor {

	private static final String PREFIX = "des:";

	@Override
	public String getPrefix() {
		return PREFIX;
	}

	@Override
	public String convert(String value, ConverterContext context) {
		if (value == null) {
			return null;
		}
		if (value.startsWith(PREFIX)) {
			value = value.substring(PREFIX.length());
		}
		HttpServletRequest request = context.getRequest();
		Object key = request.getAttribute(ValidatorRule.PasswordEncryptKey);
		try {
			return new DESEncrypt(key == null ? request.getSession().getId() : key.toString())
					.decryptString(value);
		} catch (Exception e) {
			throw new IllegalArgumentException("des: value cannot be decrypted", e);
		}
	}
}
