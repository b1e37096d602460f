/*
 * Returns the MD5Util digest string of the value, a one-way encoding with no matching decrypt.
 */
package com.selnotix.kmss.sys.profile.password.interfaces;

import com.selnotix.kmss.util.MD5Util;

/**
 * 具备明文生成密文的接口 MD5 加密算法
 */
public class PasswordConfusionMD5 implements IPasswordConfusionEncrypt {

	@Override
	public String encrypt(String value) throws Exception {
		return MD5Util.getMD5String(value);
	}
}
